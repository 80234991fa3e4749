/*
 * Stores an answer's payload and derives its OK or ERROR status from the respond code, which is
 * not kept.
 */
package com.melvelia.oaf.device;

import com.melvelia.common.ParseRespondCode;

/**
 * A reader answer to a management command: its data, and OK when the respond code is "00".
 */
public class RespondResult extends Status {

    private final byte[] data;

    public RespondResult(byte[] data, byte[] respondCode) {
        super(ParseRespondCode.isRespondSuccess(respondCode) ? OK : ERROR);
        // A null payload becomes an empty array, so getData never returns null.
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }

    /** 0 on success, 1 otherwise, as the device callbacks report it */
    public int getResult() {
        return hasSuccess() ? 0 : 1;
    }
}
