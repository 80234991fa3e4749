/*
 * Static helpers that turn bytes into hex, binary and ASCII text and back, pack and unpack BCD
 * numbers, and join arrays; the helpers build on each other, so int2BCDByteArray goes through
 * hexString2ByteArray.
 */
package com.melvelia.common;

/**
 * Byte, hex, BCD and ASCII conversions used by the reader protocol.
 */
public class ByteUtils {

    public static String byteArray2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF keeps negative bytes to two digits: (byte) -1 prints as "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            // An odd length gets a leading zero, so "ABC" becomes 0x0A 0xBC.
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair that isn't hex throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** the bits of each byte, most significant first */
    public static String hexByteArray2BinaryStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // OR-ing in 0x100 forces nine bits so that substring(1) keeps the leading zeros: 0x05
            // gives "100000101", then "00000101".
            sb.append(Integer.toBinaryString((b & 0xFF) | 0x100).substring(1));
        }
        return sb.toString();
    }

    public static String asciiByteArray2String(byte[] data) {
        if (data == null) {
            // Unlike the hex helpers, null comes back as null, not "".
            return null;
        }
        try {
            return new String(data, "US-ASCII");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public static byte[] string2ASCIIByteArray(String s) {
        try {
            return s.getBytes("US-ASCII");
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /** each BCD nibble as an ASCII digit, e.g. 0x62 0x25 gives "6225" */
    public static byte[] bcd2Ascii(byte[] bcd) {
        byte[] out = new byte[bcd.length * 2];
        for (int i = 0; i < bcd.length; i++) {
            // Nibbles above 9 come out as the letters A to F.
            out[2 * i] = (byte) "0123456789ABCDEF".charAt((bcd[i] >> 4) & 0x0F);
            out[2 * i + 1] = (byte) "0123456789ABCDEF".charAt(bcd[i] & 0x0F);
        }
        return out;
    }

    /** two bytes, high first, as an unsigned number */
    public static int byte2int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** two BCD bytes, high first, as a number: 0x03 0x00 gives 300 */
    public static int bcdByteArray2Int(byte high, byte low) {
        // The hex digits are read as decimal, so a nibble above 9 throws NumberFormatException.
        return Integer.parseInt(String.format("%02X%02X", high & 0xFF, low & 0xFF));
    }

    /** a number up to 9999 as two BCD bytes: 300 gives 0x03 0x00 */
    public static byte[] int2BCDByteArray(int value) {
        // Above 9999 the text has five or more digits and the result grows: 12345 becomes "012345"
        // and then three bytes.
        return hexString2ByteArray(String.format("%04d", value));
    }

    public static byte intByte(int value) {
        return (byte) (value & 0xFF);
    }

    public static byte[] short2ByteArrayHigh(short value) {
        // High byte first; the casts keep the low eight bits of each shift: 0x1234 gives 0x12
        // 0x34.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] mergeByteArray(byte[]... arrays) {
        int length = 0;
        for (byte[] a : arrays) {
            // Null arrays count as empty and are skipped in the copy too.
            length += a == null ? 0 : a.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, out, offset, a.length);
                offset += a.length;
            }
        }
        return out;
    }
}
