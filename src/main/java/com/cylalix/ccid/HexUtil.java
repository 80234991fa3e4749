/*
 * Converts between byte arrays and hex strings, which are used for logging and for comparing raw
 * frames as text.
 */
package com.cylalix.ccid;

public class HexUtil {

	public static String libVersion = "2.0";
	public static String fullVersion = "2.0R1018";

	private static boolean verbose = true;

	private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

	/**
	 * Returns null for a null or empty array or a length of 0 or less; otherwise writes two
	 * lowercase digits per byte, so {0x0A, 0xFF} gives "0aff".
	 */
	public static String bytesToHexString(byte[] bytes, int length) {

		StringBuilder result = new StringBuilder("");

		if ((bytes == null) || (bytes.length <= 0) || length <= 0) {
			return null;
		}
		String hex;
		for (int i = 0; i < length; i++) {
			hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() < 2) {
				result.append(0);
			}
			result.append(hex);
		}
		return result.toString();
	}

	private static int hexNibble(char c) {
		if (c < 'a') {
			if (c < 'A') {
				return (c - '0') & 0x0F;
			} else {
				return (c - 'A' + 10) & 0x0F;
			}
		} else {
			return (c - 'a' + 10) & 0x0F;
		}
	}

	/**
	 * Reads two characters per byte, accepting either case without checking them; an odd-length
	 * string drops its last character.
	 */
	public static byte[] hexToBytes(String hex) {

		byte[] result = new byte[hex.length() / 2];
		int pos = 0;
		for (int i = 0; i < result.length; i++) {
			char c1 = hex.charAt(pos++);
			char c2 = hex.charAt(pos++);
			result[i] = (byte) ((hexNibble(c1) << 4) | hexNibble(c2));
		}
		return result;
	}

}
