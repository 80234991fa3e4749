/*
 * Formats byte arrays as lowercase hex for logging, two digits per byte.
 */
package com.cylalix.ble.util;

/**
 * 字节数组与ASCII格式十六进制字符串转换工具类.
 */
public class HexCodec {

	private static String hex = "a";

	/**
	 * 字符数组转换为十六进制字符串.
	 * 
	 * @param arg
	 *            待转换的字节数组
	 * @return ascii格式十六进制字符串
	 */
	public static String bytesToHexString(byte[] arg) {
		// Null gives an empty string. After masking with 0xff, 0x0A becomes "0a" and (byte) 0xFF
		// becomes "ff".
		if (arg==null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (byte s : arg) {
			if ((s & 0xff) < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(s & 0xff));
		}
		return sb.toString();
	}

	public static String bytesToHexString(byte[] bytes, int len) {
		StringBuilder sb = new StringBuilder("");
		// Unlike the one-argument form, this returns null for a null or empty array or a
		// non-positive len. It reads only the first len bytes and throws if len exceeds the array.
		if(bytes == null || bytes.length<=0 || len <=0)
			return null;
		for(int i = 0;i < len;i++){
			String temp = Integer.toHexString(0xFF&bytes[i]);
			if(temp.length() < 2){
				sb.append(0);
			}
			sb.append(temp);
		}
		return sb.toString();
	}
}
