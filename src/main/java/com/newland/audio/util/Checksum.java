/*
 * A stateless static helper.
 */
package com.newland.audio.util;

/**
 * The frame check of the reader's framing: the XOR of the bytes from start up to, not including,
 * end.
 */
public final class Checksum {

    private Checksum() {
    }

    public static byte calculate(byte[] data, int start, int end) {
        byte sum = 0;
        // An empty range (start not below end) returns 0. For example, the bytes 0x12 and 0x34
        // give 0x26, and XOR-ing that result in again gives 0.
        for (int i = start; i < end; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    /** The same check, under the name the audio transmitter calls it by. */
    public static byte compute(byte[] data, int start, int end) {
        return calculate(data, start, end);
    }
}
