/*
 * Decodes with unitLength 3 and overrides encode to locate a segment, turn its length into signed
 * bits and keep it as the decoded segment. Lengths are counted inclusively, so a segment with
 * frameCount 10 and bufferSize 4 has length 7 and gives two bits.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.DebugLog;
import com.cylalix.audio.driver.core.util.RecordState;
import com.cylalix.audio.driver.core.util.TimingProfiler;
import java.util.LinkedList;

public class EncoderShort extends DecodeThread {
    public EncoderShort(LinkedList<Short> cache, DecodeManager callback) {
        super(cache, callback);
        unitLength = 3;
    }

    @Override
    protected int encode() {
        TimingProfiler.markAnalyseStart();

        // If no segment is found, the result is 0 and the profiler's end mark is not taken.
        if (locateSegment() == -1) {
            setDecodeResult(0);
            return 0;
        }


        int code = encodeSegment(workingSegment);
        // Value 0 means the length exceeded 11; the working segment stays where it is and is
        // reused on the next call.
        if (code == 0) {
            setDecodeResult(0);
            return 0;
        }


        workingSegment.enabled = true;
        // Swapping the two objects keeps the new result in decodedSegment and recycles the older
        // object as the next working segment without allocating.
        RecordState tmp = decodedSegment;
        decodedSegment = workingSegment;
        workingSegment = tmp;


        // This is read after the swap, so it takes the frameCount of the segment decoded before
        // this one.
        lastFrameCount = workingSegment.frameCount;
        TimingProfiler.markAnalyseEnd();
        return 0;
    }

    @Override
    protected int encodeSegment(RecordState segment) {
        int sample = 0;
        int len = segment.frameCount - segment.bufferSize + 1;
        DebugLog.appendLog(String.valueOf(len) + '/' + highLevel + '/' + lowLevel);
        // 1 to 4 frames give one bit, 5 to 7 two, and 8 to 11 three; any longer length gives a 0
        // bit and value 0.
        if (len <= 4) {
            appendBit(segment.recording ? 1 : -1);
            sample = 1;
        } else if (len <= 7) {
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            sample = 2;
        } else if (len <= 11) {
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            appendBit(segment.recording ? 1 : -1);
            sample = 3;
        } else {
            appendBit(0);
        }
        segment.sampleRate = sample;
        return sample;
    }
}
