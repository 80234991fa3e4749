package com.b.a.fsk;

/**
 * <HR>
 * Holds the number of bits per byte.<BR>
 * 
 */
final class BitLayout {
	int bitCount = 0;

	/**
	 * input and length are ignored; bitCount is always 8.
	 */
	public BitLayout(ByteQueue input, int length) {
		this.bitCount = 8;
	}
	
}
