/*
 * Sends the caller's key bytes after the header 7a050000 and accepts only a reply ending in 90 00,
 * returning the bytes before that status as hex.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.util.Arrays;

public class CmdSendUserKey extends CmdBaseBean<String> {
    private static final String TAG = CmdSendUserKey.class.getSimpleName();

    public static byte[] getUserKey(byte[] userKey) {
        return HexTools.hexStringToBytes("7a050000" + HexTools.bytesToHexString(userKey));
    }

    private static String getTerminal(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Null sets ERROR_CODE to 0000, and any other final two bytes are stored as ERROR_CODE in hex
     * with null returned. Logging happens only after the status check passes.
     */
    @Override
    public String parseResponse(byte[] data) {
        String terminal;
        if (data == null) {
            ERROR_CODE = "0000";
            terminal = null;
        } else if (!Arrays.equals(new byte[]{(byte) 0x90, (byte) 0x00}, CRC16.bytesSub(data, data.length - 2, 2))) {
            ERROR_CODE = HexTools.bytesToHexString(CRC16.bytesSub(data, data.length - 2, 2));
            terminal = null;
        } else {
            String str = HexTools.bytesToHexString(data);
            Log_OC.v(TAG, str);
            terminal = getTerminal(CRC16.bytesSub(data, 0, data.length - 2));
        }
        return terminal;
    }
}
