/*
 * The algorithm chosen in each PinInput MAC call, together with a WorkingKey.
 */
package com.newland.mtype.module.common.pin;

/**
 * MAC algorithms of the device: ANSI X9.9, X9.19, the ECB chain and the 9606 variant.
 */
public enum MacAlgorithm {
    MAC_X99, MAC_X919, MAC_ECB, MAC_9606
}
