/*
 * Sends the fixed request 7e100000 and returns the reply parsed by parseSimpleTLV as a map from
 * tag to raw value bytes, without converting the values to hex.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdReadTerminal extends CmdBaseBean<HashMap<String, byte[]>> {
    private static final String TAG = CmdReadTerminal.class.getSimpleName();

    public static byte[] getTer() {
        return HexTools.hexStringToBytes("7e100000");
    }

    /**
     * The whole buffer is parsed with no status bytes removed. A null or empty map sets ERROR_CODE
     * to 0001 and returns null, while in parseResponse only a null reply sets 0000.
     */
    private static HashMap<String, byte[]> getTerminal(byte[] data) {
        Log_OC.v(TAG, HexTools.bytesToHexString(data));
        HashMap<String, byte[]> map = TlvUtils.parseSimpleTLV(data, data.length);
        if (map == null || map.size() == 0) {
            ERROR_CODE = "0001";
            map = null;
        }
        return map;
    }

    @Override
    public HashMap<String, byte[]> parseResponse(byte[] data) {
        HashMap<String, byte[]> map;
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        if (data == null) {
            ERROR_CODE = "0000";
            map = null;
        } else {
            map = getTerminal(data);
        }
        return map;
    }
}
