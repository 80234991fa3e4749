/*
 * Thrown by read() after cancel(); code that catches timeouts catches this too.
 */
package com.ixvitix.audio.stream;

public final class StreamStopException extends StreamTimeoutException {
	public StreamStopException(FskInputStream stream, String msg) {
		super(stream,msg);
	}
}
