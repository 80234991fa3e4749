/*
 * Builds the MAC request, which is header 72060000 followed by a TLV with the key index and the
 * message, and returns the reply's hex as the MAC result.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdCalculateMac extends CmdBaseBean<String>{

    private static final String TAG = "CmdCalculateMac";
	@Override
	public String parseResponse(byte[] response) {
	    String str = HexTools.bytesToHexString(response);
        Log_OC.v(TAG, str);
		if (response == null) {
			ERROR_CODE = "0000";
			return null;
		}
		// A two-byte reply is treated as a bare status: its hex goes into ERROR_CODE and no MAC is
		// returned.
		if (response.length == 2) {
			ERROR_CODE = HexTools.bytesToHexString(response);
			return null;
		}
		return calculateMac(response);
	}
    private static String calculateMac(byte response[]) {

        return HexTools.bytesToHexString(response);
    }

    public static byte[] getMac(int keySeq, byte[] message) {
        Log_OC.v(TAG, "message: " + HexTools.bytesToHexString(message) + "\nmessage.Length: " + message.length);
        HashMap<String, byte[]> linkedHashMap = new HashMap<String, byte[]>();
        // The key index is sent as decimal text bytes, so keySeq 3 becomes the single byte 0x33.
        linkedHashMap.put("05", (keySeq + "").getBytes()); // 密钥标识
        linkedHashMap.put("06", message);
        return HexTools.hexStringToBytes("72060000" + HexTools.bytesToHexString(TlvUtils.encodeTlv(linkedHashMap, new String[] { "05", "06" })));
    }
}
