/*
 * Checked error thrown when capture or decoder setup fails; only the message is kept.
 */
package com.ixvitix.audio.stream;

public final class StreamInitException extends Exception {
	public StreamInitException(FskInputStream stream, String msg) {
		super(msg);
	}
}
