package com.melvelia.common;

/**
 * Respond codes are two ASCII digits; "00" is success.
 */
public class ParseRespondCode {

    public static boolean isRespondSuccess(byte[] code) {
        return code != null && code.length >= 2 && code[0] == '0' && code[1] == '0';
    }
}
