/*
 * IOException read() throws when no data arrives within the timeout.
 */
package com.ixvitix.audio.stream;

import java.io.IOException;

public class StreamTimeoutException extends IOException {
	public StreamTimeoutException(FskInputStream stream, String msg) {
		super(msg);
	}
}
