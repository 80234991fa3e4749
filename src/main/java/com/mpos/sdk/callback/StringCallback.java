/*
 * Success carries the reply as hex text; failure carries no detail.
 */
package com.mpos.sdk.callback;

/** A reader reply handed on as hex text. */
public interface StringCallback {
    void onSuccess(String data);

    void onError();
}
