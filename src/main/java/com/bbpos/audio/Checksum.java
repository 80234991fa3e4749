/*
 * Computes a frame's one-byte check by XORing every byte together; an empty array gives zero.
 */
package com.bbpos.audio;

/**
 * The one-byte check that closes every frame: all bytes XORed together.
 */
final class Checksum {

	protected static byte compute(byte[] data) {
		byte sum = 0;
		for (byte b : data) {
			sum ^= b;
		}
		return sum;
	}
}
