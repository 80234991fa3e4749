package com.talnevel.utilslib.common;

import android.util.Base64;

/**
 * Base64 工具类
 *
 */
public final class Base64Util {

    /**
     * Encode byte[] to Base64 String
     *
     * @param binaryData to be encoded.
     * @return Base64 String
     */
    public static String encodeBase64(byte[] binaryData) {
        // Null or empty input gives "" instead of an exception.
        if (binaryData != null && binaryData.length != 0) {
            return Base64.encodeToString(binaryData, Base64.NO_WRAP);
        } else {
            return "";
        }
    }
}
