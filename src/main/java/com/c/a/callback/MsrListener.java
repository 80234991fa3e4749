package com.c.a.callback;

import com.pos.device.PosEnums;

/** Raw magnetic stripe data the reader sends unasked. */
public interface MsrListener {
    void onMsrData(byte[] data);

    void onMsrError(PosEnums.OperationResult result);
}
