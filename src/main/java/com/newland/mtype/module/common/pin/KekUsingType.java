/*
 * Passed to the PinInput loadMainKey calls to say how the key data arrives.
 */
package com.newland.mtype.module.common.pin;

/**
 * How a new main key arrives: in clear as the main key, or encrypted under the current one.
 */
public enum KekUsingType {
    MAIN_KEY, ENCRYPT_TMK
}
