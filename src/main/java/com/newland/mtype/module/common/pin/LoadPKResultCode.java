/*
 * Returned by PinInput.LoadPublicKey, with one constant for each device answer code.
 */
package com.newland.mtype.module.common.pin;

/**
 * Answers to a public key load, in the order of the device's answer codes 00, 02, 41 to 45.
 */
public enum LoadPKResultCode {
    SUCCESS, FAILED, HASH_ERROR, PIN_ERROR, CMD_ERROR, XDATA_ERROR, KEY_ERROR
}
