/*
 * Packs a number and three hex keys into a TLV request behind the header 72050000. The reply is
 * returned as hex unless it is null or only two status bytes.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdLoadWorkKey extends CmdBaseBean<String> {
    private static final String TAG = CmdLoadWorkKey.class.getSimpleName();

    /**
     * i is sent as the bytes of its decimal text from getBytes(), so 12 becomes the characters '1'
     * and '2', not a binary integer. Parameter order differs from tag order: pik goes under 02,
     * mak under 03 and tdk under 04.
     */
    public static byte[] getWork(int i, String tdk, String pik, String mak) {
        HashMap hashMap = new HashMap();
        hashMap.put("01", (i + "").getBytes());
        hashMap.put("02", HexTools.hexStringToBytes(pik));
        hashMap.put("03", HexTools.hexStringToBytes(mak));
        hashMap.put("04", HexTools.hexStringToBytes(tdk));

        String bytesToHexString = HexTools.bytesToHexString(TlvUtils.encodeTlv(hashMap, new String[]{"01", "02", "03", "04"}));
        return HexTools.hexStringToBytes("72050000" + bytesToHexString);
    }

    private static String getKey(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Null sets ERROR_CODE to 0000. A two-byte reply puts its hex into ERROR_CODE and returns
     * null.
     */
    @Override
    public String parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        if (data == null) {
            ERROR_CODE = "0000";
            return null;
        } else if (data.length == 2) {
            ERROR_CODE = HexTools.bytesToHexString(data);
            return null;
        } else {
            return getKey(data);
        }
    }
}
