/*
 * Pairs MAC bytes with the ResultCode of the request that made them. PinInput's big-data and KSN
 * MAC calls return it, so callers can read the status before using the MAC.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtypex.task.ResultCode;

/**
 * A MAC and the result code of the request that made it.
 */
public class MacResult {

    private final byte[] mac;
    private final ResultCode status;

    public MacResult(byte[] mac, ResultCode status) {
        this.mac = mac;
        this.status = status;
    }

    public byte[] getMac() {
        return mac;
    }

    public ResultCode getStatus() {
        return status;
    }
}
