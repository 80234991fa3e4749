/*
 * Builds the PIN requests: openPin gives the length limits and modes, and getPinBlock sends card
 * number, flag, PIN, extra info and type as a TLV after header 72070000. The two constants are
 * further fixed headers. parseResponse returns the reply as hex. When the reply is missing, only
 * error -67100 is passed on, and it also sets CmdBeginTrade.mIsRcOk.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdCalculatePinBlock extends CmdBaseBean<String> {

    public static final byte[] APDU_PIN_SCAN_PIN = HexTools.hexStringToBytes("72090200");
    public static final byte[] APDU_PIN_CANCEL = HexTools.hexStringToBytes("72090300");
    
    private static final String TAG = "CmdCalculatePinBlock";

    @Override
    public String parseResponse(byte[] response) {

        if (response == null) {
            // The constant is compared first, so a null ERROR_CODE just yields null.
            if (String.valueOf(-67100).equals(ERROR_CODE)) {
                CmdBeginTrade.mIsRcOk = true;
                return ERROR_CODE;
            } else {
                return null;
            }
        }
        Log_OC.v(TAG, HexTools.bytesToHexString(response));
        return calculatePin(response);

    }

    public static byte[] openPin(int minLen, int maxLen, int isAutoSend, int keyMode) {
        Log_OC.v(TAG, "minLen: " + minLen + "\n" + "maxLen: " + maxLen + "\n" + "autoFinish: " + isAutoSend + "\n" + "checkType: " + keyMode);
        // Each length keeps the hex text of CRC16.bytesFromInt from index 7 onward. If that is
        // four bytes, only the last hex digit is left, so lengths above 15 cannot fit. minLen 4,
        // maxLen 6, isAutoSend 1 and keyMode 0 give 7209014610.
        return HexTools.hexStringToBytes("720901"
                + HexTools.bytesToHexString(CRC16.bytesFromInt(minLen)).substring(7)
                + HexTools.bytesToHexString(CRC16.bytesFromInt(maxLen)).substring(7)
                + String.format("%01X", isAutoSend)
                + String.format("%01X", keyMode));
    }

    public static byte[] getPinBlock(String cardNo, String checkCardNoFlag, String pin, String otherInfo, int type) {
        // The card number and the PIN are logged only as ******.
        Log_OC.v(TAG, "cardNo: ******" + "\n" +
                                  "cardNoFlag: " + checkCardNoFlag + "\n" +
                                  "pin: ******" + "\n" +
                                  "otherParams: " + otherInfo);
        HashMap<String, byte[]> linkedHashMap = new HashMap<String, byte[]>();
        // Every value is sent as text bytes in the platform default charset, and type is sent as
        // decimal text; a null argument throws NullPointerException.
        linkedHashMap.put("07", cardNo.getBytes()); // 卡号
        linkedHashMap.put("08", checkCardNoFlag.getBytes());// 卡号标示
        linkedHashMap.put("09", pin.getBytes()); // Pin码
        linkedHashMap.put("0A", otherInfo.getBytes());// 其他信息
        linkedHashMap.put("0B", (type + "").getBytes());// 类型
        return HexTools.hexStringToBytes("72070000"
                + HexTools.bytesToHexString
                (TlvUtils.encodeTlv(linkedHashMap, new String[] { "07", "08", "09", "0A", "0B" })));
    }

    private static String calculatePin(byte response[]) {

        return HexTools.bytesToHexString(response);
    }
}
