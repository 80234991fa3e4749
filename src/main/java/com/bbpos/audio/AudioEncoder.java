/*
 * Encodes a message as a playable sample buffer in one pass over the leading zeros, the message
 * bits and the trailing zeros, writing each bit's samples directly.
 */
package com.bbpos.audio;

/**
 * Turns a message into 16-bit little-endian mono samples at 44100 Hz in F2F code, the code the
 * tone decoder reads back: the level flips at every bit boundary, and once more half-way through a
 * one bit. Each byte goes most significant bit first, with a run of zero bits before and after.
 */
public final class AudioEncoder {

	public static byte[] encode(byte[] data, double bitRate, boolean startHigh, int leadingZeros,
			int trailingZeros, double level) {
		double samplesPerBit = 44100.0 / bitRate;
		int bits = leadingZeros + data.length * 8 + trailingZeros;
		// At 2205 bits a second each bit takes 20 samples: one byte with 10 zero bits on either
		// side is 28 bits, which is 560 samples or 1120 bytes. Fractional rates round bit edges
		// down, so bit lengths can differ by one sample.
		int total = (int) Math.ceil(bits * samplesPerBit);
		byte[] pcm = new byte[total * 2];
		// Level 0.9 gives a peak of 29490; the low level is its exact negative.
		short amplitude = (short) (Short.MAX_VALUE * level);
		boolean high = startHigh;
		for (int bit = 0; bit < bits; bit++) {
			int index = bit - leadingZeros;
			boolean one = index >= 0 && index < data.length * 8 && ((data[index / 8] >> (7 - index % 8)) & 1) == 1;
			int start = (int) (bit * samplesPerBit);
			int middle = (int) ((bit + 0.5) * samplesPerBit);
			int end = Math.min(total, (int) ((bit + 1) * samplesPerBit));
			high = !high;
			for (int s = start; s < end; s++) {
				// This extra mid-bit flip is what marks a one.
				if (one && s == middle) {
					high = !high;
				}
				short value = high ? amplitude : (short) -amplitude;
				// Low byte first, then high byte.
				pcm[s * 2] = (byte) value;
				pcm[s * 2 + 1] = (byte) (value >> 8);
			}
		}
		return pcm;
	}
}
