/*
 * Chooses which public key PinInput.LoadPublicKey loads.
 */
package com.newland.mtype.module.common.pin;

/**
 * The public keys the PIN pad can load.
 */
public enum LoadPKType {
    TRACK_PK, PIN_PK, CLEAR_PK
}
