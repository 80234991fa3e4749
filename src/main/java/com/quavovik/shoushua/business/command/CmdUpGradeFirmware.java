/*
 * Builds one request per firmware chunk, each carrying its offset. A reply is accepted only when
 * it ends with 90 00, and the bytes before that status are returned as hex.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.util.Arrays;

public class CmdUpGradeFirmware extends CmdBaseBean<String> {
    private static final String TAG = CmdUpGradeFirmware.class.getSimpleName();
    public static boolean mIsParseError = false;

    /**
     * offset, as encoded by bytesFromInt, comes before the chunk. Both follow the fixed prefix
     * 7a0b0202.
     */
    public static byte[] getFirmware(int offset, byte[] chunk) {
        // The offset and chunk are joined as bytes first, then round-tripped through hex only to
        // concatenate them with the prefix. Unlike CmdGetFinalData, this keeps the full output of
        // bytesFromInt instead of trimming it to two bytes.
        return HexTools.hexStringToBytes("7a0b0202" + HexTools.bytesToHexString(CRC16.bytesAppend(CRC16.bytesFromInt(offset), chunk)));
    }

    private static String getFirm(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Null sets ERROR_CODE to 0000. Any final pair other than 90 00 puts its hex into ERROR_CODE
     * and returns null.
     */
    @Override
    public String parseResponse(byte[] data) {
        String str;
        if (data == null) {
            ERROR_CODE = "0000";
            str = null;
        } else if (!Arrays.equals(new byte[]{(byte) 0x90, (byte) 0x00}, CRC16.bytesSub(data, data.length - 2, 2))) {
            ERROR_CODE = HexTools.bytesToHexString(CRC16.bytesSub(data, data.length - 2, 2));
            str = null;
        } else {
            String str2 = HexTools.bytesToHexString(data);
            Log_OC.v(TAG, str2);
            str = getFirm(CRC16.bytesSub(data, 0, data.length - 2));
        }
        return str;
    }
}
