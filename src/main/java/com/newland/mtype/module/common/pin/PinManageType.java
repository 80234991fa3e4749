/*
 * The key scheme passed with PinInput MAC, signature and PIN entry calls.
 */
package com.newland.mtype.module.common.pin;

/**
 * How the PIN keys are managed: master/session keys, DUKPT, or a fixed key.
 */
public enum PinManageType {
    MKSK, DUKPT, FIXED
}
