package com.renritec.bluetooth.ibridge.utils;

/**
 * Little-endian integer packing as the ANCS attribute layouts use it.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** Writes the low {@code count} bytes of value into buffer from pos, lowest byte first. */
    public static void intToBytes(int value, byte[] buffer, int pos, int count) {
        for (int i = 0; i < count; i++) {
            buffer[pos + i] = (byte) (value >> (8 * i));
        }
    }

    /** Reads count bytes from pos, lowest byte first. */
    public static int bytesToInt(byte[] buffer, int pos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value |= (buffer[pos + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
