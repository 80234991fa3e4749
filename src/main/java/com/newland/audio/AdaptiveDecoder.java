/*
 * Decodes frames from audio samples by finding a preamble of at least 20 regular half-cycles in
 * one width band, followed by a wider run, and then turning the runs after it into bits.
 * newSegment converts the preamble's average half-cycle into the limits that decodeWithMode checks
 * each later run against. A pass decodes up to three frames. unpackFrame adds the bytes of each
 * frame that passes its checks to one shared result. decodeFrame runs one pass with zero as the
 * crossing level; when that result's status is nonzero, it runs a second pass using a quarter of
 * the opposite peak.
 */
package com.newland.audio;

import com.newland.audio.codec.impl.param.DecodeResult;

final class AdaptiveDecoder extends PulseDecoder {

    /**
     * This is the level a sample must reach to end a run. It is 0 unless offset is 1; then it is a
     * quarter of the peak with its sign reversed, so a positive run peaking at 8000 ends only at
     * -2000 or below.
     */
    private static int scaleThreshold(short pulse, int offset) {
        if (offset == 1) {
            return -pulse / 4;
        }
        return 0;
    }

    /**
     * Take w = totalWidth / cycleCount, the average half-cycle. Then center is 2w, centerInt is w
     * rounded, minHalf is ceil(1.5w), maxDouble is ceil(2.6w), minRun is floor(0.7w) and maxRun is
     * floor(1.4w). For 200 samples over 20 half-cycles these are 20.0, 10, 15, 26, 7 and 14.
     * findSegment calls this only with a cycleCount of 20 or more.
     */
    private static DecodeSegment newSegment(int pos, int totalWidth, int cycleCount, int mode) {
        DecodeSegment segment = new DecodeSegment();
        segment.mode = mode;
        segment.startIndex = pos;
        segment.center = (float) ((double) totalWidth * 2.0 / (double) cycleCount);
        segment.centerInt = (int) Math.round((double) totalWidth * 1.0 / (double) cycleCount);
        segment.minHalf = (int) Math.ceil((double) totalWidth * 2.0 * 0.75 / (double) cycleCount);
        segment.maxDouble = (int) Math.ceil((double) totalWidth * 2.0 * 1.3 / (double) cycleCount);
        segment.minRun = (int) Math.floor((double) totalWidth * 0.7 / (double) cycleCount);
        segment.maxRun = (int) Math.floor((double) totalWidth * 1.4 / (double) cycleCount);
        return segment;
    }

    /**
     * Returns null if no preamble in band mode ends before end. Any irregular run abandons the
     * current candidate, and the outer loop resumes one sample past where it failed.
     */
    private static DecodeSegment findSegment(short[] data, int offset, int end, int widthOffset, int mode) {
        for (; offset < end; offset++) {
            if (data[offset] > HIGH_THRESHOLD || data[offset] < LOW_THRESHOLD) {
                short lastSample = data[offset];
                int runWidth = 0;
                int positiveThreshold = 0;
                int pulseCount = 0;
                int negativeThreshold = 0;
                int totalWidth = 0;
                for (; offset < end; offset++) {
                    if (lastSample != 0) {
                        if (lastSample > 0) {
                            if (data[offset] <= scaleThreshold(lastSample, widthOffset)) {
                                // A half-cycle counts when it fits the band, its peak clears
                                // HIGH_THRESHOLD and its peak exceeds half the previous positive
                                // peak, so amplitude may not drop by half from one pulse to the
                                // next.
                                boolean validPulse = runWidth >= WIDTH_RANGES[mode][0]
                                        && runWidth <= WIDTH_RANGES[mode][1]
                                        && lastSample > HIGH_THRESHOLD
                                        && lastSample > positiveThreshold;
                                if (validPulse) {
                                    pulseCount++;
                                    totalWidth += runWidth;
                                    positiveThreshold = lastSample / 2;
                                    // More than 240 pulses without an end marker abandons the
                                    // candidate.
                                    if (pulseCount > 240) {
                                        break;
                                    }
                                    lastSample = data[offset];
                                    runWidth = 1;
                                    continue;
                                }
                                // a long pulse after enough regular ones marks the start of the data
                                boolean validEnd = runWidth > WIDTH_RANGES[mode][1]
                                        && pulseCount >= 20
                                        && lastSample > HIGH_THRESHOLD;
                                if (!validEnd) {
                                    break;
                                }
                                // startIndex is the middle of the wide run, so decodeWithMode
                                // measures the run's second half as its first run.
                                return newSegment(offset - (runWidth >> 1), totalWidth, pulseCount, mode);
                            }
                            if (lastSample < data[offset]) {
                                lastSample = data[offset];
                            }
                        } else {
                            if (data[offset] >= scaleThreshold(lastSample, widthOffset)) {
                                boolean validPulse = runWidth >= WIDTH_RANGES[mode][0]
                                        && runWidth <= WIDTH_RANGES[mode][1]
                                        && lastSample < LOW_THRESHOLD
                                        && lastSample < negativeThreshold;
                                if (validPulse) {
                                    pulseCount++;
                                    totalWidth += runWidth;
                                    negativeThreshold = lastSample / 2;
                                    if (pulseCount > 240) {
                                        break;
                                    }
                                    lastSample = data[offset];
                                    runWidth = 1;
                                    continue;
                                }
                                boolean validEnd = runWidth > WIDTH_RANGES[mode][1]
                                        && pulseCount >= 20
                                        && lastSample < LOW_THRESHOLD;
                                if (!validEnd) {
                                    break;
                                }
                                return newSegment(offset - (runWidth >> 1), totalWidth, pulseCount, mode);
                            }
                            if (lastSample > data[offset]) {
                                lastSample = data[offset];
                            }
                        }
                    } else {
                        // When a crossing lands exactly on zero, the following zeros are skipped
                        // uncounted until a sign appears.
                        if (data[offset] == 0) {
                            continue;
                        }
                        lastSample = data[offset];
                    }
                    runWidth++;
                }
            }
        }
        return null;
    }

    public static DecodeResult decodeFrame(short[] data, int end) {
        DecodeResult result = decodeWithMode(data, end, 0);
        if (result == null || result.status != 0) {
            result = decodeWithMode(data, end, 1);
        }
        return result;
    }

    /**
     * expectedMode starts at band 0 and takes the band of each found segment, so after a band-2
     * preamble, later searches use band 2 directly.
     */
    private static DecodeResult decodeWithMode(short[] data, int end, int versionOffset) {
        DecodeResult result = new DecodeResult(0);
        int searchStart = 0;
        int expectedMode = 0;
        int frameCount = 0;

        while (true) {
            DecodeSegment segment = findSegment(data, searchStart, end, versionOffset, expectedMode);
            // Band 2 is tried only while the search is still in band 0 and result.status is
            // nonzero.
            if (segment == null && result.status != 0 && expectedMode == 0) {
                segment = findSegment(data, searchStart, end, versionOffset, 2);
            }
            if (segment == null) {
                return result;
            }
            expectedMode = segment.mode;
            searchStart = segment.startIndex;

            float center = segment.center;
            int centerInt = segment.centerInt;
            int minRun = segment.minRun;
            int maxRun = segment.maxRun;
            int minHalf = segment.minHalf;
            int maxDouble = segment.maxDouble;
            byte[] bits = new byte[1600 * 2];
            short lastSample = data[searchStart];
            // bitType 1 means the next run is the second half of a cell; 2 means the next run may
            // be either a half or a whole cell.
            int bitType = 1;
            int runWidth = 0;
            // The first run's peak check is waived, since only the part of that run after its
            // middle is scanned.
            boolean atFrameStart = true;
            int bitIndex = 0;

            done:
            while (searchStart < end) {
                if (lastSample == 0) {
                    if (data[searchStart] != 0) {
                        lastSample = data[searchStart];
                        runWidth++;
                    }
                    searchStart++;
                    continue;
                }
                int newBitType;
                if (lastSample > 0) {
                    if (data[searchStart] > scaleThreshold(lastSample, versionOffset)) {
                        if (lastSample < data[searchStart]) {
                            lastSample = data[searchStart];
                        }
                        runWidth++;
                        searchStart++;
                        continue;
                    }
                    // Every run must lie between minRun and maxDouble, which is 7 to 26 samples
                    // for w = 10. Any failure ends this frame, not the whole pass.
                    boolean validPulse = runWidth >= minRun
                            && runWidth <= maxDouble
                            && (lastSample >= HIGH_THRESHOLD || atFrameStart);
                    if (!validPulse) {
                        break done;
                    }
                    // The bit comes from the polarity of the run just ended: 2 after a positive
                    // run and 1 after a negative one, later written as 1 and 0 respectively.
                    newBitType = 2;
                } else {
                    if (data[searchStart] < scaleThreshold(lastSample, versionOffset)) {
                        if (lastSample > data[searchStart]) {
                            lastSample = data[searchStart];
                        }
                        runWidth++;
                        searchStart++;
                        continue;
                    }
                    boolean validPulse = runWidth >= minRun
                            && runWidth <= maxDouble
                            && (lastSample <= LOW_THRESHOLD || atFrameStart);
                    if (!validPulse) {
                        break done;
                    }
                    newBitType = 1;
                }

                if (bitType == 1) {
                    // A second half may be up to maxRun + 1 wide, which is 15 samples for w = 10.
                    boolean validRun = runWidth >= minRun && runWidth <= maxRun + 1;
                    if (!validRun) {
                        break done;
                    }
                    if (newBitType == 1) {
                        bits[bitIndex++] = 0;
                    } else {
                        bits[bitIndex++] = 1;
                    }
                    if (bitIndex >= 1600 * 2) {
                        break done;
                    }
                    bitType = 2;
                } else if (bitType == 2) {
                    // a half-width run is the first half of a bit cell, a full-width run carries a bit
                    boolean nearCenter = Math.abs(runWidth - centerInt) < Math.abs(runWidth - center);
                    boolean validRun = runWidth >= minRun && runWidth <= maxDouble + 2;
                    if (!validRun) {
                        break done;
                    }
                    if (nearCenter) {
                        bitType = 1;
                    } else {
                        if (newBitType == 1) {
                            bits[bitIndex++] = 0;
                        } else {
                            bits[bitIndex++] = 1;
                        }
                        if (bitIndex >= 1600 * 2) {
                            break done;
                        }
                        bitType = 2;
                    }
                }
                lastSample = data[searchStart];
                runWidth = 1;
                atFrameStart = false;
                searchStart++;
            }

            // The bits gathered up to the break, even a partial frame, go to unpackFrame, which
            // rejects 32 bits or fewer.
            unpackFrame(result, bits, bitIndex, segment.mode);
            frameCount++;

            // Skipping 100 samples moves the next search past the point where this frame broke
            // off. The pass ends after three frames, within 1000 samples of end, or once the index
            // is no longer positive.
            searchStart += 100;
            if (frameCount >= 3 || searchStart <= 0 || searchStart >= end - 1000) {
                return result;
            }
        }
    }
}
