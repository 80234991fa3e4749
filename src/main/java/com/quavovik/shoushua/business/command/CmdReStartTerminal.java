/*
 * Sends the fixed request 7a090000 and checks that the reply ends with 90 00, returning the bytes
 * before that status as hex.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.util.Arrays;

public class CmdReStartTerminal extends CmdBaseBean<String> {
    private static final String TAG = CmdReStartTerminal.class.getSimpleName();
    public static boolean mIsParseError = false;

    public static byte[] getRe() {
        return HexTools.hexStringToBytes("7a090000");
    }

    private static String getReStart(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Null sets ERROR_CODE to 0000, and any other final pair puts its hex into ERROR_CODE. Logging
     * happens only after the status passes. A reply of just 90 00 passes and yields the hex of a
     * zero-length slice.
     */
    @Override
    public String parseResponse(byte[] data) {
        String receFailed;
        if (data == null) {
            ERROR_CODE = "0000";
            receFailed = null;
        } else if (!Arrays.equals(new byte[]{(byte) 0x90, (byte) 0x00}, CRC16.bytesSub(data, data.length - 2, 2))) {
            ERROR_CODE = HexTools.bytesToHexString(CRC16.bytesSub(data, data.length - 2, 2));
            receFailed = null;
        } else {
            String str = HexTools.bytesToHexString(data);
            Log_OC.v(TAG, str);
            receFailed = getReStart(CRC16.bytesSub(data, 0, data.length - 2));

        }
        return receFailed;
    }
}
