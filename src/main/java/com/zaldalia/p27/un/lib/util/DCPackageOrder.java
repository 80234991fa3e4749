/*
 * Builds the byte and character strings used to talk to a card device, and offers helpers for PIN
 * blocks and random values. getLRCSendOrder frames a command around a TLV body. That body is built
 * by callers from packagingTLV pieces, which map each tag through element2Type and add flag bits.
 * type2Element reverses that mapping. The PIN helpers turn a hex PIN into an 8-byte block: plain,
 * XORed with card-number digits, or 3DES-encrypted with a length prefix.
 */
package com.zaldalia.p27.un.lib.util;

import java.security.SecureRandom;
import java.util.Random;

public class DCPackageOrder {

	private final static String TAG = "PackageOrder";

	/**
	 * 生成指令数据包：标识 + 长度 + 标识字符 + TLV数据 + 结束标识 + LRC校验值
	 * 
	 * @param preByte
	 *            包头第一个标识字符
	 * @param headLen1
	 *            包头第二个标识字符
	 * @param headLen2
	 *            长度之后的标识字符，参与LRC校验
	 * @param headLen3
	 *            长度之后的标识字符，参与LRC校验
	 * @param headLen4
	 *            长度之后的标识字符，参与LRC校验
	 * @param bussin
	 *            长度之后的标识字符，参与LRC校验
	 * @param value
	 *            交易信息，TLV格式，可为null
	 * @param endByte
	 *            LRC校验值之前的结束标识
	 * @return 数据包，拼接完成
	 */
	public static byte[] getLRCSendOrder(char preByte, char headLen1, char headLen2, char headLen3, char headLen4,
			char bussin, byte[] value, char endByte) {
		// 数据包的长度 = 4 + 所有TLV串长度
		int databyteLen = value == null ? 0 : value.length;
		// The extra 4 counts the four identifier characters headLen2, headLen3, headLen4 and
		// bussin, which come between the length and the TLV body.
		int dataCount = databyteLen + 4;
		// 包长度四位（十进制数字按BCD转换）
		String mlength = dataCount + "";
		// Left-pads the decimal count to four digits; a count of 10000 or more is left as it is.
		for (int i = mlength.length(); i < 4; i++) {
			mlength = "0" + mlength;
		}
		// 包数据体长度转字节数组
		char[] mdata3 = DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(mlength));
		// 长度两字节 + 四个标识字符
		String mdata4 = mdata3[0] + "" + mdata3[1] + headLen2 + headLen3 + headLen4 + bussin + "";
		// The length digits are parsed as hex, so they work as BCD. For example, a 10-byte body
		// gives 14, then "0014", then bytes 0x00 0x14.
		byte[] mdata4byte = DCCharUtils.StringToByteArray(mdata4);
		// LRC校验数据 = 长度 + 标识字符 + 所有TLV串
		int len = value == null ? 0 : value.length;
		int mdata4Len = mdata4byte.length;
		int allLen = len + mdata4Len;
		// The LRC covers the length, the four identifier characters and the TLV body. It leaves
		// out preByte, headLen1 and endByte.
		byte[] mdata5Byte = new byte[allLen];
		System.arraycopy(mdata4byte, 0, mdata5Byte, 0, mdata4Len);
		if (value != null)
			System.arraycopy(value, 0, mdata5Byte, mdata4Len, len);

		// 位异或运算得到LRC校验值
		char cLrc = DCCharUtils.encXORInt(mdata5Byte);
		DCCharUtils.showLog(TAG, "cLrc::" + cLrc + ">>>(int) cLrc::" + (int) cLrc);

		// 包头标识
		String pakkage0 = preByte + "" + headLen1 + "";
		// These two header characters come first in the packet but take no part in the LRC.
		byte[] byte0 = DCCharUtils.StringToByteArray(pakkage0);
		int byteLen0 = byte0.length;

		// 封装结束标识和LRC校验值为字节数组
		byte[] lrcByte = DCCharUtils.StringToByteArray(endByte + "" + cLrc + "");
		int byteLen5 = lrcByte.length;

		// 长度 + 标识字符
		int byteLen1 = mdata4Len;
		// 包头 + 有效数据 + 结束标识和校验值
		int byteLen = byteLen0 + byteLen1 + len + byteLen5;
		// Final layout: header, then length and identifiers, then TLV body, then endByte, then the
		// LRC character.
		byte[] reallyByte = new byte[byteLen];

		// 标识
		System.arraycopy(byte0, 0, reallyByte, 0, byteLen0);
		// 长度 + 标识字符
		System.arraycopy(mdata4byte, 0, reallyByte, byteLen0, byteLen1);
		if (value != null)
			// 数据
			System.arraycopy(value, 0, reallyByte, byteLen0 + byteLen1, len);

		// 结束标识 + 校验值
		System.arraycopy(lrcByte, 0, reallyByte, byteLen0 + byteLen1 + len, byteLen5);

		return reallyByte;
	}

	/**
	 * 封包TLV串
	 * 
	 * @param tag
	 *            TLV标签
	 * @param value
	 *            对应用标签的值
	 * @return 返回封包好的TLV串，标签未知时返回空串
	 */
	public static String packagingTLV(int tag, String value) {
		int elementTypeInt = element2Type(tag);
		// An unknown tag returns "" before value is read.
		if (elementTypeInt == 0xFF00)
			return "";
		char element2Type = (char) elementTypeInt;
		// 按标签在类型字段的高两位加标志
		switch (tag) {
		case 4:
		case 10:
		case 19:
		case 20:
		case 24:
		case 28:
		case 39:
		case 251:
		case 252:
			element2Type = (char) (element2Type + 0x80);
			break;

		case 5:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 25:
		case 26:
		case 33:
		case 34:
			element2Type = (char) (element2Type + 0xC0);
			break;

		case 17:
			element2Type = (char) (element2Type + 0x40);
			break;

		default:
			break;
		}

		// The length is one character holding value.length(), so the TLV is type char, then length
		// char, then the value text.
		return element2Type + "" + (char) value.length() + value;
	}

	/**
	 * 生成明文PIN块：首字节0x06，后跟PIN码的3字节，其余补0xFF
	 * 
	 * @param pinHex
	 *            PIN码，需要为16进制串
	 * @return PIN块
	 */
	public static String getPinBlock(String pinHex) {
		char[] pinib5Byte = { 0x06, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
		// Reads only the first six hex digits into bytes 1 to 3, so pinHex needs at least six
		// characters. "123456" gives 06 12 34 56 FF FF FF FF.
		for (int i = 0, j = 0; i < 6; i += 2, j++) {
			String strTmp = pinHex.substring(i, i + 2);
			int integer = Integer.valueOf(strTmp, 16); // 两位十六进制转为数值
			pinib5Byte[j + 1] = (char) integer;
		}

		byte[] btPin = new byte[8];
		for (int i = 0; i < 8; i++) {
			btPin[i] = (byte) (pinib5Byte[i] & 0xFF);
		}
		return new String(DCCharUtils.ByteToCharArray(btPin));
	}

	/**
	 * 生成pinblock
	 * 
	 * @param pinHex
	 *            PIN码，需要为16进制串
	 * @param fixRnum
	 *            卡号，长度不少于16；取除最后一位外的后12位参与异或
	 * @param pinMode
	 *            1 返回明文PIN块，其他值返回与卡号异或后的PIN块
	 * @return PINBLOCK
	 */
	public static String getPinBlock(String pinHex, String fixRnum, int pinMode) {

		// 卡号处理
		int len = fixRnum.length();
		if (len < 16) {
			// Returns this text instead of throwing, so callers must check for it.
			return "CardNumber Length Error";
		}
		// 取12位有效字串，不包含最后1位数
		String mCard = fixRnum.substring(len - 13, len - 1);

		// 卡号转16进制byte数组
		char[] cardByte = new char[8];
		for (int i = 0, j = 0; i < mCard.length(); i += 2, j++) {
			String strTmp = "" + mCard.charAt(i) + "" + mCard.charAt(i + 1);
			int integer = Integer.valueOf(strTmp, 16); // 两位十六进制转为数值
			// Bytes 0 and 1 keep the default zero, so the six card bytes fill positions 2 to 7.
			// Card "1234567890123456" gives 00 00 45 67 89 01 23 45.
			cardByte[j + 2] = (char) integer;
		}

		// PIN数字转16进制byte数组
		char[] pinib5Byte = { 0x06, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
		for (int i = 0, j = 0; i < 6; i += 2, j++) {
			String strTmp = "" + pinHex.charAt(i) + "" + pinHex.charAt(i + 1);
			int integer = Integer.valueOf(strTmp, 16); // 两位十六进制转为数值
			pinib5Byte[j + 1] = (char) integer;
		}
		// Mode 1 returns the raw block chars without passing them through ByteToCharArray, unlike
		// the XOR path below.
		if (pinMode == 1)
			return new String(pinib5Byte);

		// 异或
		byte[] byteFinal = new byte[8];
		for (int i = 0; i < 8; i++) {
			// The leading 0x06 and the first PIN byte are XORed with zero, so they pass through
			// unchanged.
			byteFinal[i] = (byte) (pinib5Byte[i] ^ cardByte[i]);
		}
		return new String(DCCharUtils.ByteToCharArray(byteFinal));
	}

	/**
	 * 生成不含卡号的PIN块：1字节PIN长度 + PIN码 + F填充，用PIN_ENCKey进行3DES加密
	 * 
	 * @param pinHex
	 *            PIN码,需要为16进制串
	 * @return 16进制串
	 */
	public static String getPinBlockNoPan(String pinHex) {
		// pinlen 密码长度
		int pinlen = pinHex.length();
		// 用F补足14位
		for (int i = 0; i < 14 - pinlen; i++) {
			// A PIN of 14 or more digits is left unpadded. "1234" becomes "1234FFFFFFFFFF".
			pinHex = pinHex + "F";
		}
		String arryPIN = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) pinlen));
		// 长度字节 + 补齐后的PIN
		arryPIN += pinHex;
		byte[] btInPin = DCCharUtils.hexString2ByteArray(arryPIN);
		// The length prefix plus the padded PIN is hex-decoded and then encrypted with the key
		// from DcConstant.PIN_ENCKey.
		byte[] macKey = DES3Utils.encryptMode(DCCharUtils.StringToByteArray(DcConstant.PIN_ENCKey), btInPin);
		DCCharUtils.showLogD(TAG, "PinBlock_Enc::" + DCCharUtils.showResult16Str(macKey));
		return (DCCharUtils.showResult16Str(macKey));
	}

	/**
	 * 生成16字节随机数
	 * 
	 * @return 随机数，每个字符一字节
	 */
	public static String getRandom() {

		Random ran = new SecureRandom();
		StringBuffer buf = new StringBuffer();

		String[] hexDigit = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

		// 32 hex digits decode to 16 bytes, each returned as one character.
		for (int i = 0; i < 32; i++) {
			buf.append(hexDigit[ran.nextInt(16)]);
		}

		return new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(buf.toString())));
	}

	/**
	 * ICCard 标签转类型字段规则
	 * 
	 * @param tag
	 *            TLV 标签
	 * @return 类型字段，未知标签返回0xFF00
	 */
	private static char element2Type(int tag) {
		switch (tag) {
		case 4:
			return 0x01;
		case 5:
			return 0x02;
		case 8:
			return 0x03;
		case 9:
			return 0x04;
		case 10:
			return 0x05;
		case 11:
			return 0x06;
		case 12:
			return 0x07;
		case 13:
			return 0x08;
		case 14:
			return 0x09;
		case 15:
			return 0x0A;
		case 16:
			return 0x0B;
		case 17:
			return 0x0C;
		case 19:
			return 0x0D;
		case 20:
			return 0x0E;
		case 24:
			return 0x0F;
		case 25:
			return 0x10;
		case 26:
			return 0x11;
		case 28:
			return 0x12;
		case 33:
			return 0x13;
		case 34:
			return 0x14;
		case 39:
			return 0x16;
		case 251:
			return 0x17;
		case 252:
			return 0x18;
		case 255:
			return 0x19;
		default:
			// 0xFF00 cannot be a real type byte. packagingTLV uses it to reject unknown tags.
			return 0xff00;
		}
	}

	/**
	 * ICCard 类型字段转标签规则
	 * 
	 * @param type
	 *            类型字段
	 * @return tag TLV 标签，未知类型返回0
	 */
	public static int type2Element(char type) {
		// Masking off the 0x40 and 0x80 flag bits lets flagged type bytes decode to the same tag.
		// 0x15 maps to 36, but element2Type has no case for 36, so packagingTLV cannot produce it.
		type = (char) (type & 0x3F);
		switch (type) {
		case 0x01:
			return 4;
		case 0x02:
			return 5;
		case 0x03:
			return 8;
		case 0x04:
			return 9;
		case 0x05:
			return 10;
		case 0x06:
			return 11;
		case 0x07:
			return 12;
		case 0x08:
			return 13;
		case 0x09:
			return 14;
		case 0x0A:
			return 15;
		case 0x0B:
			return 16;
		case 0x0C:
			return 17;
		case 0x0D:
			return 19;
		case 0x0E:
			return 20;
		case 0x0F:
			return 24;
		case 0x10:
			return 25;
		case 0x11:
			return 26;
		case 0x12:
			return 28;
		case 0x13:
			return 33;
		case 0x14:
			return 34;
		case 0x15:
			return 36;
		case 0x16:
			return 39;
		case 0x17:
			return 251;
		case 0x18:
			return 252;
		case 0x19:
			return 255;
		default:
			return 0;
		}
	}
}
