package com.zalratec.core.utils.hex;

/** Hex text to bytes and back, as the reader's frames and keys need. */
public final class ByteUtils2 {

    private ByteUtils2() {
    }

    /** "1A2B" gives {0x1A, 0x2B}; case is ignored. */
    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Upper-case hex, two characters a byte. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
