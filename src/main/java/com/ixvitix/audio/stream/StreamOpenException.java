/*
 * Checked error thrown when audio playback cannot be opened; only the message is stored.
 */
package com.ixvitix.audio.stream;

public final class StreamOpenException extends Exception {
	public StreamOpenException(FskOutputStream stream, String msg) {
		super(msg);
	}
}
