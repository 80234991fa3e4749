/*
 * Pipe input end, connected at construction to the given PipedOutputStreamImpl; adds nothing else.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedInputStream;

public final class PipedInputStreamImpl extends PipedInputStream {

	public PipedInputStreamImpl(PipedOutputStreamImpl audioOutput) throws IOException {
		super(audioOutput);
	}
}
