/*
 * Holds a screen colour as exactly two bytes. It is built either from an int checked to lie in
 * 0..0xFFFF or from a two-byte array, and it prints as a hex dump.
 */
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

/**
 * A screen colour as the device takes it: two bytes (RGB 5-6-5).
 */
public class Color {

    private final byte[] value;

    public Color(int value) {
        // Values outside 0..0xFFFF are rejected. For example, 0x10000 (65536) needs three bytes
        // and throws, while 0xFFFF passes.
        if (value < 0 || value > 0xffff) {
            throw new IllegalArgumentException("not supported color value input!" + value);
        }
        this.value = ISOUtils.intToBytes(value, 2, true);
    }

    public Color(byte[] value) {
        // A null array throws NullPointerException at the length check, before the range message
        // is built.
        if (value.length != 2) {
            throw new IllegalArgumentException("not supported color value input!" + Dump.getHexDump(value));
        }
        // The array is kept by reference, and getValue returns that same array, so a later change
        // to it changes this colour.
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "color(" + Dump.getHexDump(value) + ")";
    }
}
