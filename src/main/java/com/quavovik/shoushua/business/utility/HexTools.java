/*
 * Converts between byte arrays, hex strings and text, and formats the current time as a compact
 * timestamp. Hex-to-byte conversions consume two characters per byte. Digit values come from the
 * shared uppercase table or from Integer.parseInt, depending on the method.
 */
package com.quavovik.shoushua.business.utility;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HexTools {
    /**
     * A character's index in this table is its nibble value, and indexOf returns -1 for any
     * character not in it, including lowercase digits.
     */
    private static final String hexString = "0123456789ABCDEF";

    /**
     * byte[] to string
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        } else if (src.length == 0) {
            return "";
        } else {
            return bytesToHexString(src, src.length);
        }
    }

    /**
     * byte[] to string
     */
    public static String bytesToHexString(byte[] src, int len) {
        // Output is lowercase and unseparated, because Integer.toHexString emits lowercase digits.
        String stmp = "";
        StringBuilder szData = new StringBuilder("");
        int nLen = len;
        if (src == null || nLen <= 0) {
            return "";
        }
        // A length beyond the array is clamped, so a two-byte array {1, 2} with len 5 gives
        // "0102".
        if (nLen > src.length) {
            nLen = src.length;
        }
        for (int n = 0; n < nLen; n++) {
            // Masking with 0xFF treats the byte as unsigned, so (byte) -1 becomes "ff" rather than
            // "ffffffff".
            stmp = Integer.toHexString(src[n] & 0xFF);
            // Pads single-digit values, so 0x0A becomes "0a" and every byte takes exactly two
            // characters.
            if (stmp.length() < 2) {
                szData.append(0);
            }
            szData.append(stmp);
        }
        return szData.toString();
    }

    /**
     * string to byte[]
     */
    public static byte[] hexStringToBytes(String szDataString) {
        byte[] baKeyword;

        // Null or empty input yields an empty array rather than null.
        if (szDataString != null && !szDataString.equals("")) {
            szDataString = szDataString.toUpperCase();
            // Integer division drops an odd final character, so "ABC" yields the single byte 0xAB.
            int nLength = szDataString.length() / 2;
            char[] achar = szDataString.toCharArray();
            baKeyword = new byte[nLength];
            for (int i = 0; i < nLength; ++i) {
                int pos = i * 2;
                // The high nibble is shifted left 4 and ORed with the low one, so "1F" gives 1 <<
                // 4 | 15 = 0x1F.
                baKeyword[i] = (byte) (charToByte(achar[pos]) << 4 | charToByte(achar[pos + 1]));
            }
        } else {
            baKeyword = new byte[0];
        }

        return baKeyword;
    }

    /**
     * yyMMddHHmmss
     */
    public static String getDateAndTime() {
        // Locale.US keeps the digits ASCII, and a fresh formatter per call means no formatter
        // state is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * String to Hex String
     */
    public static String strToHexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes() uses the platform default charset, so the hex produced depends on it.
        byte[] bs = str.getBytes();
        int bit;
        for (byte b : bs) {
            bit = (b & 0xf0) >> 4;
            sb.append(chars[bit]);
            bit = b & 0x0f;
            sb.append(chars[bit]);
            // Each byte is followed by a space, and trim removes the last one, so "AB" gives "41
            // 42".
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Hex String to String
     */
    public static String hexStrToStr(String str) {
        char[] hexs = str.toCharArray();
        byte[] bytes = new byte[str.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            // Expects contiguous uppercase digits; for "4142" the first byte is 4 * 16 + 1 = 65.
            n = hexString.indexOf(hexs[2 * i]) * 16;
            n += hexString.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Characters outside the table give -1 cast to a byte.
        return (byte) HexTools.hexString.indexOf(c);
    }

    /**
     * UCS2转化为string
     */
    public static String DecodeUCS2(String s) {
        // Two hex digits form each byte, and the bytes are then read as big-endian UTF-16, so
        // "0041" gives "A".
        byte[] bs = new byte[s.length() / 2];
        int sLength = s.length();
        String abc = "";

        try {
            // The input length must be even, because for an odd length the last substring runs
            // past the end and throws.
            for (int i = 0; i < sLength; i += 2) {
                String ss = s.substring(i, i + 2);
                // parseInt accepts both cases of hex digits and throws NumberFormatException for
                // other characters, which is not caught here.
                bs[i / 2] = ((byte) Integer.parseInt(ss, 16));
            }

            abc = new String(bs, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return abc;
    }
}
