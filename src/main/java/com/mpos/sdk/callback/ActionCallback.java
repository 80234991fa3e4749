/*
 * Reports success or failure of a command without carrying any data or error detail.
 */
package com.mpos.sdk.callback;

/** Outcome of a reader command that returns nothing. */
public interface ActionCallback {
    void onSuccess();

    void onError();
}
