/*
 * Encodes bytes as serial frames in which every bit spans 2 * samplesPerBit samples. encode checks
 * capacity, writes 16 one bits, then the fixed PREAMBLE bytes, then the payload. writeBytes turns
 * each byte into start, data, parity and stop bits. When useManchester is set, the payload is
 * first doubled by manchesterExpand, and getDataLength doubles its count to match.
 */
package com.newland.audio;

public final class ManchesterEncoder implements AudioEncoder {

	private static final Logger log = LoggerFactory
			.getLogger(ManchesterEncoder.class);

	private static final byte[] PREAMBLE = { (byte) 0xBD, (byte) 0xBD, 0, 0, 0 };

	private int sampleRate = 48000;
	private int baudRate = 4800;
	/**
	 * 48000 / (4800 * 2) = 5; writeBit emits this many sample pairs, so one bit is 10 samples.
	 */
	private int samplesPerBit = sampleRate / (baudRate * 2);

	private byte highLevel = (byte) 0xFF;
	private byte lowLevel = 0x00;
	private boolean invert = false;
	private boolean useManchester = true;

	public ManchesterEncoder(int sampleRate, int baudRate, byte highLevel,
			byte lowLevel, boolean invert, boolean useManchester) {
		this.sampleRate = sampleRate;
		this.baudRate = baudRate;
		this.samplesPerBit = sampleRate / (baudRate * 2);
		this.highLevel = highLevel;
		this.lowLevel = lowLevel;
		this.invert = invert;
		this.useManchester = useManchester;
	}

	private int getLeadInLength() {
		// The 16 lead-in ones take samplesPerBit * 32 samples, and PREAMBLE is counted unexpanded,
		// as writePreamble sends it: 160 + 800 = 960 samples at the defaults.
		return samplesPerBit * 32 + getDataLength(PREAMBLE, false);
	}

	private int writeBit(byte[] buffer, int position, int bit, boolean downPhase,
			boolean invert) {

		byte lowPart, highPart;
		// Without invert, a bit alternates level every sample, and bit 0 and bit 1 start on
		// opposite levels. With invert, a bit holds a single level throughout. downPhase swaps
		// which level each bit value uses.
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

		for (int i = 0; i < samplesPerBit; i++) {
			buffer[position++] = lowPart;
			buffer[position++] = highPart;
		}

		return position;
	}

	private int writePreamble(byte[] buffer, int position, boolean downPhase,
			boolean invert) {
		for (int i = 0; i < 16; i++) {
			position = writeBit(buffer, position, 1, downPhase, invert);
		}

		return writeBytes(PREAMBLE, buffer, position, downPhase, invert, false);
	}

	private int getDataLength(byte[] data, boolean manchester) {
		// A byte is 16 bits of 2 * samplesPerBit samples, so one payload byte costs 160 samples at
		// the defaults, or 320 with Manchester doubling.
		return (manchester ? data.length * 2 : data.length) * 16 * 2 * samplesPerBit;
	}

	// per byte: start bit, 8 data bits LSB first, parity bit, 6 stop bits
	private int writeBytes(byte[] rawData, byte[] buffer, int position,
			boolean downPhase, boolean invert, boolean useManchester) {

		byte[] data;
		if (useManchester) {
			data = manchesterExpand(rawData);
		} else {
			data = rawData;
		}

		for (int i = 0; i < data.length; i++) {
			position = writeBit(buffer, position, 0, downPhase, invert);
			int parity = 0;
			int x = 1;
			for (int j = 0; j < 8; j++) {
				int k = x & (int) data[i];
				if (k != 0) {
					parity++;
				}
				int bit = (k == 0 ? 0 : 1);
				position = writeBit(buffer, position, bit, downPhase, invert);
				x <<= 1;
			}
			// The parity bit is 1 when the data byte has an odd number of ones, so data plus
			// parity always carry an even count.
			boolean evenParity = (parity % 2) == 0;
			position = writeBit(buffer, position, (evenParity ? 0 : 1),
					downPhase, invert);
			for (int j = 0; j < 6; j++) {
				position = writeBit(buffer, position, 1, downPhase, invert);
			}
		}

		return position;
	}

	// each data bit becomes two bits: 1 -> 10, 0 -> 01
	private byte[] manchesterExpand(byte[] raw) {
		byte[] data = new byte[raw.length * 2];
		for (int i = 0; i < raw.length; i++) {
			int value = 0;
			// The high nibble fills the first output byte and the low nibble the second; for
			// example, 0xA5 gives 0x99 then 0x66.
			value |= ((raw[i] & 128) != 0 ? 128 : 64);
			value |= ((raw[i] & 64) != 0 ? 32 : 16);
			value |= ((raw[i] & 32) != 0 ? 8 : 4);
			value |= ((raw[i] & 16) != 0 ? 2 : 1);
			int pos = i * 2;
			data[pos] = (byte) (value & 0xff);

			value = 0;
			value |= ((raw[i] & 8) != 0 ? 128 : 64);
			value |= ((raw[i] & 4) != 0 ? 32 : 16);
			value |= ((raw[i] & 2) != 0 ? 8 : 4);
			value |= ((raw[i] & 1) != 0 ? 2 : 1);
			data[pos + 1] = (byte) (value & 0xff);
		}

		// The hex dump of the expanded bytes is built only when logging is enabled.
		if(log.isEnabled()){
			String value = "Manchester Data:\n";
			for (int i = 0; i < data.length; i++) {
				value += String.format("%02X", data[i]);
			}
			
			log.debug(value);
		}

		return data;
	}

	@Override
	public int getEncodedLength(final byte[] data) {
		int length = getLeadInLength();
		length += getDataLength(data, useManchester);
		return length;
	}

	@Override
	public int encode(byte[] data, byte[] ioBuffer, int offset,
			boolean downPhase) {
		// A short buffer is left untouched and offset is returned unchanged.
		if (ioBuffer.length - offset < getEncodedLength(data)) {
			log.error("Audiobuffer is not enough, need more bytes = "
					+ (getEncodedLength(data) - ioBuffer.length + offset));
			return offset;
		}
		int position = offset;
		position = writePreamble(ioBuffer, position, downPhase, invert);
		position = writeBytes(data, ioBuffer, position, downPhase, invert,
				useManchester);

		return position;
	}

}
