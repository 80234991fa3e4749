package com.b.a.util;

/**
 * Class to return the results of decoding
 */
public class DecodeResult {
    /**
     * Decoder that produced this result.
     */
    final FskDecoder decoder;
    public byte[] payload;
    public int resultCode;

    public DecodeResult(FskDecoder decoder) {
        this.decoder = decoder;
    }
}
