/*
 * The immutable result of PIN entry without the keypad: the encrypted PIN block and its KSN, both
 * held by reference.
 */
package com.newland.mtype.module.common.pin;

/**
 * An encrypted PIN block and the KSN it was made with.
 */
public class PinInputResult {

    private final byte[] encrypPin;
    private final byte[] ksn;

    public PinInputResult(byte[] encrypPin, byte[] ksn) {
        this.encrypPin = encrypPin;
        this.ksn = ksn;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
