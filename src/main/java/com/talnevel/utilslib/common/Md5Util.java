package com.talnevel.utilslib.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密
 */

public final class Md5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Encrypted string to MD5 string
     *
     * @param data to be encrypted
     * @return MD5 string
     */
    public static String md5String(final String data) {
        if (data != null && data.length() != 0) {
            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it.
            return md5Hex(data.getBytes());
        } else {
            return "";
        }
    }

    /**
     * bytes to Hex String
     *
     * @param data to be encrypted
     * @return Hex String after MD5
     */
    public static String md5Hex(final byte[] data) {
        return toHex(encryptMD5(data));
    }


    /**
     * Encrypt byte array data to MD5-Byte[] format
     */
    public static byte[] encryptMD5(final byte[] data) {
        return digest(data, "MD5");
    }

    /**
     * Returns null for null or empty data or an unknown algorithm. toHex turns null into "".
     */
    private static byte[] digest(final byte[] data, final String algorithm) {
        if (data != null && data.length > 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(data);
                return messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * byte[]转Hex String
     *
     * @param bytes byte
     * @return Hex String
     */
    private static String toHex(byte[] bytes) {
        int length;
        if (bytes == null) {
            return "";
        } else {
            length = bytes.length;
        }

        if (length <= 0) {
            return "";
        } else {
            // Two uppercase hex characters per byte, so a 16-byte MD5 digest becomes 32
            // characters.
            char[] out = new char[length << 1];

            int i = 0;
            for (int j = 0; i < length; ++i) {
                // "& 15" removes sign extension. Example: byte 0xAB (-85) >> 4 is -6, and -6 & 15
                // is 10, giving "A", then 11 gives "B".
                out[j++] = HEX_DIGITS[bytes[i] >> 4 & 15];
                out[j++] = HEX_DIGITS[bytes[i] & 15];
            }
            return new String(out);
        }
    }
}
