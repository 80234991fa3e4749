/*
 * Collects the frames from one decode pass in arrival order and keeps a running total of their
 * bytes. setErrorCode sets status and errorFlag together. The public fields can also be written
 * directly, and that leaves errorFlag unchanged.
 */
package com.newland.audio.codec.impl.param;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames decoded from one stretch of recorded audio, or the error that stopped the decoding
 * (status below 0: -3 a bad checksum, -4 or -5 bad bits or length). start and mode tell where
 * the pulses began and which pulse width band they used.
 */
public class DecodeResult {

    public int status;
    public int errorFlag;
    public int start;
    public int mode;
    private final List<byte[]> frames = new ArrayList<byte[]>();
    private int dataLength;

    public DecodeResult(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return status;
    }

    /** Records an error; errorFlag tells the swiper that a frame arrived damaged. */
    public void setErrorCode(int errorCode) {
        this.status = errorCode;
        // Any nonzero code, positive ones included, sets errorFlag to 1; only zero clears it.
        this.errorFlag = errorCode != 0 ? 1 : 0;
    }

    public void appendData(byte[] frame) {
        frames.add(frame);
        // The frame is stored by reference; e.g. frames of 5 and 3 bytes leave dataLength at 8. A
        // null frame throws here.
        dataLength += frame.length;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public byte[] getFrame(int index) {
        // An index at or past the end gives null instead of throwing; a negative index still
        // throws from the list.
        return index < frames.size() ? frames.get(index) : null;
    }
}
