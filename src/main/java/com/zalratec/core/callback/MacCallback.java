/*
 * Receives a MAC computation's MacResponse on success, or its CryptoEnums error on failure.
 */
package com.zalratec.core.callback;

import com.pos.device.CryptoEnums;
import com.pos.model.MacResponse;

public interface MacCallback {
    void onMacSuccess(MacResponse response);

    void onMacError(CryptoEnums.CryptoError error);
}
