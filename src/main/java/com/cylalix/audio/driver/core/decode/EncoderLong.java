/*
 * Maps the length of one recorded segment to a run of one, two or three signed bits, or a single 0
 * bit, and stores the run length in the segment's sampleRate. Each bit is +1 while the segment is
 * recording and -1 otherwise, and unitLength is 12.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.DebugLog;
import com.cylalix.audio.driver.core.util.RecordState;
import java.util.LinkedList;

public class EncoderLong extends DecodeThread {

    public EncoderLong(LinkedList<Short> cache, DecodeManager callback) {
        super(cache, callback);
        unitLength = 12;
    }

    @Override
    protected int encodeSegment(RecordState segment) {
        int sample = 0;
        // Length in frames; e.g. 20 falls in the 17 to 28 band and yields two bits with value 2.
        int len = segment.frameCount - segment.bufferSize;
        DebugLog.appendLog(String.valueOf(len) + '/' + highLevel + '/' + lowLevel);
        if (len <= 16) {
            appendBit(segment.recording ? 1 : -1);
            sample = 1;
        } else if ((len < 16) || (len > 28)) {
            if ((len < 16) || (len > 40)) {
                appendBit(0);
            } else {
                appendBit(segment.recording ? 1 : -1);
                appendBit(segment.recording ? 1 : -1);
                appendBit(segment.recording ? 1 : -1);
                sample = 3;
            }
        } else {
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            sample = 2;
        }
        segment.sampleRate = sample;
        return segment.sampleRate;
    }
}
