/*
 * Receives a command's failure as an integer code plus message text.
 */
package com.fennevia.xms.mpos.reader.client;

public interface ErrorCallback {

    public abstract void onError(int what, String msg);

}
