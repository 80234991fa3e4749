/*
 * Static helpers that build one string from a whole byte array, or from the slice starting at
 * index for length bytes, appending one upper-cased formatted piece per byte.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

public class StringUtil {
	public static String toHexCode(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("", b).toUpperCase());
		}
		return sb.toString();
	}

	public static String toHexCode(byte[] data, int index, int length) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		// index + length must not pass data.length, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = index; i < (index + length); i++) {
			sb.append(String.format("", data[i]).toUpperCase());
		}
		return sb.toString();
	}

}
