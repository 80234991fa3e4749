/*
 * Requests one log record by number and decodes the reply into a BankCardInfo. parseResponse
 * checks the trailing 90 00 status and treats a status-only reply as having no record. Otherwise
 * it passes the inner bytes to getReadLog, which parses them with parseModuleTLV and copies the
 * fields. Most values are stored as hex, but the value under 9f4e is decoded as GBK text into the
 * merchant name.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.bean.BankCardInfo;
import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

public class CmdReadLog extends CmdBaseBean<BankCardInfo> {
    private static final String TAG = CmdReadLog.class.getSimpleName();

    /**
     * The number is spliced into the hex as decimal text, so only 0 to 9 keeps the request at
     * eight hex digits: 3 gives 72040300.
     */
    public static byte[] getLog(int i) {
        return HexTools.hexStringToBytes("72040" + i + "00");
    }

    /**
     * A null or empty map sets ERROR_CODE to 0001 and returns null.
     */
    private static BankCardInfo getReadLog(byte[] data) {
        String readLog = HexTools.bytesToHexString(data);
        HashMap<String, byte[]> map = TlvUtils.parseModuleTLV(data);
        BankCardInfo bankCardInfo;
        if (map == null || map.size() == 0) {
            ERROR_CODE = "0001";
            bankCardInfo = null;
        } else {
            bankCardInfo = new BankCardInfo();
            byte[] bytes = map.get("9a");
            bankCardInfo.setTransDate(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f21");
            bankCardInfo.setTransTime(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f02");
            bankCardInfo.setTransAmount(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f03");
            bankCardInfo.setOtherAmount(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f1a");
            bankCardInfo.setTermCode(HexTools.bytesToHexString(bytes));
            bytes = map.get("5f2a");
            bankCardInfo.setCurrCode(HexTools.bytesToHexString(bytes));
            // Only 9f4e is null-checked before use. If the GBK charset is unavailable, the
            // exception is printed and the merchant name stays unset, while the other fields are
            // still filled.
            try {
                bytes = map.get("9f4e");
                if (bytes != null) {
                    bankCardInfo.setMerchantName(new String(bytes, "gbk"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bytes = map.get("9c");
            bankCardInfo.setTransType(HexTools.bytesToHexString(bytes));
            bytes = map.get("9f36");
            bankCardInfo.setATC(HexTools.bytesToHexString(bytes));
        }
        return bankCardInfo;
    }

    @Override
    public BankCardInfo parseResponse(byte[] data) {
        if (data == null) {
            ERROR_CODE = "0000";
            return null;
        } else if (!Arrays.equals(new byte[]{(byte) 0x90, (byte) 0x00}, CRC16.bytesSub(data, data.length - 2, 2))) {
            ERROR_CODE = HexTools.bytesToHexString(CRC16.bytesSub(data, data.length - 2, 2));
            return null;
        } else {
            String str = HexTools.bytesToHexString(data);
            Log_OC.v(TAG, str);
            // Four hex characters means the reply is only the two status bytes, so there is no
            // record. In that case ERROR_CODE carries a text message instead of a hex code.
            if (str.length() == 4) {
                ERROR_CODE = "暂无日志";
                return null;
            }
            // Drops the first byte and the final two status bytes: a 10-byte reply passes bytes 1
            // through 7, a slice of length 7.
            return getReadLog(CRC16.bytesSub(data, 1, data.length - 3));
        }
    }
}
