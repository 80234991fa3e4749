/*
 * Static conversions with no shared state. The two hex methods round-trip for even-length input,
 * and the output of intToBytes feeds toAddressBytes.
 */
package com.zalratec.core.utils.hex;

/** Hex text to bytes and back, as the reader's frames and keys need. */
public final class ByteUtils2 {

    private ByteUtils2() {
    }

    /** "1A2B" gives {0x1A, 0x2B}; case is ignored. */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last character, so "ABC" gives the single byte 0xAB; a pair that
        // is not hex throws NumberFormatException.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // parseInt yields 0 to 255 and the cast keeps the low 8 bits, so "FF" is stored as -1.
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

    /** The same as bytesToHex. */
    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** The bytes read as text, as the reader sends serial numbers. */
    public static String bytesToString(byte[] bytes) {
        // Decodes with the platform's default charset.
        return new String(bytes);
    }

    /** Four bytes, low byte first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** intToBytes' four bytes turned high byte first, as the reader takes an address. */
    public static byte[] toAddressBytes(byte[] bytes) {
        // Needs at least 4 bytes. For 0x01020304, intToBytes gives {04, 03, 02, 01} and this
        // method turns that into {01, 02, 03, 04}.
        return new byte[]{bytes[3], bytes[2], bytes[1], bytes[0]};
    }
}
