/*
 * Both methods take a CryptoResult, so progress and the final outcome share one type.
 */
package com.zalratec.core.callback;

import com.pos.device.CryptoResult;

/** Progress and outcome of a key load. */
public interface StatusCallback {
    void onKeyResult(CryptoResult result);

    void onKeyProgress(CryptoResult progress);
}
