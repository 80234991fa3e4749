/*
 * Decodes frames whose bits are told apart by the width of each full cycle. findSegment lets
 * findPulseRange pick the width band. It then counts at least 20 regular half-cycles in that band
 * until a shorter one marks where the data begins, and newSegment turns their average width into
 * limits. decodeMode walks each preamble it finds and classifies every full cycle against center
 * in band 1 or 3. It unpacks each frame and keeps the error-free result with the most cycles close
 * to their expected widths.
 */
package com.newland.audio;

import com.newland.audio.codec.impl.param.DecodeResult;

final class ChannelDecoder extends PulseDecoder {

    /**
     * center is the average full cycle 2w rounded to a whole number, while centerInt comes from
     * integer division of totalWidth by cycleCount. For 210 samples over 20 half-cycles this gives
     * center 21, centerInt 10, minHalf 16, maxDouble 28, minRun 7 and maxRun 14. decodeMode reads
     * only startIndex, mode and center.
     */
    private static DecodeSegment newSegment(int position, int totalWidth, int cycleCount, int mode) {
        DecodeSegment segment = new DecodeSegment();
        segment.mode = mode;
        segment.startIndex = position;
        segment.center = (int) Math.round((double) totalWidth * 2.0 / (double) cycleCount);
        segment.centerInt = Math.round(totalWidth / cycleCount);
        segment.minHalf = (int) Math.ceil((double) totalWidth * 2.0 * 0.75 / (double) cycleCount);
        segment.maxDouble = (int) Math.ceil((double) totalWidth * 2.0 * 1.3 / (double) cycleCount);
        segment.minRun = (int) Math.floor((double) totalWidth * 0.7 / (double) cycleCount);
        segment.maxRun = (int) Math.floor((double) totalWidth * 1.4 / (double) cycleCount);
        return segment;
    }

    /**
     * hint is the band index. A negative hint asks findPulseRange for the band, and null is
     * returned when findPulseRange finds no stable run.
     */
    private static DecodeSegment findSegment(short[] data, int offset, int end, int hint, int mode) {
        if (hint < 0) {
            PulseRange range = findPulseRange(data, offset, end);
            if (range.start < 0) {
                return null;
            }
            hint = range.mode;
        }
        // The scan starts at offset; only the band from findPulseRange is used.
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
                            // Runs here always end at a zero crossing; there is no adjustable
                            // crossing level.
                            if (data[offset] <= 0) {
                                boolean validPulse = runWidth >= WIDTH_RANGES[hint][0]
                                        && runWidth <= WIDTH_RANGES[hint][1]
                                        && lastSample > HIGH_THRESHOLD
                                        && lastSample > positiveThreshold;
                                if (validPulse) {
                                    pulseCount++;
                                    totalWidth += runWidth;
                                    // Each pulse peak must exceed half the previous peak of the
                                    // same polarity.
                                    positiveThreshold = lastSample / 2;
                                    // More than 240 pulses abandons the candidate.
                                    if (pulseCount > 240) {
                                        break;
                                    }
                                    lastSample = data[offset];
                                    runWidth = 1;
                                    continue;
                                }
                                // a short pulse after enough regular ones marks the start of the data
                                boolean validEnd = runWidth < WIDTH_RANGES[hint][0]
                                        && pulseCount >= 20
                                        && lastSample > HIGH_THRESHOLD;
                                if (!validEnd) {
                                    break;
                                }
                                // Unlike AdaptiveDecoder, the end marker here is a run narrower
                                // than the band's minimum, and the segment starts at that run's
                                // first sample.
                                return newSegment(offset - runWidth, totalWidth, pulseCount, hint);
                            }
                            if (lastSample < data[offset]) {
                                lastSample = data[offset];
                            }
                        } else {
                            if (data[offset] >= 0) {
                                boolean validPulse = runWidth >= WIDTH_RANGES[hint][0]
                                        && runWidth <= WIDTH_RANGES[hint][1]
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
                                boolean validEnd = runWidth < WIDTH_RANGES[hint][0]
                                        && pulseCount >= 20
                                        && lastSample < LOW_THRESHOLD;
                                if (!validEnd) {
                                    break;
                                }
                                return newSegment(offset - runWidth, totalWidth, pulseCount, hint);
                            }
                            if (lastSample > data[offset]) {
                                lastSample = data[offset];
                            }
                        }
                    } else {
                        // Zeros after a crossing that landed exactly on zero are skipped
                        // uncounted.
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

    /**
     * offset jumps to each preamble in turn and is left where that frame's decoding stopped, so
     * the next findSegment searches on from there until no preamble remains.
     */
    public static DecodeResult decodeMode(short[] data, int offset, int end, int mode) {
        DecodeResult bestResult = new DecodeResult(-1);
        int bestConfidence = -1;
        int bestMode = -1;

        while (offset < end) {
            DecodeSegment segment = findSegment(data, offset, end, -1, 0);
            if (segment == null) {
                return bestResult;
            }
            offset = segment.startIndex;

            // Decoding starts at the first sample of the short marker run.
            short lastSample = data[offset];
            byte[] bits = new byte[1600 * 2];
            DecodeResult result = new DecodeResult(-1);
            int runWidth = 0;
            int transitionIndex = 0;
            int bitIndex = 0;
            int confidence = 0;

            for (; offset < end; offset++) {
                if (lastSample == 0) {
                    if (data[offset] == 0) {
                        continue;
                    }
                    lastSample = data[offset];
                    runWidth++;
                    continue;
                }
                if (lastSample > 0) {
                    if (data[offset] > 0) {
                        if (lastSample < data[offset]) {
                            lastSample = data[offset];
                        }
                        runWidth++;
                        continue;
                    }
                    // A crossing whose run peaked at or below HIGH_THRESHOLD ends the frame.
                    if (lastSample <= HIGH_THRESHOLD) {
                        break;
                    }
                } else {
                    if (data[offset] < 0) {
                        if (lastSample > data[offset]) {
                            lastSample = data[offset];
                        }
                        runWidth++;
                        continue;
                    }
                    if (lastSample >= LOW_THRESHOLD) {
                        break;
                    }
                }
                ++transitionIndex;
                // the sample at a mid-cycle crossing belongs to the cycle's second half
                if (transitionIndex % 2 != 0) {
                    runWidth++;
                }
                // every second zero crossing closes a full cycle, whose width gives the bit
                if (transitionIndex % 2 == 0) {
                    float width = runWidth;
                    // Band 1 example with center 21: widths 18 to 24 give 0 and widths 13 to 17
                    // give 1. Confidence rises only for widths 20 to 22 or 14 to 16, and any other
                    // width ends the frame.
                    if (segment.mode == 1) {
                        if (width >= segment.center - 3.0f && width <= segment.center + 3.0f) {
                            bits[bitIndex++] = 0;
                            if (width >= segment.center - 1.0f && width <= segment.center + 1.0f) {
                                ++confidence;
                            }
                        } else {
                            if (!(width >= segment.center - 6.0f - 2.0f && width <= segment.center - 6.0f + 2.0f)) {
                                break;
                            }
                            bits[bitIndex++] = 1;
                            if (width >= segment.center - 6.0f - 1.0f && width <= segment.center - 6.0f + 1.0f) {
                                ++confidence;
                            }
                        }
                        if (bitIndex >= 1600 * 2) {
                            break;
                        }
                        // runWidth restarts at 1 because the crossing sample opens the next cycle.
                        runWidth = 1;
                    } else if (segment.mode == 3) {
                        if (width >= segment.center - 7.0f && width <= segment.center + 7.0f) {
                            bits[bitIndex++] = 0;
                            if (width >= segment.center - 1.0f && width <= segment.center + 1.0f) {
                                ++confidence;
                            }
                        } else {
                            if (!(width >= segment.center - 14.0f - 6.0f && width <= segment.center - 14.0f + 6.0f)) {
                                break;
                            }
                            bits[bitIndex++] = 1;
                            if (width >= segment.center - 14.0f - 1.0f && width <= segment.center - 14.0f + 1.0f) {
                                ++confidence;
                            }
                        }
                        if (bitIndex >= 1600 * 2) {
                            break;
                        }
                        runWidth = 1;
                    }
                }
                // The crossing sample starts peak tracking for the next half-cycle.
                lastSample = data[offset];
            }

            // Until one frame unpacks with error code 0, bestConfidence stays -1 and each frame is
            // unpacked straight into bestResult.
            if (bestConfidence < 0) {
                unpackFrame(bestResult, bits, bitIndex, segment.mode);
                if (bestResult.getErrorCode() == 0) {
                    bestMode = segment.mode;
                    bestConfidence = confidence;
                }
            } else {
                unpackFrame(result, bits, bitIndex, segment.mode);
                // A later frame replaces the best only when it unpacks with error code 0 and has
                // more confident cycles, or the same count in a lower band. For example,
                // confidence 30 in band 3 beats 25 in band 1, and 30 in band 1 beats 30 in band 3.
                if (result.getErrorCode() == 0 && (confidence > bestConfidence ||
                        (confidence == bestConfidence && segment.mode < bestMode))) {
                    bestMode = segment.mode;
                    bestConfidence = confidence;
                    bestResult = result;
                }
            }
        }

        return bestResult;
    }
}
