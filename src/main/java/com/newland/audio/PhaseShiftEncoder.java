/*
 * Encodes bytes as patterns of fixed-length slots, each slot being one writeBit call of 2 *
 * samplesPerCycle samples. encode checks capacity, then writes a 48-slot preamble, 96 slots per
 * data byte and a 12-slot trailer, in that order. The three length methods count the same slots,
 * so the returned position lands exactly at offset plus getEncodedLength(data).
 */
package com.newland.audio;

public class PhaseShiftEncoder implements AudioEncoder {

	private static final Logger log = LoggerFactory
			.getLogger(PhaseShiftEncoder.class);

	private int sampleRate = 48000;
	private int baudRate = 4800;
	/**
	 * 48000 / (4800 * 2) = 5 sample pairs per slot, which is 10 samples.
	 */
	private int samplesPerCycle = this.sampleRate / (baudRate * 2);
	
	private byte highLevel = (byte) 0xFF;
	private byte lowLevel = 0x00;
	private boolean invert = false;

	public PhaseShiftEncoder(int sampleRate, int baudRate,
			byte highLevel, byte lowLevel, boolean invert) {
		this.sampleRate = sampleRate;
		this.baudRate = baudRate;
		this.samplesPerCycle = sampleRate / (baudRate * 2);
		this.highLevel = highLevel;
		this.lowLevel = lowLevel;
		this.invert = invert;
	}

	private int getLeadInLength() {
		// Matches writePreamble: 9 slots of 111000111, 12 silent slots and 27 alternating slots
		// make 48. 48 slots * 2 * samplesPerCycle = 96 * samplesPerCycle, 480 samples at the
		// defaults.
		return samplesPerCycle * 96;
	}

	private int writeBit(byte[] buffer, int position, int bit,
			boolean downPhase, boolean invert) {

		byte lowPart, highPart;
		// Without invert, a slot alternates level every sample and the bit sets the starting
		// level. With invert, the slot holds one level. downPhase swaps the levels used for 0 and
		// 1.
		if (downPhase) {
			if (invert) {
				lowPart = bit == 0 ? lowLevel : highLevel;
				highPart = bit == 0 ? lowLevel : highLevel;
			} else {
				lowPart = bit == 0 ? lowLevel : highLevel;
				highPart = bit == 0 ? highLevel : lowLevel;
			}
		} else {
			if (invert) {
				lowPart = bit == 0 ? highLevel : lowLevel;
				highPart = bit == 0 ? highLevel : lowLevel;
			} else {
				lowPart = bit == 0 ? highLevel : lowLevel;
				highPart = bit == 0 ? lowLevel : highLevel;
			}
		}

		for (int i = 0; i < samplesPerCycle; i++) {
			buffer[position++] = lowPart;
			buffer[position++] = highPart;
		}

		return position;
	}

	private int writePreamble(byte[] buffer, int position, boolean downPhase,
			boolean invert) {

		for (int i = 0; i < 3; i++) {
			position = writeBit(buffer, position, 1, downPhase, invert);
		}

		for (int i = 0; i < 3; i++) {
			position = writeBit(buffer, position, 0, downPhase, invert);
		}

		for (int i = 0; i < 3; i++) {
			position = writeBit(buffer, position, 1, downPhase, invert);
		}

		// silence at mid level
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < samplesPerCycle; j++) {
				// This is fixed at 0x80 whatever highLevel, lowLevel, invert or downPhase are,
				// midway between the default 0x00 and 0xFF. Each outer iteration fills exactly one
				// slot, keeping the count at 48.
				buffer[position++] = (byte) 0x80;
				buffer[position++] = (byte) 0x80;
			}
		}

		// Three ones, then alternating triplets of zeros and ones ending on ones, for 27 slots.
		for (int i = 0; i < 3; i++) {
			position = writeBit(buffer, position, 1, downPhase, invert);
		}

		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);

		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);

		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);

		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);

		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);

		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);

		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);

		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);

		return position;
	}

	// MSB first; a one is two cycles of 000111, a zero three cycles of 0011
	private int writeBytes(byte[] data, byte[] buffer, int position,
			boolean downPhase, boolean invert) {

		for (int i = 0; i < data.length; i++) {
			// Both shapes take 12 slots, 2 * 6 for a one and 3 * 4 for a zero. Every byte
			// therefore costs 96 slots (960 samples at the defaults) whatever its value, which is
			// what getDataLength assumes.
			for (int j = 7; j >= 0; j--) {
				byte x = (byte) ((data[i] >> j) & 0x01);
				if (x != 0) {
					for (int k = 0; k < 2; k++) {
						position = writeBit(buffer, position, 0, downPhase,
								invert);
						position = writeBit(buffer, position, 0, downPhase,
								invert);
						position = writeBit(buffer, position, 0, downPhase,
								invert);
						position = writeBit(buffer, position, 1, downPhase,
								invert);
						position = writeBit(buffer, position, 1, downPhase,
								invert);
						position = writeBit(buffer, position, 1, downPhase,
								invert);
					}
				} else {
					for (int k = 0; k < 3; k++) {
						position = writeBit(buffer, position, 0, downPhase,
								invert);
						position = writeBit(buffer, position, 0, downPhase,
								invert);
						position = writeBit(buffer, position, 1, downPhase,
								invert);
						position = writeBit(buffer, position, 1, downPhase,
								invert);
					}
				}
			}
		}

		return position;
	}

	private int getTrailerLength() {
		// 12 trailer slots * 2 * samplesPerCycle, which is 120 samples at the defaults.
		return samplesPerCycle * 24;
	}

	private int getDataLength(byte[] data) {
		// 8 bits * 12 slots * 2 * samplesPerCycle per byte; an empty array adds nothing, leaving
		// only the preamble and trailer.
		return data.length * 8 * 12 * 2 * samplesPerCycle;
	}

	private int writeTrailer(byte[] buffer, int position, boolean downPhase,
			boolean invert) {

		// Writes 000111000111, the same 12 slots as a one data bit.
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 0, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);
		position = writeBit(buffer, position, 1, downPhase, invert);

		return position;
	}

	@Override
	public int getEncodedLength(final byte[] data) {
		int length = getLeadInLength();
		length += getDataLength(data);
		length += getTrailerLength();
		return length;
	}

	@Override
	public int encode(byte[] data, byte[] ioBuffer, int offset,
			boolean downPhase) {
		// A short buffer is left untouched and offset is returned, so a result equal to offset
		// signals failure.
		if (ioBuffer.length - offset < getEncodedLength(data)) {
			log.error("Audiobuffer is not enough, need more bytes = "
					+ (getEncodedLength(data) - ioBuffer.length + offset));
			return offset;
		}
		int position = offset;
		// Each writer starts at the position the previous one returned, so the order preamble,
		// data, trailer is fixed.
		position = writePreamble(ioBuffer, position, downPhase, invert);
		position = writeBytes(data, ioBuffer, position, downPhase, invert);
		position = writeTrailer(ioBuffer, position, downPhase, invert);

		return position;
	}

}
