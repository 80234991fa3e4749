/*
 * Handed by CommandChannel to the transmitter as secondType, alongside FirstWaveType.
 */
package com.newland.audio.codec.impl.param;

/**
 * How a frame is sent in the middle (phase shift) band: not at all, inverted, plain, or both ways.
 */
public enum ReceiveMode {
    NOT_USED, SEND_N_WAVE, SEND_P_WAVE, SEND_NP_WAVE, SEND_PN_WAVE
}
