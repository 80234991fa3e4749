/*
 * Static helpers that convert between byte arrays and hex, binary, short, int and text forms, plus
 * an array grower, an XOR fold and date and time stamps. Most hex conversions end in bytesToHex
 * (bytes to upper-case hex) or hexToBytes (upper-case hex to bytes), and the many short wrappers
 * just forward to these. Byte order differs between methods: shortToBytes and intToBytes put the
 * low byte first, bytesToShort reads big-endian and bytesToShortReversed reads little-endian.
 */
package com.b.a.log;

import java.io.UnsupportedEncodingException;

public class ByteUtils2 {

	/**
	 * Returns bytes itself when there is room for length bytes at pos, so callers must keep the
	 * returned array. Otherwise it allocates pos + length + increment bytes and copies the old
	 * content first. For example, a 4-byte array with pos 3, length 3 and increment 10 gives a new
	 * 16-byte array.
	 */
	public static byte[] writeBytesAt(byte[] bytes, int pos, byte[] srcbytes, int start, int length, int increment) {

		byte[] array = bytes;
		if (array.length < pos + length) {
			array = new byte[pos + length + increment];
			System.arraycopy(bytes, 0, array, 0, bytes.length);
		}
		System.arraycopy(srcbytes, start, array, pos, length);
		return array;
	}

	public static byte[] hexToBytes(String hexStr) {
		// An odd trailing character is dropped by the integer division. Only upper-case digits are
		// found by indexOf, so callers must upper-case first, as hexStringToBytes does.
		byte[] bytes = new byte[hexStr.length() / 2];
		char[] hexChars = hexStr.toCharArray();
		for (int i = 0; i < bytes.length; i++) {
			int position = i * 2;
			// The first digit fills the upper nibble and the second the lower one, so "3F" gives 3
			// << 4 | 15 = 0x3F.
			bytes[i] = (byte) (("0123456789ABCDEF".indexOf(hexChars[position]) << 4) | "0123456789ABCDEF".indexOf(hexChars[position + 1]));
		}
		return bytes;
	}

	public static byte[] shortToBytes(short x) {
		byte[] bytes = new byte[2];
		for (int i = 0; i < 2; i++ ) {
			// The shift i << 3 is 0 and then 8 bits, so 0x1234 gives {0x34, 0x12}.
			bytes[i] = (byte) (x >>> (i << 3)); // byte[0] low byte
		}
		return bytes;
	}

	public static String byte2hex(byte[] bytes) {
		return bytesToHex(bytes, 0, bytes.length);
	}

	public static short bytesToShort(byte[] bytes, int offset) {
		short n = 0;
		for (int i = offset; i < offset + 2; i++ ) {
			// This reads big-endian, so bytes[offset] ends up as the high byte and {0x12, 0x34}
			// gives 0x1234. Masking with 0xff keeps a negative byte's sign extension out of the
			// upper bits.
			n = (short) (n << 8);
			n = (short) (n | bytes[i] & 0xff);
		}
		return n;
	}

	public static short bytesToShortReversed(byte[] bytes, int offset) {
		short n = 0;
		// The loop walks from offset + 1 down to offset, so bytes[offset] becomes the low byte and
		// {0x34, 0x12} gives 0x1234. This is the inverse of shortToBytes.
		for (int i = offset + 1; i > offset - 1; i-- ) {
			n = (short) (n << 8);
			n = (short) (n | bytes[i] & 0xff);
		}
		return n;
	}

	public static String bytesToGbkString(byte[] bytes, int offset, int length) throws UnsupportedEncodingException {
		byte[] buffer = new byte[length];
		System.arraycopy(bytes, offset, buffer, 0, length);

		return new String(buffer, "GBK");
	}

	public static byte[] intToBytes(int x) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
			bytes[i] = (byte) (x >>> (i << 3)); // byte[0] low byte
		}
		return bytes;
	}

	public static String bytesToHex(byte[] bytes, int offset, int length) {
		// A range that runs past the end gives null instead of an exception.
		if (bytes == null || offset + length > bytes.length) {
			return null;
		}

		String strbuf = "";
		String strTemp = "";
		int nEnd = offset + length;
		for (int i = offset; i < nEnd; i++) {
			strTemp = Integer.toHexString(bytes[i] & 0xFF);

			// Single-digit values are padded so each byte is exactly two characters, and 0x0A
			// becomes "0A" after upper-casing.
			strbuf = strbuf + ((strTemp.length() == 1) ? "0" + strTemp : strTemp);
		}
		return strbuf.toUpperCase();
	}

	public static String toHexString(byte[] bytes, int offset, int length) {
		return bytesToHex(bytes, offset, length);
	}

	public static String toHexString(byte[] bytes) {
		return bytes == null ? null : bytesToHex(bytes, 0, bytes.length);
	}

	/** one byte value as two hex digits, e.g. a TLV length */
	public static String toHexString(int value) {
		// Only the low eight bits are used, so 0x1AB yields "AB" and -1 yields "FF".
		String hex = Integer.toHexString(value & 0xFF).toUpperCase();
		return hex.length() == 1 ? "0" + hex : hex;
	}

	public static String byteToHex(byte b) {
		// The byte is sign-extended when it widens to int, but the 0xFF mask in toHexString(int)
		// undoes that, so (byte) 0x9C gives "9C".
		return toHexString(b);
	}

	public static String codeToString(byte code) {
		return toHexString(code);
	}

	public static String bytesToString(byte[] bytes, int offset, int length) {
		return bytesToHex(bytes, offset, length);
	}

	public static byte[] stringToBytes(String hexStr) {
		return hexToBytes(hexStr);
	}

	public static byte[] parseHex(String hexStr) {
		return hexStringToBytes(hexStr);
	}

	/** like hexToBytes, for upper or lower case digits */
	public static byte[] hexStringToBytes(String hexStr) {
		return hexToBytes(hexStr.toUpperCase());
	}

	public static String toAsciiString(byte[] bytes, int offset, int length) {
		try {
			// Every JVM must support US-ASCII, so the null branch is not expected to be taken.
			return new String(bytes, offset, length, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	/** the eight bits of b, most significant first */
	public static String toBinaryString(byte b) {
		// OR-ing in 0x100 forces nine digits so that leading zeros survive, and substring(1) drops
		// that marker bit. For example, 5 gives "100000101" and then "00000101".
		String bits = Integer.toBinaryString((b & 0xFF) | 0x100);
		return bits.substring(1);
	}

	public static char[] toBinaryStringPadded(byte b) {
		return toBinaryString(b).toCharArray();
	}

	public static String byteToBinaryString(byte b) {
		return toBinaryString(b);
	}

	public static int parseBinary(String bits) {
		// Characters other than 0 and 1 throw NumberFormatException.
		return Integer.parseInt(bits, 2);
	}

	/** the data XORed together in 8-byte blocks, the last one padded with zeros */
	public static byte[] toMacBlock(byte[] data) {
		byte[] block = new byte[8];
		for (int i = 0; i < data.length; i++) {
			// Input byte i is XORed into slot i mod 8, so bytes 8 and 9 of a 10-byte input fold
			// into slots 0 and 1.
			block[i % 8] ^= data[i];
		}
		return block;
	}

	public static String getCurrentDate() {
		// The result is eight digits, year then month then day, in the default time zone.
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
	}

	public static String getCurrentTime() {
		// The result is six digits on a 24-hour clock.
		return new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date());
	}
}
