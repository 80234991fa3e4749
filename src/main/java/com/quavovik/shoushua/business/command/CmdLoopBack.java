/*
 * Sends the caller's bytes after the header 7a020000 and expects a reply ending in the status
 * bytes 90 00. Those two bytes are dropped and the rest is returned as hex.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.util.Arrays;

public class CmdLoopBack extends CmdBaseBean<String> {
    private static final String TAG = CmdLoopBack.class.getSimpleName();

    public static byte[] sendIc(byte[] bytes) {
        byte[] header = HexTools.hexStringToBytes("7a020000" + HexTools.bytesToHexString(bytes));
        Log_OC.v(TAG, "header with loader" + HexTools.bytesToHexString(header, header.length));
        return header;
    }

    private static String getLoopBack(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Any other final pair is stored as ERROR_CODE in hex and null is returned. For example, reply
     * 12 34 90 00 passes and yields the hex of 12 34, while reply 12 34 6A 82 yields null with the
     * code for 6A 82.
     */
    @Override
    public String parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        String loopBack;
        if (data == null) {
            ERROR_CODE = "0000";
            loopBack = null;
        } else if (!Arrays.equals(new byte[]{(byte) 0x90, (byte) 0x00}, CRC16.bytesSub(data, data.length - 2, 2))) {
            ERROR_CODE = HexTools.bytesToHexString(CRC16.bytesSub(data, data.length - 2, 2));
            return null;
        } else {
            loopBack = getLoopBack(CRC16.bytesSub(data, 0, data.length - 2));
        }
        return loopBack;
    }
}
