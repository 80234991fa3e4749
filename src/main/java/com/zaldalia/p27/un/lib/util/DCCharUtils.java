/*
 * Static helpers for the byte and string handling around the device protocol: debug logging gated
 * on DcConstant.isDebug, conversions between strings, chars, bytes and hex text, several
 * one-character checksums (weighted mod-10 digit, byte sum, LRC, XOR), TLV parsing and packing, a
 * DES-based MAC over padded data, and checks for digits, IP addresses and money amounts. No state
 * is shared besides the TAG log label. Most checksums come as a pair: an enc* method that computes
 * or appends a check character, and a checkOutStr_* method that treats the last character as the
 * check value and compares it with a value recomputed from the characters before it. getMac
 * depends on DESUtils and DcConstant.MACKey, and map2Str on DCPackageOrder.packagingTLV.
 */
package com.zaldalia.p27.un.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zaldalia.p27.un.lib.model.TLVModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCCharUtils {
	// 调试打印 log
	private static final String TAG = "DCCharUtils";

	/**
	 * Each showLog* helper writes only when DcConstant.isDebug is true, and uses its first
	 * argument as the Android log tag.
	 */
	public static void showLog(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.d(methodName, content);
		}
	}

	public static void showLogD(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.d(methodName, content);
		}
	}

	public static void showLogI(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.i(methodName, content);
		}
	}

	public static void showLogW(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.w(methodName, content);
		}
	}

	public static void showLogE(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.e(methodName, content);
		}
	}

	public static void showLogV(String methodName, String content) {
		if (DcConstant.isDebug) {
			Log.v(methodName, content);
		}
	}

	/**
	 * A null string yields an empty array rather than an exception.
	 */
	public static char[] StringToASCIIArray(String dataStr) {
		if (dataStr == null) {
			return new char[0];
		}
		return dataStr.toCharArray();
	}

	/**
	 * Keeps only the low 8 bits of each char, so 'A' (65) stays 65 but a char above 127 such as
	 * 233 becomes the negative byte -23; a null string throws.
	 */
	public static byte[] StringToByteArray(String dataStr) {
		int length = dataStr.length();
		byte[] dataBytes = new byte[length];
		for (int i = 0; i < length; i++) {
			dataBytes[i] = (byte) dataStr.charAt(i);
		}
		return dataBytes;
	}

	public static char[] ByteToCharArray(byte[] dataBytes) {
		int length = dataBytes.length;
		char[] dataStr = new char[length];
		for (int i = 0; i < length; i++) {
			// Masking with 0xFF reads each byte as unsigned, so byte -1 becomes char 255 instead
			// of 65535.
			dataStr[i] = (char) ((char) dataBytes[i] & 0x00FF);
		}
		return dataStr;
	}

	/**
	 * Parses two hex digits per byte, e.g. "0AFF" gives {10, -1}; odd-length input returns null,
	 * and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexString2ByteArray(String hexString) {
		byte[] bArrayOut = null;
		int dataSize = hexString.length();

		if (dataSize % 2 != 0) {
			return null;
		}
		bArrayOut = new byte[dataSize / 2];
		for (int i = 0; i < dataSize; i = i + 2) {
			String substring = hexString.substring(i, i + 2);
			bArrayOut[i / 2] = (byte) Integer.parseInt(substring, 16);
		}

		return bArrayOut;
	}

	/**
	 * Renders each byte as two upper-case hex digits with no separator; null gives an empty
	 * string.
	 */
	public static String showResult16Str(byte[] val) {
		if (val == null) {
			return "";
		}
		String showStr = "";
		for (byte cc : val) {
			// Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the
			// last two digits are kept; a single digit such as "a" for 10 is padded to "0A".
			String hex = Integer.toHexString(cc);
			String digits = "";
			int length = hex.length();
			if (length > 2) {
				digits = digits + hex.substring(length - 2).toUpperCase();
			} else if (length == 1) {
				digits = digits + "0" + hex.toUpperCase();
			} else {
				digits = digits + hex.toUpperCase();
			}
			showStr = showStr + digits;
		}
		return showStr;
	}

	/**
	 * Lower-case variant that puts a space after every byte and does not pad, so {10, -1} gives "a
	 * ff "; a null array throws.
	 */
	public static String showResult0xStr(byte[] val) {
		String showStr = "";
		for (byte cc : val) {
			String hex = Integer.toHexString(cc);
			String digits = "";
			int length = hex.length();
			if (length > 2) {
				digits = digits + hex.substring(length - 2);
			} else if (length == 1) {
				digits = digits + hex;
			} else {
				digits = digits + hex;
			}
			showStr = showStr + digits + " ";
		}
		return showStr;
	}

	/**
	 * Appends one check digit: character codes at even positions count twice and those at odd
	 * positions once, and the digit is 10 minus the sum mod 10, with 10 folded to 0. For "12":
	 * 49*2 + 50 = 148, 10 - 8 = 2, result "122". Null input ends in "ERROR" through the catch.
	 */
	public static String enc21Int(String newUnencryptedStr) {
		String encryptStr = "";
		try {
			int length = newUnencryptedStr.length();
			char[] dataArr = newUnencryptedStr.toCharArray();
			int sumAsc = 0;
			for (int i = 0; i < length; i++) {
				int temp1 = dataArr[i];
				sumAsc = sumAsc + temp1 * ((i % 2 == 0) ? 2 : 1);
			}
			int cd5 = 10 - (sumAsc % 10);
			cd5 = cd5 >= 10 ? 0 : cd5;

			encryptStr = newUnencryptedStr + cd5;
		} catch (Exception e) {
			return "ERROR";
		}
		return encryptStr;
	}

	/**
	 * 1/2验证,正确则返回去掉校验位的字符串，错误则返回ERROR
	 */
	public static String checkOutStr_21(String encryptStr) {
		String unencryptedStr = "";
		try {
			int length = encryptStr.length();
			// The last character must be a digit, or parseInt throws and "ERROR" is returned; an
			// empty string fails the same way in substring.
			int readCD5 = Integer.parseInt(encryptStr.substring(length - 1,
					length));
			unencryptedStr = encryptStr.substring(0, length - 1);
			char[] dataArr = unencryptedStr.toCharArray();
			int sumAsc = 0;
			// Same weighting as enc21Int over everything but the check digit, so "122" verifies
			// and returns "12".
			for (int i = 0; i < length - 1; i++) {
				int temp1 = dataArr[i];
				sumAsc = sumAsc + temp1 * ((i % 2 == 0) ? 2 : 1);
			}
			int cd5 = 10 - (sumAsc % 10);
			cd5 = cd5 >= 10 ? 0 : cd5;
			if (readCD5 != cd5) {
				return "ERROR";
			}
		} catch (Exception e) {
			return "ERROR";
		}
		return unencryptedStr;
	}

	/**
	 * 累加校验，取累加和的低字节作为校验字符追加到字符串后
	 */
	public static String encSumInt(String newUnencryptedStr) {
		String encryptStr = "";
		try {
			int length = newUnencryptedStr.length();
			char[] dataArr = newUnencryptedStr.toCharArray();
			int cnt = 0;
			for (int i = 0; i < length; i++) {
				cnt = cnt + dataArr[i];
			}
			// The sum of char codes is cut to its low byte by keeping its last two hex digits; a
			// sum below 16 has one hex digit and is appended directly. For "AB": 65 + 66 = 131 =
			// 0x83, so char 0x83 is appended.
			String tmpHex = Integer.toHexString(cnt);
			int len = tmpHex.length();
			if (len < 2) {
				encryptStr = newUnencryptedStr + ((char) cnt);
				return encryptStr;
			}

			tmpHex = tmpHex.substring(len - 2);
			char SumCh = (char) Integer.decode("0x" + tmpHex).intValue();
			encryptStr = newUnencryptedStr + SumCh;
		} catch (Exception e) {
			return "ERROR";
		}
		return encryptStr;
	}

	/**
	 * 验证末位累加校验字符，正确返回去掉校验字符的字符串，校验码错误时 返回 "ERROR"
	 */
	public static String checkOutStr_sum(String encryptStr) {
		String unencryptedStr = "";
		String CrCStr = "";
		try {
			int length = encryptStr.length();
			// Inputs shorter than three characters are rejected, so at least two data characters
			// must come before the check character.
			if (length < 3) {
				return "ERROR";
			}
			unencryptedStr = encryptStr.substring(0, length - 1);
			CrCStr = encryptStr.substring(length - 1, length);
			char[] dataArr = unencryptedStr.toCharArray();
			int cnt = 0;
			for (int i = 0; i < (length - 1); i++) {
				cnt = cnt + dataArr[i];
			}
			String tmpHex = Integer.toHexString(cnt);
			int len = tmpHex.length();
			// Mirrors encSumInt: the last character must equal the low byte of the sum of the
			// others, so "AB" followed by char 0x83 returns "AB".
			if (len < 2) {
				if (CrCStr.charAt(0) == cnt) {
					return unencryptedStr;
				}
				return "ERROR";
			}
			tmpHex = tmpHex.substring(len - 2);
			char SumCh = (char) Integer.decode("0x" + tmpHex).intValue();
			if (CrCStr.charAt(0) == SumCh) {
				return unencryptedStr;
			}
			return "ERROR";
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * LRC 生成校验码
	 */
	public static char encLRCInt(String strIn) {
		char outChar = 0x00;
		int cnt = 0;
		int length = strIn.length();
		char[] dataArr = strIn.toCharArray();
		for (int i = 0; i < length; i++) {
			cnt = cnt + dataArr[i];
		}
		String tmpHex = Integer.toHexString(cnt);
		int len = tmpHex.length();
		// Returns the two's complement of the low byte of the code sum, so data plus LRC add to 0
		// mod 256. For "AB": low byte 0x83, 0xFF - 0x83 + 1 = 0x7D. When the low byte is 0, the
		// mask turns 256 into 0. The value is returned, not appended.
		if (len > 2) {
			tmpHex = tmpHex.substring(len - 2);
		}
		int decode = Integer.decode("0x" + tmpHex).intValue();
		cnt = 0xFF - decode;
		cnt = cnt + 1;
		outChar = (char) ((char) cnt & 0x00FF);
		return outChar;
	}

	/**
	 * 验证LRC校验
	 */
	public static boolean checkOutStr_LRC(String encryptStr) {
		int length = encryptStr.length();
		if (length < 3) {
			return false;
		}
		String unencryptedStr = encryptStr.substring(0, length - 1);
		String CrCStr = encryptStr.substring(length - 1, length);
		char[] dataArr = unencryptedStr.toCharArray();
		int cnt = 0;

		char encLRC = 0x00;
		// Recomputes the encLRCInt value over all but the last character and compares it with that
		// last character; strings under three characters give false.
		for (int i = 0; i < length - 1; i++) {
			cnt = cnt + dataArr[i];
		}
		String tmpHex = Integer.toHexString(cnt);
		int len = tmpHex.length();
		if (len > 2) {
			tmpHex = tmpHex.substring(len - 2);
		}
		int decode = Integer.decode("0x" + tmpHex).intValue();
		cnt = 0xFF - decode;
		cnt = cnt + 1;
		encLRC = (char) ((char) cnt & 0x00FF);
		if (CrCStr.charAt(0) == encLRC) {
			return true;
		}
		return false;
	}

	/**
	 * 异或校验 生成校验码
	 */
	public static char encXORInt(byte[] bleOutEnc) {
		char encLRC = 0x00;
		// XORs every byte read as unsigned, so the result stays within 0..255; an empty array
		// gives 0.
		for (byte ppp : bleOutEnc) {
			encLRC = (char) (encLRC ^ byte2char(ppp));
		}
		return encLRC;
	}

	/**
	 * 验证异或校验码
	 */
	public static boolean checkOutStr_XOR(String encryptStr) {
		int length = encryptStr.length();
		if (length < 3) {
			return false;
		}
		String unencryptedStr = encryptStr.substring(0, length - 1);
		String CrCStr = encryptStr.substring(length - 1, length);
		char[] dataArr = unencryptedStr.toCharArray();
		char encLRC = 0x00;
		for (int i = 0; i < length - 2; i++) {
			encLRC = (char) (encLRC ^ dataArr[i]);
		}
		if (CrCStr.charAt(0) == encLRC) {
			return true;
		}
		return false;
	}

	// 数字包含
	public static boolean checkNum(String str) {
		// Tests each character on its own against a non-digit class, so any non-digit returns
		// false; an empty string returns true.
		Pattern p = Pattern.compile("[^0-9]");
		char[] bb = str.toCharArray();
		for (char d : bb) {
			Matcher m = p.matcher(d + "");
			if (m.find()) {
				return false;
			}
		}
		return true;

	}

	// 数字包含.
	public static boolean checkNumIsMoney(String str) {
		// Like checkNum but also allows '.', with no limit on how many dots, so "1..2" passes.
		Pattern p = Pattern.compile("[^0-9.]");
		char[] bb = str.toCharArray();
		for (char d : bb) {
			Matcher m = p.matcher(d + "");
			if (m.find()) {
				return false;
			}
		}
		return true;

	}

	public static boolean checkNumOrZ(String str) {
		Pattern p = Pattern.compile("");
		char[] bb = str.toCharArray();
		for (char d : bb) {
			Matcher m = p.matcher(d + "");
			if (m.find()) {
				return false;
			}
		}
		return true;

	}

	public static boolean checkHexStr(String str) {
		Pattern p = Pattern.compile("");
		char[] bb = str.toCharArray();
		for (char d : bb) {
			Matcher m = p.matcher(d + "");
			if (m.find()) {
				return false;
			}
		}
		return true;

	}

	/**
	 * 判断有无网络
	 */
	public static boolean isConnect(Context context) {
		// Needs an active network that reports isConnected and is also in state CONNECTED; any
		// exception is logged and treated as not connected.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/**
	 * 将map中的TLV排序并转成TLV格式字符串
	 */
	public static String map2Str(Map<Integer, String> codeInfo) {
		String outStr = "";
		if (codeInfo == null) {
			return outStr;
		}
		// Keys are copied into an array and sorted ascending with an in-place exchange sort so the
		// TLV items come out in tag order; tags {0x9F02, 0x5A} put the 0x5A item first.
		Set<Integer> keySet = codeInfo.keySet();
		Integer[] keyArr = new Integer[keySet.size()];
		keySet.toArray(keyArr);
		int num = keyArr.length;
		// 从小到大排序
		for (int i = 0; i < num - 1; i++) {
			for (int j = i + 1; j < num; j++) {
				if (keyArr[i] > keyArr[j]) {
					int temp = keyArr[i];
					keyArr[i] = keyArr[j];
					keyArr[j] = temp;
				}
			}
		}
		for (int i = 0; i < num; i++) {
			int tag = keyArr[i];
			String value = codeInfo.get(keyArr[i]);
			// Each tag/value pair is packed by DCPackageOrder.packagingTLV and the pieces are
			// joined in sorted order; a null map gives an empty string.
			String map2TLV = DCPackageOrder.packagingTLV(tag, value);
			outStr = outStr + map2TLV;
		}
		return outStr;
	}

	/**
	 * 检测当前系统版本是否支持ble
	 */
	public static boolean checkBleVer() {
		try {
			// Probes for the nested BluetoothAdapter.LeScanCallback class by reflection; if it
			// cannot be loaded, the exception is printed and false is returned.
			Class<?> cl = Class
					.forName("android.bluetooth.BluetoothAdapter$LeScanCallback");
			return (cl != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 将数组倒序
	public static byte[] reverse(byte[] bytes) {
		// Builds a new reversed array and leaves the input unchanged: {1, 2, 3} gives {3, 2, 1}.
		byte[] bytesRecord = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			bytesRecord[bytes.length - (i + 1)] = bytes[i];
		}
		return bytesRecord;
	}

	public static String toHexCode(byte[] data, int index, int length) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = index; i < (index + length); i++) {
			sb.append(String.format("", data[i]).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 解析TLV数据，返回 TLVModel 列表，数据格式错误时返回 null
	 */
	public static ArrayList<TLVModel> praseTLVStr(byte[] cardDataBytes) {
		// Walks the buffer one item at a time (tag, length, value); any overrun or exception
		// returns null rather than a partial list.
		try {
			ArrayList<TLVModel> msgArrayList = new ArrayList<TLVModel>();
			int strLen = cardDataBytes.length;
			char tmpByteChar = 0x00;
			// 只在两字节标签时更新，单字节标签沿用上一次的值
			char tag2 = 0x00;
			int curIndex = 0;

			while (curIndex < strLen) {
				int tlvlen;
				tmpByteChar = byte2char(cardDataBytes[curIndex]);
				curIndex++;
				int tlen;
				// A first tag byte of 0x5F ('_'), 0x9F or 0xDF marks a two-byte tag whose second
				// byte goes to tag2; any other byte is a one-byte tag.
				if (tmpByteChar == '_' || tmpByteChar == 0x009f
						|| tmpByteChar == 0x00df) {
					tlen = 2;
					tag2 = byte2char(cardDataBytes[curIndex]);
					curIndex++;
				} else {
					tlen = 1;
				}
				// After the tag, at least the length byte must still lie inside the buffer.
				if (curIndex >= strLen) {
					showLogE(TAG, "strLen::" + strLen + ">>>curIndex::"
							+ curIndex);
					return null;
				}

				// The length uses the BER form: 0x81 means the next byte is the length, and 0x82
				// means the next two bytes read big-endian, so 82 01 04 gives 260. Any other byte
				// is the length itself. Reading past the end here throws and ends in null.
				int len = byte2char(cardDataBytes[curIndex++]);
				if (len == 0x0081) {
					len = byte2char(cardDataBytes[curIndex++]);
				} else if (len == 0x0082) {
					int len1 = byte2char(cardDataBytes[curIndex++]);
					int len2 = byte2char(cardDataBytes[curIndex++]);
					len = len1 << 8 | len2;
				}
				tlvlen = len;

				showLogD(TAG, "" + Integer.toHexString(tmpByteChar) + "" + len);
				// curIndex now points past the value; passing strLen means the declared length
				// overruns the data.
				curIndex = curIndex + len;
				if(curIndex>strLen){
					showLogE(TAG, "strLen::" + strLen + ">>>curIndex::"
							+ (curIndex - len) +">>>len::"
							+ len);
					return null;
				}
				// The value is copied back from curIndex - len and stored as upper-case hex; bytes
				// 5A 02 12 34 give tag 0x5A, tLen 1, len 2, value "1234".
				byte[] value = new byte[len];
				System.arraycopy(cardDataBytes, curIndex - len, value, 0, value.length);
				String hexStr = DCCharUtils.showResult16Str(value);
				showLogD(TAG, "" + hexStr);
				TLVModel model = new TLVModel();
				model.setTLen(tlen);
				model.setTag(tmpByteChar);
				model.setTag2(tag2);
				model.setLen(tlvlen);
				model.setValue(hexStr);
				msgArrayList.add(model);

			}
			return msgArrayList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a byte as unsigned, so -1 becomes 255.
	 */
	public static char byte2char(byte ct) {
		return (char) ((char) ct & 0x00FF);
	}

	/**
	 * 计算MAC值，结果以二进制字符串返回
	 */
	public static String getMac(String data) {
		// 1 补够8字节整数倍 的字符串
		// 末8字节不够补\0
		int tmpAdd = 8 - data.length() % 8;
		// A length already divisible by 8 gets no padding; 10 characters get 8 - 2 = 6 padding
		// characters to reach 16.
		if (tmpAdd == 8) {
			tmpAdd = 0;
		}
		String adddata = data;
		for (int i = 0; i < tmpAdd; i++) {
			adddata = adddata + '\0';
		}
		showLogD(TAG, "补足8字节整数倍后的字符串::"
				+ showResult16Str(StringToByteArray(adddata)));
		// 2 8字节一组分组处理，对8字节，每个字节异或求和，高位在前，低位在后
		int allLen = adddata.length();
		List<String> decryptBlockList = new ArrayList<String>();
		for (int i = 0; i < allLen;) {
			int before = i;
			i = i + 8;
			String block = adddata.substring(before, i);
			decryptBlockList.add(block);
		}
		// 2-2 使用异或后的结果更新8字节进行新的异或算法
		int decryptCount = decryptBlockList.size();
		byte[] CalcTmp = new byte[8];
		// CalcTmp starts as eight zero bytes and each 8-character block is XORed into it byte by
		// byte, each char narrowed to its low byte first.
		for (int ii = 0; ii < decryptCount; ii++) {
			for (int j = 0; j < 8; j++) {
				CalcTmp[j] = (byte) ((CalcTmp[j] ^ (byte) ((byte) decryptBlockList
						.get(ii).charAt(j) & 0xFF)) & 0xFF);
			}
			showLogD(TAG, "" + ii + "" + showResult16Str(CalcTmp));
		}
		String tmps = showResult16Str(CalcTmp);
		showLogD(TAG, "" + tmps);
		// 取异或结果十六进制字符串的前8字节加密
		byte bytes[] = StringToByteArray(tmps);
		System.arraycopy(bytes, 0, CalcTmp, 0, 8);
		showLogD(TAG, "" + showResult16Str(CalcTmp));
		byte[] tmpByte = DESUtils.encryptMode(
				StringToByteArray(DcConstant.MACKey), CalcTmp);
		showLogD(TAG, "" + showResult16Str(tmpByte));
		// 3 对后8字节进行异或操作
		System.arraycopy(bytes, 8, CalcTmp, 0, 8);
		showLogD(TAG, "" + showResult16Str(CalcTmp));
		for (int i = 0; i < 8; i++) {
			CalcTmp[i] = (byte) ((tmpByte[i] ^ (CalcTmp[i] & 0xFF)) & 0xFF);
		}
		showLogD(TAG, "" + showResult16Str(CalcTmp));
		// 4 对CalcTmp加密
		byte[] cryptText = DESUtils.encryptMode(
				StringToByteArray(DcConstant.MACKey), CalcTmp);
		showLogD(TAG, "对后八字节异或结果进行加密::" + showResult16Str(cryptText));
		// 5 取加密结果十六进制字符串的前8个字符
		String showResult16Str = showResult16Str(cryptText);
		// The first 8 hex characters are the first 4 bytes of the ciphertext; dealStr2BINARY then
		// turns them into 64 '0'/'1' characters, eight per character code.
		String result = showResult16Str.substring(0, 8);
		showLogD(TAG, "取加密结果前四位作为MAC值::" + result);
		result = dealStr2BINARY(result);
		return result;

	}

	/**
	 * 对传入的字符串进行二进制转换
	 */
	public static String dealStr2BINARY(String str) {
		String dealStr = "";
		StringBuffer sbf = new StringBuffer();
		int length = str.length();
		// Writes the low 8 bits of each char, most significant first, so "A" (65) gives
		// "01000001"; any higher bits of a char are dropped.
		for (int i = 0; i < length; i++) {
			char charAt = str.charAt(i);
			for (int j = 7; j >= 0; j--) {
				if ((charAt & (1 << j & 0xff)) != 0) {
					sbf.append("1");
				} else {
					sbf.append("0");
				}
			}

		}
		dealStr = sbf.toString();
		return dealStr;

	}

	/**
	 * 验证ip地址格式：四段，每段为1到3位数字
	 */
	public static boolean verifyIP(String ip) {
		if (ip == null || "".equals(ip)) {
			return false;
		}
		String[] split = ip.split("\\.");
		int length = split.length;
		if (length != 4) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			String string = split[i];
			boolean checkNum = checkNum(string);
			if (!checkNum) {
				return false;
			}
			if (string.length() > 3 || string.length() < 1) {
				return false;
			}
		}

		return true;
	}

	public static String dealMoneyStr(String money) {
		String dealStr = "";
		// Builds an amount in hundredths: the integer part is left-padded with zeros to 10 digits
		// and the fraction cut or padded to 2. "12.5" gives "000000001250" and "12" gives
		// "000000001200"; an integer part over 10 digits is not cut.
		String[] split = money.split("\\.");
		// 如果没有.，则在字符串总长度10前加零；有.，加.之后加零
		int arrayLen = split.length;
		StringBuffer sbf = new StringBuffer();
		// 无.的情况
		if (arrayLen == 1) {
			int length = money.length();
			int addZero = 10 - length;
			for (int i = 0; i < addZero; i++) {
				sbf.append("0");
			}
			sbf.append(split[0]).append("00");
			return sbf.toString();
		} else if (arrayLen == 2) {
			// 有.有两个字符串的情况
			//左
			int length = split[0].length();
			int addZero = 10 - length;
			for (int i = 0; i < addZero; i++) {
				sbf.append("0");
			}
			sbf.append(split[0]);
			//右
			String MON = "";
			int length2 = split[1].length();
			// Extra fraction digits are dropped, not rounded: "12.345" keeps "34".
			if (length2 > 2) {
				MON = split[1].substring(0, 2);
			} else if (length2 == 1) {
				MON = split[1] + "0";
			} else if (length2 == 2) {
				MON = split[1];
			}
			sbf.append(MON);
			return sbf.toString();
		}
		// Reached when the input has more than one dot, which returns the empty dealStr.
		return dealStr;
	}

}
