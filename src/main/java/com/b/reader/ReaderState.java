/*
 * States a card reader controller can be in: idle, waiting for a device, recording and decoding.
 */
package com.b.reader;

public enum ReaderState {
    STATE_IDLE,
    STATE_WAITING_FOR_DEVICE,
    STATE_RECORDING,
    STATE_DECODING;

}
