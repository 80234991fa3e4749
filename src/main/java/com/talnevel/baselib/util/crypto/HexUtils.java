/*
 * Converts between bytes and hex text, two characters per byte. Input hex may be upper or lower
 * case; output is always lowercase.
 */
package com.talnevel.baselib.util.crypto;

/**
 * Hex text to bytes and back, two digits a byte.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length cannot split into pairs, so it is rejected before any allocation.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                // The reported index is the character position where the failing pair starts. For
                // example, "0g" fails at 0.
                throw new IllegalArgumentException("not hex at " + 2 * i);
            }
            // For example, "0aFF" decodes to {10, -1}, since 0xff as a signed byte is -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes sign-extend: (byte) 0xff >> 4 is -1, and & 0xf
            // turns it into 15, giving 'f'.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
