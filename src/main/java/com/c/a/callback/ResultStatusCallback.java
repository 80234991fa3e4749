package com.c.a.callback;

import com.pos.device.PosEnums;

/** Outcome of a display command. */
public interface ResultStatusCallback {
    void onResultStatus(PosEnums.ResultStatus status);
}
