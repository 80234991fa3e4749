/*
 * Converts between text, byte arrays and hexadecimal strings, two digits per byte. The encoders
 * differ in case: stringToHex writes upper-case digits and bytesToHexString lower-case;
 * hexToString decodes only upper-case text, while hexStringToBytes parses either case.
 */
package com.cylalix.codec;

import java.io.ByteArrayOutputStream;

public class HexUtils {
    private static String hexDigits = "0123456789ABCDEF";
 
    public static String stringToHex(String s) {
        // getBytes uses the platform default charset, as does the String rebuilt in hexToString.
        byte[] buf = s.getBytes();
        StringBuilder sb = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            sb.append(hexDigits.charAt((buf[i] & 0xf0) >> 4));
            sb.append(hexDigits.charAt((buf[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }
 
    public static String hexToString(String s) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
        // Only upper-case hex digits are recognised
        for (int i = 0; i < s.length(); i += 2) {
            // Each pair of characters forms one byte, high digit first; an odd-length input throws
            // when the second digit is missing.
            baos.write(hexDigits.indexOf(s.charAt(i)) << 4 | hexDigits.indexOf(s.charAt(i + 1)));
        }
        return new String(baos.toByteArray());
    }

    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }

        StringBuffer ret = new StringBuffer();
        for (byte b : src) {
            // Pads values below 0x10 so each byte gives two digits: 0x05 becomes 05, 0xAB becomes
            // ab.
            if ((b & 0xFF) < 0x10) {
                ret.append('0');
            }
            ret.append(Integer.toHexString(b & 0xFF));
        }
        return ret.toString();
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        // Null, empty and odd-length input return null; a non-hex pair makes parseInt throw
        // NumberFormatException. Example: 0A1f gives {10, 31}.
        if (hexString.length() % 2 != 0) {
            return null;
        }

        int l = hexString.length() / 2;
        byte[] result = new byte[l];
        StringBuffer sb = new StringBuffer(hexString);
        for (int i = 0; i < sb.length() - 1; i = i + 2) {
            String data = hexString.substring(i, i + 2);
            result[i / 2] = (byte) Integer.parseInt(data, 16);
        }
        return result;
    }
}
