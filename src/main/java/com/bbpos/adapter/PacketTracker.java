/*
 * Remembers the command code of the latest tracked reply, and passes the handshake reply's data to
 * the handler.
 */
package com.bbpos.adapter;

/**
 * The reader's last reply. The reply to the handshake, command 80, carries the session data that
 * connects the handler.
 */
final class PacketTracker {
	private static final byte HANDSHAKE = 80;

	private final TransactionHandler handler;
	/**
	 * Stays -1 until a reply is tracked, and returns to -1 after reset.
	 */
	private byte lastCode = -1;

	PacketTracker(TransactionHandler handler) {
		this.handler = handler;
	}

	final void reset() {
		lastCode = -1;
	}

	final byte lastCode() {
		return lastCode;
	}

	final void track(DeviceCommand reply) {
		lastCode = reply.commandCode();
		if (reply.commandCode() == HANDSHAKE) {
			handler.setSessionData(reply.data());
		}
	}
}
