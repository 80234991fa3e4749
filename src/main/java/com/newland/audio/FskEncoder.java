/*
 * Encodes bytes as two-tone frequency-shift-keyed 8-bit samples. encode checks capacity, writes a
 * lead-in of 128 space-tone zero bits, then writes each data bit least significant first. writeBit
 * draws every bit as a run of samples one tone period long, followed by the complement of that
 * run. The length methods count the same integer periods, so the computed size matches what is
 * written.
 */
package com.newland.audio;

public final class FskEncoder implements AudioEncoder {

	private static final Logger log = LoggerFactory.getLogger(FskEncoder.class);

	private int sampleRate = 48000;
	private int spaceFreq = 2400;
	private int markFreq = 3400;

	/**
	 * Integer division: at 48000 Hz, 2400 Hz gives 20 samples and 3400 Hz gives 14, and a zero
	 * frequency throws ArithmeticException.
	 */
	private int spacePeriod = sampleRate / spaceFreq;
	private int markPeriod = sampleRate / markFreq;

	private byte highLevel = (byte) 0xFF;
	private byte lowLevel = 0x00;
	private boolean invert = false;

	public FskEncoder(int sampleRate, int spaceFreq, int markFreq,
			byte highLevel, byte lowLevel, boolean invert) {
		this.sampleRate = sampleRate;
		this.spaceFreq = spaceFreq;
		this.markFreq = markFreq;
		this.spacePeriod = sampleRate / spaceFreq;
		this.markPeriod = sampleRate / markFreq;
		this.highLevel = highLevel;
		this.lowLevel = lowLevel;
		this.invert = invert;
	}

	private int getLeadInLength() {
		// Matches writePreamble: 128 zero bits of two space periods each, 20 * 2 * 128 = 5120
		// samples at the defaults.
		return sampleRate / spaceFreq * 2 * 128;
	}

	private int writeBit(byte[] buffer, int position, int bit,
			boolean downPhase, boolean invert) {
		byte lowPart, highPart;
		// Without invert, levels alternate every sample, with the order swapped in the bit's
		// second half. With invert, each half holds one level: high then low when downPhase is
		// set, low then high otherwise.
		if (downPhase) {
			if (invert) {
				lowPart = highPart = highLevel;
			} else {
				lowPart = highLevel;
				highPart = lowLevel;
			}
		} else {
			if (invert) {
				lowPart = highPart = lowLevel;
			} else {
				lowPart = lowLevel;
				highPart = highLevel;
			}
		}

		// each half period steps the counter by two, writing a sample pair per step
		if (bit == 0) {
			for (int i = 0; i < spacePeriod; i += 2) {
				buffer[position++] = lowPart;
				buffer[position++] = highPart;
			}

			for (int i = 0; i < spacePeriod; i += 2) {
				// Second-half samples are the complements of the first half, so a space bit writes
				// 20 samples and then their 20 opposites.
				buffer[position++] = lowPart == highLevel ? lowLevel
						: highLevel;
				buffer[position++] = highPart == highLevel ? lowLevel
						: highLevel;
			}
		} else {
			for (int i = 0; i < markPeriod; i += 2) {
				buffer[position++] = lowPart;
				buffer[position++] = highPart;
			}

			for (int i = 0; i < markPeriod; i += 2) {
				buffer[position++] = lowPart == highLevel ? lowLevel
						: highLevel;
				buffer[position++] = highPart == highLevel ? lowLevel
						: highLevel;
			}
		}

		return position;
	}

	private int writePreamble(byte[] buffer, int position, boolean downPhase,
			boolean invert) {
		for (int i = 0; i < 128; i++) {
			position = writeBit(buffer, position, 0, downPhase, invert);
		}

		return position;
	}

	private int writeBytes(byte[] data, byte[] buffer, int position,
			boolean downPhase, boolean invert) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			for (int j = 0; j < 8; j++) {
				byte x = (byte) ((data[i] >> j) & 0x01);
				position = writeBit(buffer, position, x == 0 ? 0 : 1,
						downPhase, invert);
			}
		}

		return position;
	}

	private int getDataLength(byte[] data) {
		int length = 0;
		int zero = 0;
		int one = 0;
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			for (int j = 0; j < 8; j++) {
				byte x = (byte) ((data[i] >> j) & 0x01);
				if(x == 0)zero++;
				else one++;
			}
		}
		
		// Each bit takes two periods, so 0x01 at the defaults is (7 * 20 + 1 * 14) * 2 = 308
		// samples.
		zero *= sampleRate / spaceFreq;
		one *= sampleRate / markFreq;

		length = (zero + one) * 2;

		return length;
	}

	@Override
	public int getEncodedLength(final byte[] data) {
		int length = getDataLength(data);
		length += getLeadInLength();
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
		// the space-tone preamble comes first, followed by the data
		int position = writePreamble(ioBuffer, offset, downPhase, invert);
		position = writeBytes(data, ioBuffer, position, downPhase, invert);
		return position;
	}

}
