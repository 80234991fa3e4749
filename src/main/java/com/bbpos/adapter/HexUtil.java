/*
 * Converts between hex text and bytes, and computes the XOR check byte that frames end with.
 */
package com.bbpos.adapter;

/**
 * Hex text and the check byte of the reader's audio frames.
 */
final class HexUtil {

	/**
	 * The handler the frames belong to.
	 */
	protected static TransactionHandler handler;

	protected static byte[] toBytes(String hex) {
		// An odd trailing digit is ignored: 0A1 gives one byte.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	protected static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF prints negative bytes as two uppercase digits: -1 gives FF.
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * All bytes XORed together.
	 */
	protected static byte calculateCrc(byte[] data) {
		// Empty input gives 0; the bytes 01 02 03 give 00.
		byte crc = 0;
		for (byte b : data) {
			crc ^= b;
		}
		return crc;
	}
}
