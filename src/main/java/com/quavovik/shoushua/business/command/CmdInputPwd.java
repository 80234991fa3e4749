/*
 * Sends the fixed request 72020000 with no body and reads the TLV reply into a BankCardInfo,
 * including the value under tag 99, which goes into the encrypted-PIN field. parseResponse screens
 * out null and two-byte status replies before getPwdInfo parses the rest. Errors are left in the
 * shared static ERROR_CODE.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.bean.BankCardInfo;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdInputPwd extends CmdBaseBean<BankCardInfo> {
    private static final String TAG = CmdInputPwd.class.getSimpleName();

    public static byte[] getPwd() {
        return HexTools.hexStringToBytes("72020000");
    }

    /**
     * Parses from offset 0 over the whole buffer. A null or empty map sets ERROR_CODE to 0001 and
     * returns null; otherwise eight tags are copied as hex into a new bean.
     */
    private static BankCardInfo getPwdInfo(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        HashMap<String, byte[]> map = TlvUtils.parseTLV(data, 0, data.length);
        BankCardInfo bankCardInfo;
        if (map == null || map.size() == 0) {
            ERROR_CODE = "0001";
            bankCardInfo = null;
        } else {
            bankCardInfo = new BankCardInfo();
            byte[] bytes = map.get("9f26");
            bankCardInfo.setARQC(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f27");
            bankCardInfo.setCID(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f10");
            bankCardInfo.setIssuAppData(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f36");
            bankCardInfo.setATC(HexTools.bytesToHexString(bytes));
            bytes = map.get("95");
            bankCardInfo.setTVR(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f34");
            bankCardInfo.setCVM(HexTools.bytesToHexString(bytes));
            bytes = map.get("9b");
            bankCardInfo.setTSI(HexTools.bytesToHexString(bytes));

            bytes = map.get("99");
            bankCardInfo.setEncryptPin(HexTools.bytesToHexString(bytes));
        }
        return bankCardInfo;
    }

    /**
     * A null reply sets ERROR_CODE to 0000, and a reply of exactly two bytes is taken as a device
     * status whose hex becomes ERROR_CODE. Longer replies are parsed whole, with no trailing
     * status bytes removed.
     */
    @Override
    public BankCardInfo parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        BankCardInfo bankCardInfo;
        if (data == null) {
            ERROR_CODE = "0000";
            bankCardInfo = null;
        } else if (data.length == 2) {
            ERROR_CODE = HexTools.bytesToHexString(data);
            return null;
        } else {
            bankCardInfo = getPwdInfo(data);
        }
        return bankCardInfo;
    }
}
