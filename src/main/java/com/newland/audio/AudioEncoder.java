/*
 * Encoders size their output with getEncodedLength, then write samples through encode.
 */
package com.newland.audio;

public interface AudioEncoder {
    public int getEncodedLength(final byte[] data);
    public int encode(final byte[] data, final byte[] ioBuffer, final int offset, final boolean downPhase);
}
