/*
 * IOException the socket throws when it is closed, busy, or a stream cannot open.
 */
package com.ixvitix.audio.stream;

import java.io.IOException;

public final class FskSocketException extends IOException {
	public FskSocketException(String msg) {
		super(msg);
	}
}
