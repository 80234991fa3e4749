/*
 * Holds the amplitude thresholds, width bands and frame unpacking shared by AdaptiveDecoder and
 * ChannelDecoder, along with a dispatcher and two scans over raw samples. decodeByMode sends modes
 * 0 and 2 to AdaptiveDecoder and every other mode to ChannelDecoder. Both decoders build a bit
 * buffer that unpackFrame parses into bytes, checks and appends to a DecodeResult. findPulseRange
 * finds which width band a steady pulse train falls in. checkTrailingPulses looks backwards from a
 * given length for valid pulses.
 */
package com.newland.audio;

import android.os.Build;
import com.newland.audio.codec.impl.param.DecodeResult;
import com.newland.audio.util.Checksum;

public class PulseDecoder {

    /**
     * Peaks must pass these levels to count. The static block raises both to ±10000 on one device
     * model, and because the fields are static, the values apply to every decoder.
     */
    protected static short HIGH_THRESHOLD = 2000;
    protected static short LOW_THRESHOLD = -2000;

    /**
     * Inclusive half-cycle widths in samples, indexed by band: 3–8, 9–13, 14–21 and 22–28.
     * Together they cover 3 to 28 without gaps.
     */
    protected static final int[][] WIDTH_RANGES = new int[][]{{3, 8}, {9, 13}, {14, 21}, {22, 28}};

    static {
        if (Build.MODEL != null && Build.MODEL.startsWith("GT-S5830")) {
            HIGH_THRESHOLD = 10000;
            LOW_THRESHOLD = -10000;
        }
    }

    // Looks for more than 20 consecutive pulses of a stable width and reports the width band they fall in.
    public static PulseRange findPulseRange(short[] data, int pos, int end) {
        PulseRange result = new PulseRange();
        result.start = -1;
        result.mode = -1;
        short firstSample = data[0];

        for (; pos < end; pos++) {
            // A candidate starts at any sample beyond a threshold. pos is then moved to where that
            // candidate's scan stopped, so the next candidate begins one sample further on.
            if (data[pos] > HIGH_THRESHOLD || data[pos] < LOW_THRESHOLD) {
                short lastSample = data[pos];
                int runWidth = 0;
                int positiveThreshold = 0;
                int negativeThreshold = 0;
                int lastMode = -1;
                int lastRunWidth = 0;
                int stableCount = 0;
                int mode = -1;
                int scan;
                for (scan = pos; scan < end; scan++) {
                    if (lastSample == 0) {
                        if (data[scan] != 0) {
                            lastSample = data[scan];
                            runWidth++;
                        }
                    } else {
                        int pulseMode = 3;
                        if (lastSample > 0) {
                            if (data[scan] <= 0) {
                                // Each half-cycle must be 3 to 28 samples wide, its peak must
                                // clear the threshold, and its peak must exceed half the previous
                                // peak of the same polarity; otherwise the candidate ends.
                                if (runWidth < 3 || runWidth > 28 || lastSample <= HIGH_THRESHOLD || lastSample <= positiveThreshold) {
                                    break;
                                }
                                // Anything wider than 21 keeps the initial value 3, the last band.
                                if (runWidth <= 8) {
                                    pulseMode = 0;
                                } else if (runWidth <= 13) {
                                    pulseMode = 1;
                                } else if (runWidth <= 21) {
                                    pulseMode = 2;
                                }
                                // stableCount restarts when the band changes or when the width
                                // differs from the previous width by more than 2. After runs of
                                // 10, 11 and 12, a run of 14 moves to band 2 and restarts the
                                // count, and so does a 9 after a 12.
                                if (lastMode < 0 || pulseMode != lastMode || Math.abs(lastRunWidth - runWidth) > 2) {
                                    stableCount = 1;
                                } else {
                                    ++stableCount;
                                }
                                positiveThreshold = lastSample / 2;
                                lastSample = data[scan];
                                mode = pulseMode;
                                lastRunWidth = runWidth;
                                runWidth = 1;
                            } else {
                                if (data[scan] > lastSample) {
                                    lastSample = data[scan];
                                }
                                ++runWidth;
                                pulseMode = lastMode;
                            }
                        } else if (data[scan] >= 0) {
                            if (runWidth < 3 || runWidth > 28 || lastSample >= LOW_THRESHOLD || lastSample >= negativeThreshold) {
                                break;
                            }
                            if (runWidth <= 8) {
                                pulseMode = 0;
                            } else if (runWidth <= 13) {
                                pulseMode = 1;
                            } else if (runWidth <= 21) {
                                pulseMode = 2;
                            }
                            if (lastMode < 0 || pulseMode != lastMode || Math.abs(lastRunWidth - runWidth) > 2) {
                                stableCount = 1;
                            } else {
                                ++stableCount;
                            }
                            negativeThreshold = lastSample / 2;
                            lastSample = data[scan];
                            mode = pulseMode;
                            lastRunWidth = runWidth;
                            runWidth = 1;
                        } else {
                            if (data[scan] < lastSample) {
                                lastSample = data[scan];
                            }
                            ++runWidth;
                            pulseMode = lastMode;
                        }
                        if (stableCount > 20) {
                            // start is where the candidate scan began, which can be earlier than
                            // the start of the steady run itself.
                            result.start = pos;
                            result.mode = mode;
                            return result;
                        }
                        lastMode = pulseMode;
                    }
                }
                pos = scan;
            }
        }
        return result;
    }

    public static DecodeResult decodeByMode(int modeType, short[] data, int end) {
        DecodeResult result;
        // Mode 1 runs ChannelDecoder with 1 and every other value not handled above runs it with
        // 3; both scan from sample 0.
        if (modeType == 0 || modeType == 2) {
            result = AdaptiveDecoder.decodeFrame(data, end);
        } else if (modeType == 1) {
            result = ChannelDecoder.decodeMode(data, 0, end, 1);
        } else {
            result = ChannelDecoder.decodeMode(data, 0, end, 3);
        }
        return result;
    }

    // Each byte is 8 data bits followed by a parity bit; a frame is 0xA5, length, payload, checksum, 0x5A.
    public static void unpackFrame(DecodeResult result, byte[] bits, int length, int mode) {
        // Each byte takes 9 bits, so 95 bits give 10 bytes. Integer division truncates toward
        // zero, so lengths under 5 give 0 rather than a negative size.
        int byteCount = (length - 5) / 9;
        byte[] bytes = new byte[byteCount];

        if (length <= 32) {
            result.setErrorCode(-4);
            return;
        }

        int byteIndex = 0;
        int bitPos = 0;
        // Bits arrive most significant first. evenCount counts the ones so that the following
        // parity bit can be checked for an even total across all nine bits.
        int bitMask = 0x80;
        int totalLen = 0;
        int evenCount = 0;
        int errorCount = 0;
        boolean invert = false;

        while (bitPos < length && byteIndex < byteCount) {
            if (bitMask == 0) {
                // a first byte of 0x5A with wrong parity means the signal polarity is inverted
                if (byteIndex == 0 && bytes[0] == 0x5A && bits[bitPos] != evenCount % 2) {
                    invert = true;
                }

                // Once invert is set, it flips the current byte, every later byte and the expected
                // parity. Inverting all eight data bits changes their parity by an even amount but
                // flips the parity bit itself.
                int verify = evenCount % 2;
                if (invert) {
                    verify ^= 1;
                    bytes[byteIndex] ^= 0xFF;
                }

                // A parity error is only counted here; decoding continues and the frame is
                // rejected further down.
                if (bits[bitPos] != verify) {
                    ++errorCount;
                }

                ++bitPos;
                bitMask = 0x80;
                evenCount = 0;

                // The length is read once, after the third byte, and only if no parity error has
                // occurred yet. For example, bytes 0x01 then 0x20 give 288.
                if (byteIndex == 2 && errorCount == 0) {
                    // ME11 uses only the low nibble of the high length byte
                    if (AudioDefaults.DEFAULT_MODEL == DeviceModel.ME11) {
                        totalLen = ((bytes[1] & 0x0F) << 8) | (bytes[2] & 0xFF);
                    } else {
                        totalLen = ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF);
                    }
                }
                ++byteIndex;
            } else {
                if (bits[bitPos] == 1) {
                    bytes[byteIndex] |= bitMask;
                    ++evenCount;
                }

                bitMask >>= 1;
                ++bitPos;
            }
        }

        if (bytes.length < 3) {
            result.setErrorCode(-4);
            return;
        }

        if (bytes[0] != (byte) 0xA5) {
            result.setErrorCode(-4);
            return;
        }

        // For totalLen 3, the checksum sits at index 6 and the end byte at 7. If an early parity
        // error left totalLen at 0, these checks look at bytes 3 and 4 instead, so such a frame
        // gets -5 unless bytes[4] is 0x5A.
        if (bytes.length - 5 < totalLen) {
            result.setErrorCode(-5);
            return;
        }

        if (bytes[4 + totalLen] != 0x5A) {
            result.setErrorCode(-5);
            return;
        }

        if (errorCount > 0) {
            result.setErrorCode(-3);
            return;
        }

        if (Checksum.calculate(bytes, 1, 3 + totalLen) != bytes[3 + totalLen]) {
            result.setErrorCode(-3);
            return;
        }

        // mode is set only by the first frame appended. The whole decoded array is passed to
        // appendData, including the start and end bytes and any bytes after them.
        if (result.getDataLength() == 0) {
            result.mode = mode;
        }
        result.appendData(bytes);
    }

    // Returns -1 when the last 500 samples still hold more than 3 consecutive valid pulses, else length.
    public static int checkTrailingPulses(short[] data, int start, int length) {
        int pos = length - 1;
        short lastSample = data[pos];
        // Only the 500 samples ending at length - 1 are examined, walking backwards, and never
        // below start.
        int totalChecked = 500;
        int runWidth = 0;
        int pulseCount = 0;

        while (pos >= start && totalChecked > 0) {
            --totalChecked;
            if (lastSample == 0) {
                if (data[pos] != 0) {
                    lastSample = data[pos];
                    ++runWidth;
                }
            } else {
                boolean valid = false;
                if (lastSample > 0) {
                    if (data[pos] > 0) {
                        if (lastSample < data[pos]) {
                            lastSample = data[pos];
                        }
                        ++runWidth;
                    } else {
                        // Widths up to 48 are accepted here, wider than any band, and only the
                        // peak threshold is checked. An invalid run resets the count, so four
                        // valid runs in a row are needed to return -1.
                        valid = (runWidth >= 3 && runWidth <= 48 && lastSample > HIGH_THRESHOLD);
                        if (valid) {
                            ++pulseCount;
                        } else {
                            pulseCount = 0;
                        }
                        runWidth = 1;
                        lastSample = data[pos];
                    }
                } else {
                    if (data[pos] < 0) {
                        if (lastSample > data[pos]) {
                            lastSample = data[pos];
                        }
                        ++runWidth;
                    } else {
                        valid = (runWidth >= 3 && runWidth <= 48 && lastSample < LOW_THRESHOLD);
                        if (valid) {
                            ++pulseCount;
                        } else {
                            pulseCount = 0;
                        }
                        runWidth = 1;
                        lastSample = data[pos];
                    }
                }
                if (pulseCount > 3) {
                    return -1;
                }
            }
            --pos;
        }
        return length;
    }
}
