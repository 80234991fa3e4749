/*
 * Success, failure and data-bearing results arrive through separate methods; onResult carries hex
 * text.
 */
package com.mpos.sdk.callback;

/** Outcome of a key command, with the hex the reader returned when it returns any. */
public interface KeyCallback {
    void onSuccess();

    void onError();

    void onResult(String data);
}
