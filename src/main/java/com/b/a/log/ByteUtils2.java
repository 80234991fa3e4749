package com.b.a.log;

import java.io.UnsupportedEncodingException;

public class ByteUtils2 {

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
		byte[] bytes = new byte[hexStr.length() / 2];
		char[] hexChars = hexStr.toCharArray();
		for (int i = 0; i < bytes.length; i++) {
			int position = i * 2;
			bytes[i] = (byte) (("0123456789ABCDEF".indexOf(hexChars[position]) << 4) | "0123456789ABCDEF".indexOf(hexChars[position + 1]));
		}
		return bytes;
	}

	public static byte[] shortToBytes(short x) {
		byte[] bytes = new byte[2];
		for (int i = 0; i < 2; i++ ) {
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
			n = (short) (n << 8);
			n = (short) (n | bytes[i] & 0xff);
		}
		return n;
	}

	public static short bytesToShortReversed(byte[] bytes, int offset) {
		short n = 0;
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
			bytes[i] = (byte) (x >>> (i << 3)); // byte[0] low byte
		}
		return bytes;
	}

	public static String bytesToHex(byte[] bytes, int offset, int length) {
		if (bytes == null || offset + length > bytes.length) {
			return null;
		}

		String strbuf = "";
		String strTemp = "";
		int nEnd = offset + length;
		for (int i = offset; i < nEnd; i++) {
			strTemp = Integer.toHexString(bytes[i] & 0xFF);

			strbuf = strbuf + ((strTemp.length() == 1) ? "0" + strTemp : strTemp);
		}
		return strbuf.toUpperCase();
	}
}
