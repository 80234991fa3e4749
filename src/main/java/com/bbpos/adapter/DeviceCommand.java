/*
 * Builds the full frame for a command and its data, and copies itself with a cloned data array.
 */
package com.bbpos.adapter;

import java.io.ByteArrayOutputStream;

/**
 * A command frame of the audio jack reader, and the replies in the same form: command code,
 * status or sub-command, two length bytes, the data and a check byte.
 */
final class DeviceCommand extends Packet {
	private final byte[] data;

	DeviceCommand(byte code, byte[] data) {
		this(code, (byte) 0, data);
	}

	DeviceCommand(byte code, byte status, byte[] data) {
		super(code, status);
		// Null data is stored as an empty array, so toBytes writes a zero length.
		this.data = data == null ? new byte[0] : data;
	}

	final byte commandCode() {
		return getCommand();
	}

	final byte status() {
		return getSubCommand();
	}

	final byte[] data() {
		return data;
	}

	@Override
	protected final Packet copy() {
		return new DeviceCommand(getCommand(), getSubCommand(), data.clone());
	}

	@Override
	protected final byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(getCommand());
		out.write(getSubCommand());
		// The length is big-endian; write keeps only the low byte of each int.
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
		// Example: code 10, status 00 and data AB give 10 00 00 01 AB, then check byte BA.
		out.write(HexUtil.calculateCrc(out.toByteArray()));
		return out.toByteArray();
	}
}
