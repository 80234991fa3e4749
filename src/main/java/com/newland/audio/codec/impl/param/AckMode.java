/*
 * Chosen per channel and handed by CommandChannel to the transmitter.
 */
package com.newland.audio.codec.impl.param;

/**
 * Whether a sent frame carries the high acknowledge tone.
 */
public enum AckMode {
    USED, NOT_USED
}
