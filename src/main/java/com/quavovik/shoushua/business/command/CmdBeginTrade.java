/*
 * Builds reader command packets whose header starts with 7201, followed by TLV data holding the
 * amount, date, time, other amount and transaction type, and decodes the reader's replies.
 * parseResponse turns a missing reply into a status taken from the shared ERROR_CODE, and can set
 * mIsRcOk. getBeginTrade turns the TLV body of a reply into a BankCardInfo.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.bean.BankCardInfo;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.util.HashMap;

public class CmdBeginTrade extends CmdBaseBean<String> {
    
    private static final String TAG = "CmdBeginTrade";
    /**
     * Static flag that parseResponse here and CmdCalculatePinBlock set to true when a missing
     * reply carries certain error codes; nothing in this class resets it.
     */
    public static boolean mIsRcOk = false;
	public static final byte[] APDU_IC_CLOSE_MOD = HexTools
			.hexStringToBytes("72010000");
	public static final byte[] APDU_IC_LOOP_STATUS = HexTools
			.hexStringToBytes("72020000");
	public static final byte[] APDU_IC_RETRIEVE_DATA = HexTools
			.hexStringToBytes("72030000");
	
	public static  byte[] getTrade(int count, String money, String timeStr,
														byte transType, int pin){
		// count is inserted as decimal text, so count 1 gives the four-byte header 72010100.
		String head = "72010" + count + "00";  
		HashMap<String, byte[]> linkedHashMap = new HashMap<String, byte[]>();
  	String fill = "000000000000";// 金额补一定的零
  		// The amount is left-padded with zeros to 12 hex digits (6 bytes), so "100" becomes
  		// 000000000100; a money string longer than 12 characters makes substring throw
  		// StringIndexOutOfBoundsException.
  		linkedHashMap.put("9f02", HexTools.hexStringToBytes(fill
  				.substring(0, fill.length() - money.length())
  				+ money)); // 交易金额
  		// The first six characters of timeStr go to tag 9a and the rest go to 9f21.
  		linkedHashMap.put("9f21", HexTools.hexStringToBytes(timeStr
  				.substring(6, timeStr.length()))); 
  		linkedHashMap.put("9a", HexTools.hexStringToBytes(timeStr
				.substring(0, 6))); 
  		linkedHashMap
				.put("9f03", HexTools.hexStringToBytes("000000000000"));
  		linkedHashMap.put("9c", new byte[] { transType }); 
		// A HashMap keeps no order, so the tag array is what sets the order of the TLV output.
		byte[] requestData = TlvUtils.encodeTlv(linkedHashMap, new String[] { "9f02", "9a",
				"9f21", "9f03", "9c" });
		return HexTools
				.hexStringToBytes(head + HexTools.bytesToHexString(requestData));
	}

	/**
	 * 
	 * @param money
	 *            交易金额（string类型）
	 * @param transType
	 *            交易类型
	 * @param readCardType
	 *            刷卡类型
	 * @param isReq
	 *            是否请求密码
	 * @param isInputPinTip
	 *            是否提示输入密码
	 */
	public static  byte[] getOpen(String money, byte transType,
			int readCardType, int isReq, int isInputPinTip) {
		// The time comes from HexTools.getDateAndTime, not from the caller, and is split six/rest
		// in the same way as in getTrade.
		String timeStr=HexTools.getDateAndTime();
  	HashMap<String, byte[]> linkedHashMap = new HashMap<String, byte[]>();
  	String fill = "000000000000";// 金额补一定的零
  		linkedHashMap.put("9f02", HexTools.hexStringToBytes(fill
  				.substring(0, fill.length() - money.length())
  				+ money)); // 交易金额
		linkedHashMap.put("9f21",HexTools.hexStringToBytes(timeStr.substring(6))); 
		linkedHashMap.put("9a", HexTools.hexStringToBytes(timeStr
				.substring(0, 6))); 
		linkedHashMap
				.put("9f03", HexTools.hexStringToBytes("000000000000"));
		linkedHashMap.put("9c", new byte[] { transType }); 
		byte[] requestData = TlvUtils.encodeTlv(linkedHashMap, new String[] { "9f02", "9a",
				"9f21", "9f03", "9c" });
		String str = HexTools.bytesToHexString(requestData);
		// Each flag is written as a hex nibble or byte: readCardType 3, isReq 1 and isInputPinTip
		// 1 give 72010107310100. A readCardType or isReq above 15 widens the header.
		String head = "720101"+"07"+ String.format("%01X",readCardType) + String.format("%01X", isReq)+String.format("%02X", isInputPinTip)+"00";  
  	return HexTools
				.hexStringToBytes(head + str);
	}

	public static  byte[] getClose(String requestData) {
		// The caller's requestData must already be hex text; it is appended unchanged after
		// 72010000.
		String head = "720100" + "00";
		return HexTools.hexStringToBytes(head + requestData);
	}

	@Override
	public String parseResponse(byte[] response) {
	    String str = HexTools.bytesToHexString(response);
	    Log_OC.v(TAG, str);
		// A missing reply is judged only by ERROR_CODE, as set elsewhere: -67100 to -67102 also
		// set mIsRcOk, and -67103 to -67105 are returned without setting it.
		if (response == null) {
            if (ERROR_CODE != null) {
                if (ERROR_CODE.equals(String.valueOf(-67100)) || ERROR_CODE.equals(String.valueOf(-67101))
                        || ERROR_CODE.equals(String.valueOf(-67102))) {
                    mIsRcOk = true;
                    return ERROR_CODE;
                } else if (ERROR_CODE.equals(String.valueOf(-67103)) || ERROR_CODE.equals(String.valueOf(-67104))
                        || ERROR_CODE.equals(String.valueOf(-67105))) {
                    return ERROR_CODE;
                }
                // Any other non-null error code makes the result null.
                return null;
            }
			// If no error code is set, the logged hex form of the null reply is returned.
			return str;
		}
		return str;
	}
	
	
	@SuppressWarnings("unchecked")
	public static BankCardInfo getBeginTrade(byte response[]) {

		// The first byte of the reply is skipped before TLV parsing. A null response throws
		// NullPointerException here.
		HashMap<String, byte[]> map = TlvUtils.parseTLV(response, 1,
				response.length - 1);
		// An empty or unparsable body records "0001" in the shared ERROR_CODE and yields no card
		// info.
		if (map == null || map.size() == 0) {
			ERROR_CODE = "0001";
			return null;
		} else {
			BankCardInfo bankCardInfo = new BankCardInfo();
			bankCardInfo.setReadCardMode(HexTools.bytesToHexString(map
					.get("9f39")));
			bankCardInfo.setFallback(HexTools.bytesToHexString(map
					.get("41")));
			bankCardInfo.setEncyTrack2(HexTools.bytesToHexString(map
					.get("57")));
			bankCardInfo.setEncyTrack3(HexTools.bytesToHexString(map
					.get("58")));
			String temp = HexTools.bytesToHexString(map.get("5a"));
			if (temp != null) {
				// Every lowercase f and d is removed from the hex card number, so
				// "1234567890123456789f" becomes "1234567890123456789".
				temp = temp.replace("f", "");
				temp = temp.replace("d", "");
			}
			bankCardInfo.setCardNum(temp);
			temp = HexTools.bytesToHexString(map.get("5f24"));
			// A three-byte expiry (six hex characters) keeps only its first four, for example
			// "abcdef" becomes "abcd". Other lengths are stored as they are.
			if (temp != null && temp.length() == 6) {
				temp = temp.substring(0, 4);
			}
			bankCardInfo.setExpDate(temp);
			temp = HexTools.bytesToHexString(map.get("5f34"));
			if (temp != null) {
				// The card sequence number gets a leading zero, so one byte "01" becomes "001".
				temp = "0" + temp;
			}
			bankCardInfo.setCardSn(temp);
			bankCardInfo.setARQC(HexTools.bytesToHexString(map.get("9f26")));
			bankCardInfo.setCID(HexTools.bytesToHexString(map
					.get("9f27")));
			bankCardInfo.setIssuAppData(HexTools.bytesToHexString(map
					.get("9f10")));
			bankCardInfo.setUnPreData(HexTools.bytesToHexString(map
					.get("9f37")));
			bankCardInfo.setATC(HexTools.bytesToHexString(map.get("9f36")));
			bankCardInfo.setTVR(HexTools.bytesToHexString(map.get("95")));
			bankCardInfo.setTransDate(HexTools.bytesToHexString(map
					.get("9a")));
			bankCardInfo.setTransTime(HexTools.bytesToHexString(map
					.get("9f21")));
			bankCardInfo.setTransType(HexTools.bytesToHexString(map
					.get("9c")));
			bankCardInfo.setTransAmount(HexTools.bytesToHexString(map
					.get("9f02")));
			bankCardInfo.setCurrCode(HexTools
					.bytesToHexString(map.get("5f2a")));
			bankCardInfo.setAIP(HexTools.bytesToHexString(map.get("82")));
			bankCardInfo.setTermCode(HexTools.bytesToHexString(map
					.get("9f1a")));
			bankCardInfo.setOtherAmount(HexTools.bytesToHexString(map
					.get("9f03")));
			bankCardInfo.setTermCap(HexTools.bytesToHexString(map
					.get("9f33")));

			bankCardInfo.setTermType(HexTools.bytesToHexString(map
					.get("9f35")));
			bankCardInfo.setIFS(HexTools.bytesToHexString(map
					.get("9f1e")));
			bankCardInfo.setAID(HexTools.bytesToHexString(map.get("84")));
			bankCardInfo.setAppVersion(HexTools.bytesToHexString(map
					.get("9f07")));
			bankCardInfo.setTransSequCnt(HexTools.bytesToHexString(map.get("9f41")));
			bankCardInfo.setCardProdIden(HexTools
					.bytesToHexString(map.get("9f63")));
			bankCardInfo.setApplLabel(HexTools.bytesToHexString(map
					.get("50")));
			bankCardInfo.setApplName(HexTools.bytesToHexString(map
					.get("9f12")));

			// df31 is stored as the result, as raw hex like every other tag.
			bankCardInfo.setResult(HexTools.bytesToHexString(map.get("df31")));

			bankCardInfo.setCardHolderName(HexTools.bytesToHexString(map
					.get("5f20")));


			bankCardInfo.setCardTransQuality(HexTools.bytesToHexString(map
					.get("9f6c")));

			bankCardInfo.setArpc(HexTools.bytesToHexString(map
					.get("91")));


			bankCardInfo.setApplicationVersion(HexTools.bytesToHexString(map
					.get("9f09")));

			bankCardInfo.setEncryptPin(HexTools.bytesToHexString(map.get("99")));
			
			return bankCardInfo;
		}
	}
}
