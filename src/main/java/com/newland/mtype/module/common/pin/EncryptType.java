/*
 * The mode passed to PinInput encrypt and decrypt, together with an iv.
 */
package com.newland.mtype.module.common.pin;

/**
 * Block cipher modes of the device's encrypt and decrypt.
 */
public enum EncryptType {
    ECB, CBC
}
