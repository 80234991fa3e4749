/*
 * Carries a command code and a status, and builds their fixed four-byte frame on request.
 */
package com.bbpos.adapter;

/**
 * A short frame of the audio jack reader: F1, the command code it concerns, a status and a check
 * byte. Negative statuses are the reader's notices: -16 awaiting an acknowledgement, -15 command
 * not available, -14 resend, -13 timeout, -11 and -10 battery low and critically low.
 */
final class DeviceEvent extends Packet {

	DeviceEvent(byte code, byte status) {
		super(code, status);
	}

	final byte commandCode() {
		return getCommand();
	}

	final byte status() {
		return getSubCommand();
	}

	@Override
	protected final Packet copy() {
		return new DeviceEvent(getCommand(), getSubCommand());
	}

	@Override
	protected final byte[] toBytes() {
		byte[] frame = {(byte) 0xF1, getCommand(), getSubCommand(), 0};
		// Example: code 20 with status F0 (-16) gives F1 20 F0 21, the last byte being the XOR of
		// the first three.
		frame[3] = HexUtil.calculateCrc(new byte[] {frame[0], frame[1], frame[2]});
		return frame;
	}
}
