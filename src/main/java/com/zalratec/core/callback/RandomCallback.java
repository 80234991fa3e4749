/*
 * Receives the returned bytes, or a failure that carries no reason.
 */
package com.zalratec.core.callback;

/** Bytes the reader returned for a data request, or the failure. */
public interface RandomCallback {
    void onRandom(byte[] random);

    void onFailure();
}
