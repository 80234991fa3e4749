/*
 * Builds a request from the header 74010000 followed by the caller's hex text, and returns the
 * reply whole as hex; only a null reply counts as an error.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

public class CmdGetRandom extends CmdBaseBean<String> {
    private static final String TAG = CmdGetRandom.class.getSimpleName();

    /**
     * len is appended as hex text, so it needs an even number of hex digits to map to whole bytes:
     * "08" gives 74 01 00 00 08, five bytes.
     */
    public static byte[] getRan(String len) {
        return HexTools.hexStringToBytes("74010000" + len);
    }

    private static String getRandom(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    @Override
    public String parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        String random;
        if (data == null) {
            ERROR_CODE = "0000";
            random = null;
        } else {
            random = getRandom(data);
        }
        return random;
    }
}
