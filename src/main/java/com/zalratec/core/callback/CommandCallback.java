/*
 * A single callback that receives payment parameters together with the callback for their EMV
 * result, and may throw any exception.
 */
package com.zalratec.core.callback;

import com.zalratec.core.callback.EmvResultCallback;
import com.pos.model.PaymentRequest;

public interface CommandCallback{
    void onCommand(PaymentRequest emvParameter, EmvResultCallback emvResultCallback) throws Exception;
}
