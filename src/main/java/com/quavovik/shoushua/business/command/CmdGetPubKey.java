/*
 * Sends the fixed four-byte request 7a030000 and returns the reply unchanged as a hex string.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

public class CmdGetPubKey extends CmdBaseBean<String> {
    private static final String TAG = CmdGetPubKey.class.getSimpleName();

    public static byte[] getPub() {
        return HexTools.hexStringToBytes("7a030000");
    }

    private static String getPubKey(byte[] data) {
        return HexTools.bytesToHexString(data);
    }

    /**
     * Only a null reply is an error (ERROR_CODE 0000). There is no status or length check, so a
     * two-byte status reply comes back as an ordinary hex string.
     */
    @Override
    public String parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        String pubKey;
        if (data == null) {
            ERROR_CODE = "0000";
            pubKey = null;
        } else {
            pubKey = getPubKey(data);
        }
        return pubKey;
    }
}
