/*
 * A PipedOutputStream subclass with no additions; it serves as PipedInputStreamImpl's writing end.
 */
package com.bbpos.audio;

import java.io.PipedOutputStream;

public final class PipedOutputStreamImpl extends PipedOutputStream {
}
