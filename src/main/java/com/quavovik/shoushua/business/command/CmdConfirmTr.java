/*
 * Builds a request that carries three hex strings as TLV fields behind a fixed header, and turns
 * the reply into a BankCardInfo. getTr builds the outgoing bytes. parseResponse takes the raw
 * reply, treats null and two-byte replies as errors, and otherwise hands the whole buffer to
 * getConfirmTr, which parses it as TLV and copies each listed tag into the bean as hex. Failures
 * leave their code in ERROR_CODE. Static methods here write that field, so it is a static field of
 * the base class shared by every command class.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.bean.BankCardInfo;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdConfirmTr extends CmdBaseBean<BankCardInfo> {
    private static final String TAG = CmdConfirmTr.class.getSimpleName();

    /**
     * Each argument is hex text that is turned to bytes and stored under its own tag, and the tag
     * array gives encodeTlv the order 89, 8a, 91. The encoded bytes go back through hex only so
     * they can be joined after the fixed header 72030000 and returned as one byte array.
     */
    public static byte[] getTr(String info, String field55, String siList) {
        HashMap hashMap = new HashMap();
        hashMap.put("89", HexTools.hexStringToBytes(info));
        hashMap.put("8a", HexTools.hexStringToBytes(field55));
        hashMap.put("91", HexTools.hexStringToBytes(siList));
        String bytesToHexString = HexTools.bytesToHexString(TlvUtils.encodeTlv(hashMap, new String[]{"89", "8a", "91"}));
        return HexTools.hexStringToBytes("72030000" + bytesToHexString);
    }

    /**
     * A null or empty TLV map means nothing usable was parsed, so ERROR_CODE becomes 0001 and null
     * is returned. Otherwise each tag below is looked up on its own and stored as hex. The lookups
     * do not depend on each other, so a field can be added or removed one pair of lines at a time.
     */
    private static BankCardInfo getConfirmTr(byte[] data) {
        String tr = HexTools.bytesToHexString(data);
        HashMap<String, byte[]> map = TlvUtils.parseTLV(data, 0, data.length);
        BankCardInfo bankCardInfo;
        if (map != null && map.size() != 0) {
            bankCardInfo = new BankCardInfo();

            byte[] bytes = map.get("95");
            bankCardInfo.setTVR(HexTools.bytesToHexString(bytes));
            bytes = map.get("82");
            bankCardInfo.setAIP(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f36");
            bankCardInfo.setATC(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f07");
            bankCardInfo.setAppVersion(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f34");
            bankCardInfo.setCVM(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f1e");
            bankCardInfo.setIFS(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f33");
            bankCardInfo.setTermCap(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f35");
            bankCardInfo.setTermType(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f37");
            bankCardInfo.setUnPreData(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f02");
            bankCardInfo.setTransAmount(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f03");
            bankCardInfo.setOtherAmount(HexTools.bytesToHexString(bytes));
            bytes = map.get("5f24");
            bankCardInfo.setExpDate(HexTools.bytesToHexString(bytes));
            bytes = map.get("5a");
            bankCardInfo.setCardNum(HexTools.bytesToHexString(bytes));

            bytes = map.get("5f34");
            bankCardInfo.setCardSn(HexTools.bytesToHexString(bytes));
            bytes = map.get("8a");
            bankCardInfo.setAuthTransactionCode(HexTools.bytesToHexString(bytes));
            bytes = map.get("89");
            bankCardInfo.setAuthCode(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f39");
            bankCardInfo.setReadCardMode(HexTools.bytesToHexString(bytes));

            bytes = map.get("9f1a");
            bankCardInfo.setTermCode(HexTools.bytesToHexString(bytes));
            bytes = map.get("5f2a");
            bankCardInfo.setCurrCode(HexTools.bytesToHexString(bytes));
            bytes = map.get("9a");
            bankCardInfo.setTransDate(HexTools.bytesToHexString(bytes));

            bytes = map.get("9b");
            bankCardInfo.setTSI(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f26");
            bankCardInfo.setARQC(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f27");
            bankCardInfo.setCID(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f10");
            bankCardInfo.setIssuAppData(HexTools.bytesToHexString(bytes));
            return bankCardInfo;
        } else {
            ERROR_CODE = "0001";
            bankCardInfo = null;
        }
        return bankCardInfo;
    }

    /**
     * A null reply sets ERROR_CODE to 0000. A reply of exactly two bytes is taken as a status, and
     * its hex goes into ERROR_CODE: bytes 6A 82 give the four hex digits for 6A82. Any longer
     * reply is parsed whole, with no trailing status stripped first.
     */
    @Override
    public BankCardInfo parseResponse(byte[] data) {
        String str = HexTools.bytesToHexString(data);
        Log_OC.v(TAG, str);
        if (data == null) {
            ERROR_CODE = "0000";
            return null;
        } else if (data.length == 2) {
            ERROR_CODE = HexTools.bytesToHexString(data);
            return null;
        } else {
            return getConfirmTr(data);
        }
    }
}
