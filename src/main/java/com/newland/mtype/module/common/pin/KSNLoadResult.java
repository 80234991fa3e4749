/*
 * The immutable outcome of PinInput.ksnLoad: a success flag and the check value bytes. The bytes
 * are stored by reference, without copying.
 */
package com.newland.mtype.module.common.pin;

/**
 * The outcome of loading a DUKPT KSN.
 */
public class KSNLoadResult {

    private final boolean success;
    private final byte[] checkValue;

    public KSNLoadResult(boolean success, byte[] checkValue) {
        this.success = success;
        this.checkValue = checkValue;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }
}
