/*
 * Handles an exchange in which the device sends a TLV request and the app answers it. parseReceive
 * decodes the request and, when it holds tags, remembers the values under fe and ff.
 * getReceiveBackCommand later builds the answer from a status byte, the result data and those two
 * remembered values. The cache is static, so parseReceive has to run before each answer, and one
 * cache is shared by every caller of this class.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdReceiveDeviec extends CmdBaseBean<String> {
    private static final String TAG = CmdReceiveDeviec.class.getSimpleName();
    /**
     * Overwritten only by a parseReceive that yields tags. A request without fe or ff sets the
     * matching field to null, and both fields are null before any parse.
     */
    private static byte[] cachedFe;
    private static byte[] cachedFf;
    public static final int ACTION_BUILD_SOCKET = 1;
    public static final int ACTION_TRANSFER_DATA = 2;
    public static final int ACTION_RETRIEVE_DATA = 3;
    public static final int ACTION_CLOSE_SOCKET = 4;
    public static final String TLV_TAG_ACTION = "01";
    public static final String TLV_TAG_IP = "02";
    public static final String TLV_TAG_PORT = "03";
    public static final String TLV_TAG_SEND_DATA = "04";
    public static final String TLV_TAG_READ_LEN = "05";
    public static final int RETRIEVE_RESP_OK = 0;
    public static final int RETRIEVE_RESP_ERR_FAIL = 1;

    /**
     * result is written with %02X, so 0 gives 00 and 255 gives FF. Values above 255 give more than
     * two digits and no longer fit one byte. Tags are encoded in the order 60, 61, fe, ff.
     */
    public static byte[] getReceiveBackCommand(int result, byte[] data) {
        Log_OC.v(TAG, "返回状态:" + result + " 返回数据:" + HexTools.bytesToHexString(data));
        String rs = String.format("%02X", result);
        HashMap hashMap = new HashMap();
        hashMap.put("60", HexTools.hexStringToBytes(rs));
        hashMap.put("61", data);
        // "fe" and "ff" echo the values cached from the last parsed request
        hashMap.put("fe", cachedFe);
        hashMap.put("ff", cachedFf);

        String hexString = HexTools.bytesToHexString(TlvUtils.encodeTlvTwo(hashMap, new String[]{"60", "61", "fe", "ff"}));

        return HexTools.hexStringToBytes(hexString);
    }
    /**
     * Null sets ERROR_CODE to 0000, two bytes become a hex status code, and a request that parses
     * to no tags sets 0001. In these cases the cached fe and ff values from the previous request
     * are kept.
     */
    public static HashMap<String, byte[]> parseReceive(byte[] data) {
        HashMap<String,byte[]> hashMap;
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        if (data == null) {
            ERROR_CODE = "0000";
            hashMap = null;
        } else if (data.length == 2) {
            ERROR_CODE = HexTools.bytesToHexString(data);
            hashMap = null;
        } else {
            hashMap = TlvUtils.parseSimpleTLVTwo(data, data.length);
            if (hashMap == null || hashMap.size() == 0) {
                ERROR_CODE = "0001";
                hashMap = null;
            } else {
                cachedFe = hashMap.get("fe");
                cachedFf = hashMap.get("ff");
            }
        }
        return hashMap;
    }
    /**
     * Returns any reply longer than two bytes whole as hex and leaves the fe and ff cache
     * untouched.
     */
    @Override
    public String parseResponse(byte[] data) {
        String res;
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        if (data == null) {
            ERROR_CODE = "0000";
            res = null;
        } else if (data.length == 2) {
            ERROR_CODE = HexTools.bytesToHexString(data);
            res = null;
        } else {
            res = getResponseData(data);
        }
        return res;
    }

    private static String getResponseData(byte[] data) {
        return HexTools.bytesToHexString(data);
    }
}
