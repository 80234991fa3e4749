/*
 * Chooses which DUKPT key PinInput.ksnLoad loads a KSN for.
 */
package com.newland.mtype.module.common.pin;

/**
 * The DUKPT key a KSN is loaded for.
 */
public enum KSNKeyType {
    PIN_KEY, MAC_KEY, DATA_KEY
}
