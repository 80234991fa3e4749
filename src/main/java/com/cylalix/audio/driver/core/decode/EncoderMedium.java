/*
 * Maps a segment's length to a run of signed bits with unitLength 6: 4 to 8 frames give one bit, 9
 * to 15 two, and 16 to 20 three. Each bit is +1 while recording and -1 otherwise, and the count is
 * stored in sampleRate.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.RecordState;
import java.util.LinkedList;

public class EncoderMedium extends DecodeThread {
    public EncoderMedium(LinkedList<Short> cache, DecodeManager callback) {
        super(cache, callback);
        unitLength = 6;
    }

    @Override
    protected int encodeSegment(RecordState segment) {
        int sample = 0;
        int len = segment.frameCount - segment.bufferSize;
        if (len < 4) {
            appendBit(0);
            // too short: the segment's stored value is left as it was
            return 0;
        } else if (len <= 8) {
            appendBit(segment.recording ? 1 : -1);
            sample = 1;
        } else if (len <= 15) {
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            sample = 2;
        } else if (len <= 20) {
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            sample = 3;
        } else {
            // Over 20 frames gives a 0 bit and value 0, and unlike the under-4 case that 0 is
            // written to the segment.
            appendBit(0);
        }
        segment.sampleRate = sample;
        return sample;
    }
}
