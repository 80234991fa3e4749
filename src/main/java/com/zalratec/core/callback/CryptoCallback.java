/*
 * Delivers either the resulting bytes or a CryptoEnums error; neither method returns anything.
 */
package com.zalratec.core.callback;

import com.pos.device.CryptoEnums;

/** Outcome of an encryption or decryption of confidential data. */
public interface CryptoCallback {
    void onResult(byte[] data);

    void onError(CryptoEnums.CryptoError error);
}
