package com.mf.mpos.message;

// XOR frame checksum + binary-coded-decimal encoding helpers used by
// the message framing layer.
public class MessageCodec {
    /**
     * XOR of the first len bytes; len 0 gives 0.
     */
    public static byte xorChecksum(byte[] buf, int len) {
        byte i = 0;
        for (int j = 0; j < len; j++) {
            i ^= buf[j];
        }
        return i;
    }

    /**
     * Encodes a byte value as a binary-coded decimal byte.
     *
     * @param value value to encode
     * @return BCD byte
     */
    public static byte toBcd(int value) {
        // Meant for 0 to 99: 42 becomes 0x42.
        int tens = value / 10;
        return (byte) ((tens << 4) + (value - tens * 10) & 0xff);
    }
}
