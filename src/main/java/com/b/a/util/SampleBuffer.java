package com.b.a.util;

/**
 * Buffer class for sampling data
 */
public class SampleBuffer {
    /**
     * Number of valid samples in samples, set by loadSamples.
     */
    public int length;
    final FskDecoder decoder;
    public short[] samples;

    public SampleBuffer(FskDecoder decoder) {
        this.decoder = decoder;
    }
}
