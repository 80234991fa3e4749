/*
 * Collects the parameters for starting a card transaction and encodes some of them as
 * tag-length-value bytes. Two setters normalise input as it arrives: setAuthAmount turns a decimal
 * amount into 12 digits, and setSenNO pads or cuts the sequence number to 8 characters. getTlv
 * writes the amount, trade type, date and time through getTlvV1 into a scratch buffer and trims
 * it. getTlvV2 starts from that output, appends the callback, sequence, merchant and terminal
 * entries built by TlvUtils, and prints each piece to standard output.
 */
package com.melvelia.oaf.card;

import android.text.TextUtils;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.TlvUtils;

import java.io.Serializable;

public class StartPbocOptionAttribute implements Serializable {

	private static final String TAG = "StartPbocOptionAttribute";

	/**
	 * Each tag is kept as a hex string and decoded by hexString2ByteArray when it is written, so
	 * "9F02" becomes two tag bytes and "9C" becomes one.
	 */
	private final String authTag = "9F02";
	private final String authOtherTag = "9F03";
	private final String tradeTypeTag = "9C";
	private final String customTradeTypeTag = "DF7C";
	private final String pbocProcessTag = "DF71";
	private final String compulsoryOnlineIdTag = "DF72";

	private final String callBackModeTag = "BF71";
	private final String callBackTimeoutTag = "BF72";

	private final String SEQNOTAG = "9F41";
	private final String TRANSDATETAG = "9A";
	private final String TRANSTIMETAG = "9F21";
	private final String MERNAMETAG = "9F4E";
	private final String MERIDTAG = "9F16";
	private final String TERMIDTAG = "9F1C";

	/**
	 * Holds the 12-digit string made by setAmount; it is hex-decoded when encoded, so
	 * "000000001250" goes out as six value bytes with length byte 6.
	 */
	private String authAmount;// 授权金额
	private String authAmountOther;// 其他金额
	/**
	 * Written as one byte under 9C, so only the low eight bits survive the cast; 300 would go out
	 * as 0x2C.
	 */
	private int tradeType =0;// 交易类型
	private int customTradeType =1;// User define trade type
	private int pbocProcess =1;// pboc process
	private int compulsoryOnlineId =1;// compulsory online id
	private int cardType;

	private int callBackMode =0;// call back mode
	private int callBackTimeout =10;// call back timeout

	private String senNO;
	private String transDate;
	private String transTime;
	private String merName;
	private String merID;
	private String termID;

	private byte[] TEK2_TEXT;

	public String getAuthAmount() {
		return authAmount;
	}

	public String getAuthAmoutOther() {
		return authAmountOther;
	}

	public int getCallBackMode() {
		return callBackMode;
	}

	public int getCallBackTimeout() {
		return callBackTimeout;
	}

	public int getCardType() {
		return cardType;
	}

	public int getCompulsoryOnlineId() {
		return compulsoryOnlineId;
	}

	public int getCustomTradeType() {
		return customTradeType;
	}

	public String getMerID() {
		return merID;
	}

	public String getMerName() {
		return merName;
	}

	public int getPbocProcess() {
		return pbocProcess;
	}

	public String getSenNO() {
		return senNO;
	}

	public byte[] getTEK2_TEXT() {
		return TEK2_TEXT;
	}

	public String getTermID() {
		return termID;
	}

	/**
	 * Builds the short TLV set in a fixed order: 9F02 amount when set, 9C trade type always, then
	 * 9A date (its last six characters, three bytes) and 9F21 time when set. The buffer is 1024
	 * bytes, so the encoded fields must fit in that.
	 */
	public byte[] getTlv() {
		byte[] result = null;
		byte[] temp = new byte[1024];
		// getTlvV1 starts at offset 0 and returns the offset after its last byte, which is
		// therefore the number of bytes written: with all four fields set that is 9 for the
		// amount, 3 for the trade type, 5 for the date and 6 for a six-character time, giving 23.
		int i = getTlvV1(temp, 0);
		result = new byte[i];
		System.arraycopy(temp, 0, result, 0, i);
		return result;
	}
	
	/**
	 * Prepends getTlv(), which carries 9A and 9F21, and then adds BF71, BF72, 9F41, 9F4E, 9F16 and
	 * 9F1C in that order. senNO, merName, merID and termID must all be set first, or the hex or
	 * ASCII calls get null.
	 */
	public byte[]  getTlvV2(){
		// One slot holds the getTlv output and one holds each appended tag, all passed together to
		// mergeByteArray.
		byte [][]tlv =new byte[7][];
		byte[] temp0 = getTlv();
		tlv[0] = temp0;
		byte[] temp1=TlvUtils.getTLVData(callBackModeTag, new byte[]{(byte)callBackMode});
		System.out.println("_BF71:"+ByteUtils.byteArray2HexStringWithSpace(temp1));
		tlv[1] = temp1;
		// The cast to short keeps the low 16 bits, so a timeout above 32767 turns negative before
		// it is split into two bytes; the default 10 is unchanged.
		byte[] temp2=TlvUtils.getTLVData(callBackTimeoutTag, ByteUtils.short2ByteArrayHigh((short)callBackTimeout));
		System.out.println("_BF72:"+ByteUtils.byteArray2HexStringWithSpace(temp2));
		tlv[2] = temp2;
		// senNO is hex-decoded, so setSenNO("123") leads to "00000123" and four value bytes.
		byte[] temp3=TlvUtils.getTLVData(SEQNOTAG, ByteUtils.hexString2ByteArray(senNO));
		System.out.println("_9F41:"+ByteUtils.byteArray2HexStringWithSpace(temp3));
		tlv[3] = temp3;
		byte[] temp6=TlvUtils.getTLVData(MERNAMETAG, ByteUtils.string2ASCIIByteArray(merName));
		System.out.println("_9F4E:"+ByteUtils.byteArray2HexStringWithSpace(temp6));
		tlv[4] = temp6;
		byte[] temp7=TlvUtils.getTLVData(MERIDTAG, ByteUtils.string2ASCIIByteArray(merID));
		System.out.println("_9F16:"+ByteUtils.byteArray2HexStringWithSpace(temp7));
		tlv[5] = temp7;
		byte[] temp8=TlvUtils.getTLVData(TERMIDTAG, ByteUtils.string2ASCIIByteArray(termID));
		System.out.println("_9F1C:"+ByteUtils.byteArray2HexStringWithSpace(temp8));
		tlv[6] = temp8;
		byte[] mergeTlv=ByteUtils.mergeByteArray(tlv);
		System.out.println("mergeTlv:"+ByteUtils.byteArray2HexStringWithSpace(mergeTlv));
		return mergeTlv;
	}
	/**
	 * Writes each entry as tag bytes, one length byte and then the value bytes, advancing offset
	 * as it goes, and returns the offset after the last byte. The length is a single cast byte, so
	 * a value must stay under 256 bytes for its length to be exact.
	 */
	private int getTlvV1(byte[] tlv, int offset) {

		// isEmpty treats null and "" alike, so an amount that was never set leaves 9F02 out
		// entirely.
		if (!TextUtils.isEmpty(authAmount)) {
			byte[] authTemp = ByteUtils.hexString2ByteArray(authTag);
			byte[] authrAmountTemp = ByteUtils.hexString2ByteArray(authAmount);

			System.arraycopy(authTemp, 0, tlv, offset, authTemp.length);
			offset = offset + authTemp.length;

			tlv[offset++] = (byte) authrAmountTemp.length;
			System.arraycopy(authrAmountTemp, 0, tlv, offset,
					authrAmountTemp.length);
			offset = offset + authrAmountTemp.length;
		}

		byte[] tradeTemp = ByteUtils.hexString2ByteArray(tradeTypeTag);

		System.arraycopy(tradeTemp, 0, tlv, offset, tradeTemp.length);
		offset = offset + tradeTemp.length;

		// The trade type always has length 1 and is written even if it was never set, using its
		// default of 0.
		tlv[offset++] = (byte) 0x01;
		tlv[offset++] = (byte) tradeType;

		if (!TextUtils.isEmpty(transDate)) {
			byte[] TRANSDATETemp = ByteUtils.hexString2ByteArray(TRANSDATETAG);
			System.arraycopy(TRANSDATETemp, 0, tlv, offset,
					TRANSDATETemp.length);
			offset = offset + TRANSDATETemp.length;

			// Only the last six characters are kept, so an eight-character year-month-day string
			// becomes three bytes; a string shorter than six characters throws
			// StringIndexOutOfBoundsException.
			byte[] transDateTemp = ByteUtils.hexString2ByteArray(transDate.substring(transDate.length() - 6));
			tlv[offset++] = (byte) transDateTemp.length;
			System.arraycopy(transDateTemp, 0, tlv, offset,
					transDateTemp.length);
			offset = offset + transDateTemp.length;
		}

		if (!TextUtils.isEmpty(transTime)) {
			byte[] TRANSTIMETemp = ByteUtils.hexString2ByteArray(TRANSTIMETAG);
			System.arraycopy(TRANSTIMETemp, 0, tlv, offset,
					TRANSTIMETemp.length);
			offset = offset + TRANSTIMETemp.length;

			// Unlike the date, the whole time string is decoded, so its length byte follows
			// whatever was set; six characters give 3.
			byte[] transTimeTemp = ByteUtils.hexString2ByteArray(transTime);
			tlv[offset++] = (byte) transTimeTemp.length;
			System.arraycopy(transTimeTemp, 0, tlv, offset,
					transTimeTemp.length);
			offset = offset + transTimeTemp.length;
		}

		return offset;
	}

	public int getTradeType() {
		return tradeType;
	}

	public String getTransDate() {
		return transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	/**
	 * Turns a decimal amount into 12 digits by dropping the point and left-padding with zeros, so
	 * "12.50" becomes "000000001250". A single digit after the point gets a trailing zero, so "12.5"
	 * becomes "000000001250". A longer string is left as it is, and a trailing "." with nothing
	 * after it throws on s[1].
	 */
	private String setAmount(String authAmount) {
		String temp = authAmount;

		if (temp.contains(".")) {
			String[] s = temp.split("\\.");
			// Only the first two pieces of the split are used, so "1.2.3" becomes "120" and then
			// "000000000120".
			temp = s[0] + (s[1].length() == 1 ? s[1] + "0" : s[1]);
		}
		if (temp.length() < 12) {
			int len = 12 - temp.length();
			for (int i = 0; i < len; i++) {
				temp = "0" + temp;
			}
		}

		this.authAmount = temp;
		return temp;
	}

	public void setAuthAmount(String authAmount) {
		this.authAmount = setAmount(authAmount);
	}

	public void setAuthAmountOther(String authOtherAmount) {
		this.authAmountOther = authOtherAmount;
	}

	public void setCallBackMode(int callBackMode) {
		this.callBackMode = callBackMode;
	}

	public void setCallBackTimeout(int callBackTimeout) {
		this.callBackTimeout = callBackTimeout;
	}

	public void setCompulsoryOnlineId(int compulsoryOnlineId) {
		this.compulsoryOnlineId = compulsoryOnlineId;
	}

	public void setCustomTradeType(int customTradeType) {
		this.customTradeType = customTradeType;
	}

	public void setMerID(String merID) {
		this.merID = merID;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public void setPbocProcess(int pbocProcess) {
		this.pbocProcess = pbocProcess;
	}

	/*
	 * 位数不够，前补0，位数多，取前8位
	 */
	public void setSenNO(String senNO) {
		// A null argument throws at trim, and an empty or all-space value leaves any earlier senNO
		// in place rather than clearing it.
		String temp = senNO.trim();
		String temp2 = "";

		if (!TextUtils.isEmpty(temp)) {
			if (temp.length() < 8) {
				temp2 = "00000000";
				// The zero prefix is cut to the missing width, so "123" gets five zeros and
				// becomes "00000123", while "1234567890" keeps "12345678".
				temp2 = temp2.substring(0, 8 - (temp.length())) + temp;
			} else
				temp2 = temp.substring(0, 8);
			this.senNO = temp2;
		}
	}

	public void setTEK2_TEXT(byte[] temp) {
		this.TEK2_TEXT = temp;
	}

	public void setTermID(String termID) {
		this.termID = termID;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setcardType(int cardType) {
		this.cardType = cardType;
	}

}
