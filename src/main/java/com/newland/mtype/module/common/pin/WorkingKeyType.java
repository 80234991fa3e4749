/*
 * The role given to PinInput.loadWorkingKey: PIN entry, MAC or data encryption.
 */
package com.newland.mtype.module.common.pin;

/**
 * The use of a working key.
 */
public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}
