/*
 * Turns a stream of 16-bit audio samples, fed one at a time to processSample, into bits that it
 * passes to a SignalTracker, which builds the packet. Each sample goes through a front end chosen
 * by ReaderModel: filtering, peak or slope detection, and thresholding into a full-scale square
 * level kept in a 64-slot ring. Edges between two adjacent delayed levels give intervals. These
 * drive an IDLE, PREAMBLE and DATA state machine whose state lives in the SignalTracker, while
 * thresholds adapt from peaks captured at edges. Callers poll processSample's return value and
 * then read the packet with getOutput.
 */
package com.bbpos.adapter;

import com.bbpos.audio.LengthPattern;

final class SwipeDecoder {
    // Bits of the flags word passed to the constructor
    static final int NO_FILTER = 1;
    /**
     * Makes the NORMAL model filter every sample whatever the state, so NO_FILTER and filterHold
     * have no effect.
     */
    static final int ALWAYS_FILTER = 2;
    /**
     * Halves the adaptive thresholds again: the average peak is divided by 4 instead of 2.
     */
    static final int TRIANGLE_WAVE = 4;
    /**
     * Keeps thresholds at plus or minus SILENCE_THRESHOLD instead of deriving them from collected
     * peaks.
     */
    static final int FIXED_THRESHOLDS = 8;
    /**
     * Disables one-sample spike removal in the NORMAL path below 6000 baud; two-sample spike
     * removal below 5000 baud still runs.
     */
    static final int KEEP_SINGLE_SPIKES = 16;
    /**
     * Selects the first of the three coefficient sets in the NORMAL path, ahead of the baud-rate
     * choice.
     */
    static final int EIGHT_KHZ_FILTER = 32;
    protected static final byte[] SYNC_BYTES = {(byte) 0x82, (byte) 0x9d, (byte) 0x8c, (byte) 0x5a};
    /**
     * Length of every sample ring. All lag indices are reduced modulo this, so at most 63 samples
     * of history exist; the 30 and 31 sample lags used by peakTrack fit inside it.
     */
    private static final int BUFFER_SIZE = 64;
    /**
     * Default threshold magnitude. It is used before any peaks are collected, after a reset, and
     * in the fixed-threshold cases of updateThresholds.
     */
    private static final int SILENCE_THRESHOLD = 300;
    /**
     * Capacity of the bitIntervals ring; bitHead, bitCount and idx0..idx3 all wrap at this value.
     */
    private static final int OFFSET_COUNT = 20;
    /**
     * Slots in the preamble interval history. The average always divides by 48, so it only equals
     * the true mean once 48 intervals have been written; this matches PREAMBLE_DETECT_THRESHOLD.
     */
    private static final int PEAK_HISTORY_LENGTH = 48;
    /**
     * Slots in each of the maxA and minB peak rings that updateThresholds averages.
     */
    private static final int PEAK_BUFFER_LENGTH = 24;
    /**
     * In the diff models, a same-sign peak within this many samples of the previous one erases it.
     * Levels are read this many samples late, which gives the erasure time to happen first.
     */
    private static final int PEAK_TRACK_INTERVAL = 30;
    /**
     * Number of preamble edge pairs needed before the average-interval test may admit the DATA
     * state.
     */
    private static final int PREAMBLE_DETECT_THRESHOLD = 48;
    /**
     * Holds the decoder state and the bit timing getters, and collects emitted bits into the
     * packet.
     */
    private SignalTracker signal;
    private int flags;
    /**
     * Ring of maxima taken at falling edges; maxCur is the next write slot.
     */
    private double[] maxA;
    /**
     * Ring of minima taken at rising edges; minCur is the next write slot.
     */
    private double[] minB;
    /**
     * Ring of preamble intervals; historySum is their running sum and historyIndex the next slot.
     */
    private int[] averageC;
    /**
     * Ring of DATA-state edge intervals. bitHead is the slot being written, and bitCount is the
     * oldest interval not yet turned into bits.
     */
    private int[] bitIntervals;
    private int bitHead;
    private int bitCount;
    /**
     * Hysteresis bounds: a filtered sample at or above highThreshold sets the level high, and one
     * at or below lowThreshold sets it low.
     */
    private int highThreshold;
    private int lowThreshold;
    private int historyIndex;
    private int historySum;
    private double averageInterval;
    private int maxCur;
    private int minCur;
    /**
     * Ring slot of the current sample in every per-sample buffer.
     */
    private int writeIndex = 0;
    /**
     * Ring slot where edges are read. It stays 10 slots behind writeIndex, so spike cleanup and
     * delayed level writes are finished before an edge is judged.
     */
    private int delayIndex;
    /**
     * Count of samples processed; it is the time base for edges and peaks.
     */
    private long cur;
    /**
     * Samples since the last alternating edge. When it exceeds getSixBits the decoder is forced
     * back to IDLE.
     */
    private int zeroDeltaCount;
    private ReaderModel model;
    /**
     * Edge found this sample between the levels at pcd and delayIndex.
     */
    private EdgeType dir;
    /**
     * Samples between the two most recent opposite edges; 99999 stands for none yet.
     */
    private int timeSince;
    private long lastEdgeTime;
    private EdgeType lastDir;
    /**
     * Previous edge interval; 99999 marks that no earlier interval exists.
     */
    private int lastInterval;
    private int preambleCount;
    /**
     * Symbols passed to addBit. lastLevel is the value a 0 repeats and a 1 toggles from.
     */
    private byte level;
    private byte lastLevel;
    /**
     * Raw samples, stored as doubles so the filter can read past inputs directly.
     */
    private double[] input;
    /**
     * Squared signal, holding only 32767 or -32768 once a threshold has been crossed.
     */
    private int[] levels;
    private double[] filtered;
    /**
     * Copy of raw samples with full-scale spikes removed, used only by NexusOneWithOldSwiper.
     */
    private double[] clipped;
    /**
     * diffs is the slope of the filtered signal over 2 or 3 samples; absDiffs, peakFlags, peaks
     * and peakTrack carry the slope-peak detection of the two Diff models.
     */
    private int[] diffs;
    private int[] absDiffs;
    private int[] peakFlags;
    private int[] peaks;
    private int[] peakTrack;
    /**
     * Samples left before the MOTOROLA branch may detect another peak; 7 after each peak.
     */
    private int motorolaCounter;
    private long motorolaLastPeak;
    /**
     * p1..p11 hold the ring slots of the samples 1..11 steps before writeIndex. They are shifted
     * once per sample at the end of processSample.
     */
    private int p1;
    private int p2;
    private int p3;
    private int p4;
    private int p5;
    private int p6;
    private int p7;
    private int p8;
    private int p9;
    private int p10;
    private int p11;
    /**
     * Slot just before delayIndex; edge detection compares the level there with the level at
     * delayIndex.
     */
    private int pcd;
    /**
     * Number of filtered samples the NORMAL path keeps filtering after a return to IDLE. It is set
     * to 150 when a preamble starts.
     */
    private int filterHold;
    /**
     * When preambleMode is 2 and msgNum is above 0, DATA may start without the 48-edge average
     * test.
     */
    private int preambleMode;
    private int msgNum;
    /**
     * Hold-off of the diff peak detector: a slope peak is accepted only while it is 0.
     */
    private int delta;
    /**
     * Sign, ring slot and time of the last surviving slope peak; a later same-sign peak uses these
     * to erase it.
     */
    private int lastPeak;
    private int lastPeakIndex;
    private long lastPeakTime;
    /**
     * Samples since the last slope peak, measured before this sample's peak updates lastPeakTime.
     */
    private long dif;
    /**
     * Ring slots of the four oldest unconsumed intervals, idx0 being the oldest.
     */
    private int idx0;
    private int idx1;
    private int idx2;
    private int idx3;
    /**
     * Intervals buffered between bitCount and bitHead, not counting the one just written.
     */
    private int numBitsAvail;

    /**
     * Level symbols for addBit. In DATA a 1 alternates between LOW and SILENCE, because entry to
     * DATA sets lastLevel to LOW.
     */
    static final byte SILENCE = 0;
    static final byte HIGH = 2;
    static final byte LOW = 1;

    /**
     * Mode given to the SignalTracker. LENGTH turns off peak tracking and adaptive thresholds.
     */
    static enum StopReason {SILENCE, LENGTH}

    static enum EdgeType {NO_EDGE, RAISING, FALLING}

    /**
     * Selects which front end processSample runs before edge detection.
     */
    static enum ReaderModel {NORMAL, MOTOROLA, NexusOneWithOldSwiper, DiffNew2K, DiffNew4K}

    /**
     * The flags word comes from readerKind; br and sensitivity are passed on to the SignalTracker.
     */
    public SwipeDecoder(StopReason br, int sensitivity, int reserved, ReaderModel model, LengthPattern[] filterTripleArray,
                        int readerKind) {
        this.model = model;
        this.signal = new SignalTracker(br, sensitivity, 44100, null);
        this.flags = readerKind;
        this.maxA = new double[PEAK_BUFFER_LENGTH];
        this.minB = new double[PEAK_BUFFER_LENGTH];
        this.averageC = new int[PEAK_HISTORY_LENGTH];
        this.bitIntervals = new int[OFFSET_COUNT];
        signal.reset();
        writeIndex = 0;
        // delayIndex is still 0 here, so wrap(0, 10, 64) = (-10 % 64 + 64) % 64 = 54. Both indices
        // then advance together, so the read point stays 10 slots behind.
        delayIndex = wrap(delayIndex, 10, BUFFER_SIZE);
        cur = 0L;
        zeroDeltaCount = 0;
        dir = EdgeType.NO_EDGE;
        // Sentinels: no edge has happened yet, so there is no real interval.
        timeSince = 99999;
        lastEdgeTime = 0L;
        lastDir = EdgeType.NO_EDGE;
        lastInterval = 99999;
        preambleCount = 0;
        level = HIGH;
        lastLevel = HIGH;
        input = new double[BUFFER_SIZE];
        levels = new int[BUFFER_SIZE];
        filtered = new double[BUFFER_SIZE];
        clipped = new double[BUFFER_SIZE];
        diffs = new int[BUFFER_SIZE];
        absDiffs = new int[BUFFER_SIZE];
        peakFlags = new int[BUFFER_SIZE];
        peaks = new int[BUFFER_SIZE];
        peakTrack = new int[BUFFER_SIZE];
        // Blocks peak detection for the first 7 samples while the 10-sample comparison window
        // fills.
        motorolaCounter = 7;
        motorolaLastPeak = 0L;
        resetPeakArrays(true);
        resetHistory();
        // With writeIndex 0 the lags start at p1 = 63 down to p11 = 53, so the first samples read
        // zeros from the fresh arrays.
        p1 = wrap(writeIndex, 1, BUFFER_SIZE);
        p2 = wrap(writeIndex, 2, BUFFER_SIZE);
        p3 = wrap(writeIndex, 3, BUFFER_SIZE);
        p4 = wrap(writeIndex, 4, BUFFER_SIZE);
        p5 = wrap(writeIndex, 5, BUFFER_SIZE);
        p6 = wrap(writeIndex, 6, BUFFER_SIZE);
        p7 = wrap(writeIndex, 7, BUFFER_SIZE);
        p8 = wrap(writeIndex, 8, BUFFER_SIZE);
        p9 = wrap(writeIndex, 9, BUFFER_SIZE);
        p10 = wrap(writeIndex, 10, BUFFER_SIZE);
        p11 = wrap(writeIndex, 11, BUFFER_SIZE);
        // Slot 53, one before delayIndex 54.
        pcd = wrap(delayIndex, 1, BUFFER_SIZE);
        filterHold = 0;
        preambleMode = 0;
        msgNum = 0;
        delta = 8;
        lastPeak = 0;
        lastPeakIndex = 0;
        lastPeakTime = 0L;
        dif = 0L;
        // bitCount is 0 here, so idx0..idx3 start at slots 0..3.
        idx0 = bitCount;
        idx1 = incrementIndex(idx0, OFFSET_COUNT);
        idx2 = incrementIndex(idx1, OFFSET_COUNT);
        idx3 = incrementIndex(idx2, OFFSET_COUNT);
        numBitsAvail = 0;
    }

    // Restore the default thresholds and peak indices; optionally clear the peak buffers.
    private void resetPeakArrays(boolean setFlags) {
        // With setFlags false, the old peak values stay in the rings but the cursors return to 0,
        // so new peaks overwrite from the start while the sums still include the old ones.
        highThreshold = SILENCE_THRESHOLD;
        lowThreshold = SILENCE_THRESHOLD * -1;
        maxCur = 0;
        minCur = 0;
        if (setFlags) {
            maxA = new double[PEAK_BUFFER_LENGTH];
            minB = new double[PEAK_BUFFER_LENGTH];
        }
    }

    // update the threshold values for amplitude from the collected peaks,
    // or use the fixed default thresholds
    private void updateThresholds() {
        // Adaptive thresholds are half the average stored maximum and minimum. For example, 24
        // maxima of 4000 sum to 96000, /24 = 4000, /2 = 2000, or 1000 with TRIANGLE_WAVE. Each
        // element is truncated to int before summing.
        if (model == ReaderModel.NexusOneWithOldSwiper
                || signal.getMode() == StopReason.LENGTH
                || (flags & FIXED_THRESHOLDS) == FIXED_THRESHOLDS) {
            highThreshold = SILENCE_THRESHOLD;
            lowThreshold = SILENCE_THRESHOLD * -1;
            return;
        }
        highThreshold = 0;
        lowThreshold = 0;
        for (int i = 0; i < PEAK_BUFFER_LENGTH; i++) {
            highThreshold += (int) maxA[i];
            lowThreshold += (int) minB[i];
        }
        if ((flags & TRIANGLE_WAVE) == TRIANGLE_WAVE) {
            highThreshold = highThreshold / PEAK_BUFFER_LENGTH / 4;
            lowThreshold = lowThreshold / PEAK_BUFFER_LENGTH / 4;
        } else {
            highThreshold = highThreshold / PEAK_BUFFER_LENGTH / 2;
            lowThreshold = lowThreshold / PEAK_BUFFER_LENGTH / 2;
        }
    }

    // Reset the preamble interval history and its running average.
    private void resetHistory() {
        averageC = new int[PEAK_HISTORY_LENGTH];
        historyIndex = 0;
        historySum = 0;
        averageInterval = 0.0;
    }

    // Called on an edge. On a rising edge the minimum of the last bit period of
    // filtered samples goes into minB, on a falling edge the maximum goes into
    // maxA. These values are used to calculate the thresholds.
    private void trackPeaks() {
        // Scans getSamplesPerBit samples backward from delayIndex, wrapping from slot 0 to 63. A
        // rising edge follows a low stretch, so its minimum is taken; a falling edge follows a
        // high stretch, so its maximum is taken.
        if (model == ReaderModel.NexusOneWithOldSwiper || signal.getMode() == StopReason.LENGTH)
            return;
        if (dir == EdgeType.RAISING) {
            int tempIndex = delayIndex;
            // Start values at the ends of the 16-bit range, so the first sample read always
            // replaces them.
            double minPeakValue = 32767d;
            for (int i = 0; i < (int) signal.getSamplesPerBit(); i++) {
                if (filtered[tempIndex] < minPeakValue) minPeakValue = filtered[tempIndex];
                if (--tempIndex < 0) tempIndex = BUFFER_SIZE - 1;
            }
            minB[minCur] = minPeakValue;
            minCur = incrementIndex(minCur, PEAK_BUFFER_LENGTH);
        } else if (dir == EdgeType.FALLING) {
            int tempIndex = delayIndex;
            double maxPeakValue = -32768d;
            for (int i = 0; i < (int) signal.getSamplesPerBit(); i++) {
                if (filtered[tempIndex] > maxPeakValue) maxPeakValue = filtered[tempIndex];
                if (--tempIndex < 0) tempIndex = BUFFER_SIZE - 1;
            }
            maxA[maxCur] = maxPeakValue;
            maxCur = incrementIndex(maxCur, PEAK_BUFFER_LENGTH);
        }
    }

    // this method will do some processing on the sample (filtering and
    // thresholding) and check if there was an edge transition for our
    // digital edge detector. It will determine the edge type and interval
    // between these edges. In the idle state, a pair of short intervals that
    // add up to a preamble interval starts the preamble state. In the
    // preamble state the intervals are averaged; once enough preamble edges
    // were seen, the state switches to data. In the data state the edge
    // intervals are matched against the patterns for a 1 or 0; if nothing
    // matches, switch to idle state
    final boolean processSample(short sample) {
        // Returns true once the SignalTracker reports a complete packet; the caller then reads it
        // with getOutput.
        input[writeIndex] = sample;
        if (model == ReaderModel.NORMAL) {
            // Each coefficient set is a recursive filter. Nine feed-forward taps on
            // input[writeIndex..p8] are reduced by eight feedback taps on filtered[p1..p8], with
            // the feedback signs folded into the written operators.
            if ((flags & ALWAYS_FILTER) == ALWAYS_FILTER) {
                if ((flags & EIGHT_KHZ_FILTER) == EIGHT_KHZ_FILTER) {
                    filtered[writeIndex] = input[writeIndex] * 1.2254131636585e-05 + input[p1] * 9.803305309268e-05
                            + input[p2] * 0.00034311568582438 + input[p3] * 0.00068623137164876
                            + input[p4] * 0.00085778921456095 + input[p5] * 0.00068623137164876
                            + input[p6] * 0.00034311568582438 + input[p7] * 9.803305309268e-05
                            + input[p8] * 1.2254131636585e-05 - (
                            filtered[p1] * -5.082691067292929 + filtered[p2] * 11.671939441545106
                                    - filtered[p3] * 15.716031988819847 + filtered[p4] * 13.515543856388458
                                    - filtered[p5] * 7.579335682826081 + filtered[p6] * 2.700585579498258
                                    - filtered[p7] * 0.557983022920296 + filtered[p8] * 0.051109942126294);
                } else if (signal.getBaudRate() < 6000) {
                    filtered[writeIndex] = input[writeIndex] * 0.00122130219055 + input[p1] * 0.009770417524403
                            + input[p2] * 0.034196461335411 + input[p3] * 0.068392922670821
                            + input[p4] * 0.085491153338527 + input[p5] * 0.068392922670821
                            + input[p6] * 0.034196461335411 + input[p7] * 0.009770417524403
                            + input[p8] * 0.00122130219055 - (filtered[p1] * -2.18280371723522
                            + filtered[p2] * 2.990304913083172 - filtered[p3] * 2.530910169286827
                            + filtered[p4] * 1.500195796490402 - filtered[p5] * 0.60090342497911
                            + filtered[p6] * 0.160374894400523 - filtered[p7] * 0.02545031672786
                            + filtered[p8] * 0.001845385035817);
                } else {
                    filtered[writeIndex] = input[writeIndex] * 0.015790482894183 + input[p1] * 0.126323863153463
                            + input[p2] * 0.442133521037121 + input[p3] * 0.884267042074242
                            + input[p4] * 1.105333802592802 + input[p5] * 0.884267042074242
                            + input[p6] * 0.442133521037121 + input[p7] * 0.126323863153463
                            + input[p8] * 0.015790482894183 - (filtered[p1] * 0.703089537654633
                            + filtered[p2] * 1.260523059873258 + filtered[p3] * 0.553059169732008
                            + filtered[p4] * 0.392799319753115 + filtered[p5] * 0.09882634346948
                            + filtered[p6] * 0.030423827492119 + filtered[p7] * 0.003366207326548
                            + filtered[p8] * 0.000276155609659);
                }
            } else {
                // While idle with no hold and preambleMode 0, raw samples pass through, so a
                // preamble is first found on the unfiltered signal. Once the state leaves IDLE,
                // filtering begins from a history that still holds raw values.
                if ((signal.getState() == SignalTracker.TrackState.IDLE)
                        && filterHold == 0 && preambleMode == 0
                        || ((flags & NO_FILTER) == NO_FILTER)) {
                    filtered[writeIndex] = input[writeIndex];
                } else {
                    if ((flags & EIGHT_KHZ_FILTER) == EIGHT_KHZ_FILTER) {
                        filtered[writeIndex] = input[writeIndex] * 1.2254131636585e-05 + input[p1] * 9.803305309268e-05
                                + input[p2] * 0.00034311568582438 + input[p3] * 0.00068623137164876
                                + input[p4] * 0.00085778921456095 + input[p5] * 0.00068623137164876
                                + input[p6] * 0.00034311568582438 + input[p7] * 9.803305309268e-05
                                + input[p8] * 1.2254131636585e-05 - (
                                filtered[p1] * -5.082691067292929 + filtered[p2] * 11.671939441545106
                                        - filtered[p3] * 15.716031988819847 + filtered[p4] * 13.515543856388458
                                        - filtered[p5] * 7.579335682826081 + filtered[p6] * 2.700585579498258
                                        - filtered[p7] * 0.557983022920296 + filtered[p8] * 0.051109942126294);
                    } else if (signal.getBaudRate() < 6000) {
                        filtered[writeIndex] = input[writeIndex] * 0.00122130219055 + input[p1] * 0.009770417524403
                                + input[p2] * 0.034196461335411 + input[p3] * 0.068392922670821
                                + input[p4] * 0.085491153338527 + input[p5] * 0.068392922670821
                                + input[p6] * 0.034196461335411 + input[p7] * 0.009770417524403
                                + input[p8] * 0.00122130219055 - (filtered[p1] * -2.18280371723522
                                + filtered[p2] * 2.990304913083172 - filtered[p3] * 2.530910169286827
                                + filtered[p4] * 1.500195796490402 - filtered[p5] * 0.60090342497911
                                + filtered[p6] * 0.160374894400523 - filtered[p7] * 0.02545031672786
                                + filtered[p8] * 0.001845385035817);
                    } else {
                        filtered[writeIndex] = input[writeIndex] * 0.015790482894183 + input[p1] * 0.126323863153463
                                + input[p2] * 0.442133521037121 + input[p3] * 0.884267042074242
                                + input[p4] * 1.105333802592802 + input[p5] * 0.884267042074242
                                + input[p6] * 0.442133521037121 + input[p7] * 0.126323863153463
                                + input[p8] * 0.015790482894183 - (filtered[p1] * 0.703089537654633
                                + filtered[p2] * 1.260523059873258 + filtered[p3] * 0.553059169732008
                                + filtered[p4] * 0.392799319753115 + filtered[p5] * 0.09882634346948
                                + filtered[p6] * 0.030423827492119 + filtered[p7] * 0.003366207326548
                                + filtered[p8] * 0.000276155609659);
                    }
                    // Counts down only on filtered samples, so the 150-sample hold ends 150
                    // filtered samples after it was set.
                    if (filterHold > 0) filterHold--;
                }
            }

            // Between the two thresholds the previous level is kept. With thresholds of plus or
            // minus 300, a filtered value of 150 repeats levels[p1].
            if (filtered[writeIndex] >= highThreshold) levels[writeIndex] = 32767;
            else if (filtered[writeIndex] <= lowThreshold) levels[writeIndex] = -32768;
            else levels[writeIndex] = levels[p1];
            // Removes a one-sample spike: the pattern low, high, low at p2, p1 and the current
            // slot forces p1 low, and the mirror case forces it high.
            if (signal.getBaudRate() < 6000 && ((flags & KEEP_SINGLE_SPIKES) != KEEP_SINGLE_SPIKES)) {
                if (levels[p2] <= -32768
                        && levels[p1] >= 32767
                        && levels[writeIndex] <= -32768)
                    levels[p1] = -32768;
                else if (levels[p2] >= 32767
                        && levels[p1] <= -32768
                        && levels[writeIndex] >= 32767)
                    levels[p1] = 32767;
            }
            // Removes two-sample spikes the same way, rewriting p1 and p2 when they differ from
            // both p3 and the current slot.
            if (signal.getBaudRate() < 5000) {
                if (levels[p3] <= -32768
                        && levels[p2] >= 32767
                        && levels[p1] >= 32767
                        && levels[writeIndex] <= -32768) {
                    levels[p1] = -32768;
                    levels[p2] = -32768;
                } else if (levels[p3] >= 32767
                        && levels[p2] <= -32768
                        && levels[p1] <= -32768
                        && levels[writeIndex] >= 32767) {
                    levels[p1] = 32767;
                    levels[p2] = 32767;
                }
            }
        } else if (model == ReaderModel.MOTOROLA) {
            // Samples are used unfiltered. The sample at p5 counts as a peak when it is at least
            // each of its ten neighbours p1..p10 and the current sample, is at least 7000, and is
            // not 15 to 17 samples after the previous peak.
            filtered[writeIndex] = input[writeIndex];
            if (motorolaCounter == 0) {
                if ((filtered[p5] >= filtered[p10]
                        && filtered[p5] >= filtered[p9]
                        && filtered[p5] >= filtered[p8]
                        && filtered[p5] >= filtered[p7]
                        && filtered[p5] >= filtered[p6]
                        && filtered[p5] >= filtered[writeIndex]
                        && filtered[p5] >= filtered[p1]
                        && filtered[p5] >= filtered[p2]
                        && filtered[p5] >= filtered[p3]
                        && filtered[p5] >= filtered[p4]
                        && filtered[p5] >= 7000)
                        && (((filtered[p5] > 0) || (filtered[wrap(writeIndex, 4, BUFFER_SIZE)] > 0)))
                        && (!((cur - motorolaLastPeak > 14)
                        && (cur - motorolaLastPeak < 18)))) {
                    // Each accepted peak flips the level relative to the slot before it; every
                    // other sample copies that level forward, so levels at p5 form a square wave.
                    if (levels[wrap(writeIndex, 6, BUFFER_SIZE)] >= 0)
                        levels[p5] = -32768;
                    else
                        levels[p5] = 32767;
                    // The next 7 samples skip detection.
                    motorolaCounter = 7;
                    motorolaLastPeak = cur;
                } else {
                    levels[p5] = levels[wrap(writeIndex, 6, BUFFER_SIZE)];
                }
            } else {
                levels[p5] = levels[wrap(writeIndex, 6, BUFFER_SIZE)];
                if (motorolaCounter > 0)
                    motorolaCounter--;
            }
        } else if (model == ReaderModel.NexusOneWithOldSwiper) {
            // Spikes are cleaned on raw full-scale samples first. The filter then works on
            // p3..p11, which are old enough that the cleanup no longer changes them.
            clipped[writeIndex] = input[writeIndex];
            // check for spikes
            if (clipped[p2] <= -32768
                    && clipped[p1] >= 32767
                    && clipped[writeIndex] <= -32768) {
                clipped[p1] = -32768;
            } else if (clipped[p2] >= 32767
                    && clipped[p1] <= -32768
                    && clipped[writeIndex] >= 32767) {
                clipped[p1] = 32767;
            }
            if (clipped[p3] <= -32768
                    && clipped[p2] >= 32767
                    && clipped[p1] >= 32767
                    && clipped[writeIndex] <= -32768) {
                clipped[p1] = -32768;
                clipped[p2] = -32768;
            } else if (clipped[p3] >= 32767
                    && clipped[p2] <= -32768
                    && clipped[p1] <= -32768
                    && clipped[writeIndex] >= 32767) {
                clipped[p1] = 32767;
                clipped[p2] = 32767;
            }

            // low-pass filter on the delayed, spike-cleaned samples
            filtered[p3] = clipped[p3] * 0.00122130219055 + clipped[p4] * 0.009770417524403 + clipped[p5]
                    * 0.034196461335411 + clipped[p6] * 0.068392922670821 + clipped[p7]
                    * 0.085491153338527 + clipped[p8] * 0.068392922670821 + clipped[p9]
                    * 0.034196461335411 + clipped[p10] * 0.009770417524403 + clipped[p11]
                    * 0.00122130219055 - (filtered[p4] * -2.18280371723522 + filtered[p5]
                    * 2.990304913083172 - filtered[p6] * 2.530910169286827 + filtered[p7]
                    * 1.500195796490402 - filtered[p8] * 0.60090342497911 + filtered[p9]
                    * 0.160374894400523 - filtered[p10] * 0.02545031672786 + filtered[p11]
                    * 0.001845385035817);

            // Thresholding and both spike passes run on p3..p6, behind the filter output, and
            // still ahead of delayIndex, which is 10 back.
            if (filtered[p3] >= highThreshold)
                levels[p3] = 32767;
            else if (filtered[p3] <= lowThreshold)
                levels[p3] = -32768;
            else
                levels[p3] = levels[p4];

            if (levels[p5] <= -32768
                    && levels[p4] >= 32767
                    && levels[p3] <= -32768)
                levels[p4] = -32768;
            else if (levels[p5] >= 32767
                    && levels[p4] <= -32768
                    && levels[p3] >= 32767)
                levels[p4] = 32767;

            if (levels[p6] <= -32768
                    && levels[p5] >= 32767
                    && levels[p4] >= 32767
                    && levels[p3] <= -32768) {
                levels[p4] = -32768;
                levels[p5] = -32768;
            } else if (levels[p6] >= 32767
                    && levels[p5] <= -32768
                    && levels[p4] <= -32768
                    && levels[p3] >= 32767) {
                levels[p4] = 32767;
                levels[p5] = 32767;
            }
        } else if (model == ReaderModel.DiffNew2K) {
            // The filtered slope over 2 samples is computed, and p5 becomes a peak when its
            // absolute slope is at least 100 and not below that of p1, p2, p8, p9, p10 or the
            // current sample.
            filtered[writeIndex] = input[writeIndex] * 0.000056153572214 + input[p1] * 0.00044922857771
                    + input[p2] * 0.001572300021984 + input[p3] * 0.003144600043967
                    + input[p4] * 0.003930750054959 + input[p5] * 0.003144600043967
                    + input[p6] * 0.001572300021984 + input[p7] * 0.00044922857771
                    + input[p8] * 0.000056153572214 -
                    (filtered[p1] * -4.355808286466951 + filtered[p2] * 8.818291617321238
                            - filtered[p3] * 10.652441899879769 + filtered[p4] * 8.326165573036315
                            - filtered[p5] * 4.286901445233071 + filtered[p6] * 1.414001912920507
                            - filtered[p7] * 0.272318832763285 + filtered[p8] * 0.023386675551722);

            diffs[writeIndex] = (int) (filtered[writeIndex] - filtered[p2]);
            absDiffs[writeIndex] = Math.abs(diffs[writeIndex]);
            peakFlags[p5] = 0;
            // The hold-off blocks the next 7 samples: delta is set to 8 and drops to 7 on this
            // sample, then reaches 0 only after seven more samples.
            if ((delta == 0) && (absDiffs[p5] >= 100) && (absDiffs[p5] - absDiffs[p8] >= 0)
                    && (absDiffs[p5] - absDiffs[p9] >= 0) && (absDiffs[p5] - absDiffs[p10] >= 0)
                    && (absDiffs[p5] - absDiffs[p2] >= 0) && (absDiffs[p5] - absDiffs[p1] >= 0)
                    && (absDiffs[p5] - absDiffs[writeIndex] >= 0)) {
                peakFlags[p5] = 1;
                delta = 8;
            }
            if (delta > 0) delta--;
            // peaks keeps the signed slope only where a peak was flagged, so the sign tells
            // whether it was a rising or a falling peak.
            peaks[p5] = peakFlags[p5] * diffs[p5];

            // Slot 31 back was read as the 30-back slot on the previous sample, so clearing it
            // stops stale peaks from coming round again after 64 samples.
            peakTrack[wrap(writeIndex, 31, BUFFER_SIZE)] = 0;
            dif = cur - lastPeakTime;
            // A second same-sign peak within 30 samples erases the first, so of a close run of
            // same-sign peaks only the last sets a level. A peak of opposite sign erases nothing.
            if (peaks[p5] > 0) {
                peakTrack[p5] = peaks[p5];
                if (lastPeak > 0 && dif <= PEAK_TRACK_INTERVAL) peakTrack[lastPeakIndex] = 0;
                lastPeak = peakTrack[p5];
                lastPeakIndex = p5;
                lastPeakTime = cur;
            } else if (peaks[p5] < 0) {
                peakTrack[p5] = peaks[p5];
                if (lastPeak < 0 && dif <= PEAK_TRACK_INTERVAL) peakTrack[lastPeakIndex] = 0;
                lastPeak = peakTrack[p5];
                lastPeakIndex = p5;
                lastPeakTime = cur;
            }
            // After a gap of more than 30 samples the last peak is forgotten, so the next peak
            // cannot erase it.
            if (dif > PEAK_TRACK_INTERVAL)
                lastPeak = 0;
            // The level is taken from the peak slot 30 samples back, so a later same-sign peak can
            // still erase an earlier one before it is read.
            if (peakTrack[wrap(writeIndex, PEAK_TRACK_INTERVAL, BUFFER_SIZE)] > 0)
                levels[writeIndex] = 32767;
            else if (peakTrack[wrap(writeIndex, PEAK_TRACK_INTERVAL, BUFFER_SIZE)] < 0)
                levels[writeIndex] = -32768;
            else
                levels[writeIndex] = levels[p1];
        } else if (model == ReaderModel.DiffNew4K) {
            // The same scheme with a 3-sample slope, neighbours p2, p3, p7 and p8 only, and a
            // hold-off of 3 samples.
            filtered[writeIndex] = input[writeIndex] * 0.000189134728832 + input[p1] * 0.00151307783066 + input[p2] *
                    0.005295772407309 + input[p3] * 0.010591544814617 + input[p4] *
                    0.013239431018271 + input[p5] * 0.010591544814617 + input[p6] *
                    0.005295772407309 + input[p7] * 0.00151307783066 + input[p8] *
                    0.000189134728832 - (filtered[p1] * -3.630227895916819 + filtered[p2] *
                    6.428098786417692 - filtered[p3] * 6.942983628806667 + filtered[p4] *
                    4.932067023910494 - filtered[p5] * 2.335152309910459 + filtered[p6] *
                    0.715004275771348 - filtered[p7] * 0.128800362342363 + filtered[p8] *
                    0.01041260145788);

            diffs[writeIndex] = (int) (filtered[writeIndex] - filtered[p3]);
            absDiffs[writeIndex] = Math.abs(diffs[writeIndex]);
            peakFlags[p5] = 0;
            if ((delta == 0) && (absDiffs[p5] >= 100) && (absDiffs[p5] - absDiffs[p7] >= 0)
                    && (absDiffs[p5] - absDiffs[p8] >= 0) && (absDiffs[p5] - absDiffs[p3] >= 0)
                    && (absDiffs[p5] - absDiffs[p2] >= 0)) {
                peakFlags[p5] = 1;
                delta = 4;
            }
            if (delta > 0) delta--;
            peaks[p5] = peakFlags[p5] * diffs[p5];

            peakTrack[wrap(writeIndex, 31, BUFFER_SIZE)] = 0;
            dif = cur - lastPeakTime;
            if (peaks[p5] > 0) {
                peakTrack[p5] = peaks[p5];
                if (lastPeak > 0 && dif <= PEAK_TRACK_INTERVAL) peakTrack[lastPeakIndex] = 0;
                lastPeak = peakTrack[p5];
                lastPeakIndex = p5;
                lastPeakTime = cur;
            } else if (peaks[p5] < 0) {
                peakTrack[p5] = peaks[p5];
                if (lastPeak < 0 && dif <= PEAK_TRACK_INTERVAL) peakTrack[lastPeakIndex] = 0;
                lastPeak = peakTrack[p5];
                lastPeakIndex = p5;
                lastPeakTime = cur;
            }
            if (dif > PEAK_TRACK_INTERVAL)
                lastPeak = 0;
            if (peakTrack[wrap(writeIndex, PEAK_TRACK_INTERVAL, BUFFER_SIZE)] > 0)
                levels[writeIndex] = 32767;
            else if (peakTrack[wrap(writeIndex, PEAK_TRACK_INTERVAL, BUFFER_SIZE)] < 0)
                levels[writeIndex] = -32768;
            else
                levels[writeIndex] = levels[p1];
        }
        // Edges are judged on delayed levels; a change from -32768 to 32767 between pcd and
        // delayIndex is a rising edge.
        if (levels[delayIndex] > levels[pcd])
            dir = EdgeType.RAISING;
        else if (levels[delayIndex] < levels[pcd])
            dir = EdgeType.FALLING;
        else
            dir = EdgeType.NO_EDGE;
        // Only an edge opposite to the previous one counts. A repeated same-direction edge changes
        // neither the edge time nor the interval.
        if ((dir == EdgeType.RAISING && lastDir == EdgeType.FALLING) || (dir == EdgeType.FALLING && lastDir == EdgeType.RAISING)) {
            timeSince = (int) (cur - lastEdgeTime);
            zeroDeltaCount = 0;
            if (signal.getState() == SignalTracker.TrackState.IDLE) {
                // Preamble starts when the last two intervals are both short and together form one
                // preamble interval. The peak rings are cleared so thresholds adapt to the new
                // signal, and the filter hold is armed.
                if (isPreambleInterval(timeSince + lastInterval) && isShortInterval(timeSince) && isShortInterval(lastInterval)) {
                    signal.setState(SignalTracker.TrackState.PREAMBLE);
                    preambleCount = 0;
                    resetPeakArrays(true);
                    resetHistory();
                    filterHold = 150;
                } else {
                    signal.setState(SignalTracker.TrackState.IDLE);
                    resetPeakArrays(false);
                }
            } else if (signal.getState() == SignalTracker.TrackState.PREAMBLE) {
                // Data starts on a preamble-length interval preceded by a short one, when their
                // sum lies between five and seven quarter bits. The average test sits inside the
                // parentheses, so the preambleMode alternative only replaces the 48-edge average
                // check.
                double RepData = timeSince + lastInterval;
                if (RepData >= signal.getFiveQuartersBit() && RepData <= signal.getSevenQuartersBit()
                        && isPreambleInterval(timeSince) && isShortInterval(lastInterval)
                        && (preambleCount >= PREAMBLE_DETECT_THRESHOLD && averageInterval >= signal.getFourTenthsBit()
                        && averageInterval <= signal.getSixTenthsBit()
                        || preambleMode == 2 && msgNum > 0)) {
                    // Starting from LOW makes the first 1 emitted become SILENCE.
                    lastLevel = LOW;
                    signal.setState(SignalTracker.TrackState.DATA);
                    updateThresholds();
                    for (int i = 0; i < OFFSET_COUNT; i++) bitIntervals[i] = 0;
                    bitHead = 0;
                    bitCount = 0;
                    if (preambleMode == 1) preambleMode = 2;
                    if (msgNum > 0) msgNum--;
                    else preambleMode = 0;
                } else if (isPreambleInterval(timeSince + lastInterval)) {
                    preambleCount++;
                    EdgeType olddir = dir;
                    trackPeaks();
                    // Thresholds are refreshed when the falling-edge cursor reaches slot 21, which
                    // happens once per 24 maxima written.
                    if (maxCur == PEAK_BUFFER_LENGTH - 3) updateThresholds();
                    int pVal = timeSince;
                    // check if preamble bits are within error range
                    int min = (int) (signal.getSamplesPerBit() * 0.7 / 2.0);
                    int max = (int) (signal.getSamplesPerBit() * 1.3 / 2.0);
                    int ideal = (int) signal.getSamplesPerBit();
                    int actualPreamble = ideal - 2;
                    int maxPreamble = ideal + 2;
                    if (pVal < (min > actualPreamble ? actualPreamble : min)
                            || pVal > (max < maxPreamble ? maxPreamble : max)) {
                        // An out-of-range interval is stored as 9999, which holds the average far
                        // outside the 0.4 to 0.6 bit window until it leaves the 48-slot ring.
                        pVal = 9999;
                    }
                    // Keeps the running sum exact by subtracting the value being overwritten
                    // before adding the new one.
                    historySum -= averageC[historyIndex];
                    historySum += pVal;
                    averageC[historyIndex] = pVal;
                    averageInterval = historySum / (double) PEAK_HISTORY_LENGTH;
                    historyIndex = incrementIndex(historyIndex, PEAK_HISTORY_LENGTH);
                } else {
                    signal.setState(SignalTracker.TrackState.IDLE);
                    resetPeakArrays(false);
                }
            } else if (signal.getState() == SignalTracker.TrackState.DATA) {
                bitIntervals[bitHead] = timeSince;
                idx0 = bitCount;
                idx1 = incrementIndex(idx0, OFFSET_COUNT);
                idx2 = incrementIndex(idx1, OFFSET_COUNT);
                idx3 = incrementIndex(idx2, OFFSET_COUNT);
                // Counts the intervals between bitCount and bitHead across the wrap. For example,
                // bitCount 18 and bitHead 3 give 3 + 20 - 18 = 5.
                if (bitHead < bitCount) numBitsAvail = bitHead + OFFSET_COUNT - bitCount;
                else numBitsAvail = bitHead - bitCount;
                // Decoding waits until at least five older intervals are buffered. A 0 uses two
                // half-bit intervals and a 1 uses one full-bit interval, so the longer patterns
                // are tried first to keep 00 from being split apart.
                if (numBitsAvail >= 5) {
                    if (isLengthInterval(bitIntervals[idx0]
                            + bitIntervals[idx1]
                            + bitIntervals[idx2]
                            + bitIntervals[idx3])) {
                        emitBit(0);
                        emitBit(0);
                    } else if (isLengthInterval(bitIntervals[idx0]
                            + bitIntervals[idx1]
                            + bitIntervals[idx2])
                            && isWithinScaled(bitIntervals[idx0], 0.2, 0.8)
                            && isWithinScaled(bitIntervals[idx1], 0.2, 0.8)
                            && isWithinScaled(bitIntervals[idx2], 0.7, 1.3)) {
                        emitBit(0);
                        emitBit(1);
                    } else if (isLengthInterval(bitIntervals[idx0]
                            + bitIntervals[idx1]
                            + bitIntervals[idx2])
                            && isWithinScaled(bitIntervals[idx0], 0.7, 1.3)
                            && isWithinScaled(bitIntervals[idx1], 0.2, 0.8)
                            && isWithinScaled(bitIntervals[idx2], 0.2, 0.8)) {
                        emitBit(1);
                        emitBit(0);
                    } else if (isLengthInterval(bitIntervals[idx0]
                            + bitIntervals[idx1])
                            && isWithinScaled(bitIntervals[idx0], 0.7, 1.3)
                            && isWithinScaled(bitIntervals[idx1], 0.7, 1.3)) {
                        emitBit(1);
                        emitBit(1);
                    } else if (isPreambleInterval(bitIntervals[idx0]
                            + bitIntervals[idx1])) {
                        emitBit(0);
                    } else if (isPreambleInterval(bitIntervals[idx0])) {
                        emitBit(1);
                    } else if (isWithinScaled(bitIntervals[idx0], 0.75, 2.0)) {
                        emitBit(1);
                    } else if (isPreambleInterval(bitIntervals[idx1]
                            + bitIntervals[idx2])) {
                        emitBit(1);
                        emitBit(0);
                    } else if (isWithinScaled(bitIntervals[idx1], 0.75, 2.0)) {
                        emitBit(1);
                        emitBit(1);
                    } else {
                        signal.setState(SignalTracker.TrackState.IDLE);
                        resetPeakArrays(false);
                    }
                }
                // The slot just written joins the buffered intervals even when no bits were
                // emitted.
                bitHead = incrementIndex(bitHead, OFFSET_COUNT);
                EdgeType olddir = dir;
                trackPeaks();
                if (maxCur == PEAK_BUFFER_LENGTH - 3) updateThresholds();
            }
            lastEdgeTime = cur;
            lastDir = dir;
            lastInterval = timeSince;
        } else if (dir != EdgeType.NO_EDGE && lastDir == EdgeType.NO_EDGE) {
            lastEdgeTime = cur;
            lastDir = dir;
            lastInterval = 99999;
            signal.setState(SignalTracker.TrackState.IDLE);
            resetPeakArrays(false);
        }

        // Also counts the edge sample itself, since the reset at the edge happens before this
        // increment.
        zeroDeltaCount++;
        if (zeroDeltaCount > signal.getSixBits()) {
            zeroDeltaCount = 0;
            signal.setState(SignalTracker.TrackState.IDLE);
            resetPeakArrays(false);
        }

        // Shifting each lag to the next younger slot moves every index back by one modulo 64. This
        // must come after all reads of the current sample.
        p11 = p10;
        p10 = p9;
        p9 = p8;
        p8 = p7;
        p7 = p6;
        p6 = p5;
        p5 = p4;
        p4 = p3;
        p3 = p2;
        p2 = p1;
        p1 = writeIndex;
        if (writeIndex < BUFFER_SIZE - 1) writeIndex++;
        else writeIndex = 0;

        // pcd takes the old delayIndex, so the pair stays adjacent and 10 behind writeIndex.
        pcd = delayIndex;
        delayIndex++;
        if (delayIndex >= BUFFER_SIZE) delayIndex = 0;
        cur += 1L;
        return signal.isPacketReady();
    }

    /**
     * Hands over whatever packet the SignalTracker has assembled.
     */
    final byte[] getOutput() {
        return signal.getPacket();
    }

    /**
     * Gives num1 minus num2 modulo BUFFER_SIZE, never negative. Java's % keeps the sign of the
     * dividend, so BUFFER_SIZE is added and the modulo taken again: wrap(0, 10, 64) is (-10 + 64)
     * % 64 = 54.
     */
    private static int wrap(int num1, int num2, int wrapAmount) {
        return ((num1 - num2) % BUFFER_SIZE + BUFFER_SIZE) % BUFFER_SIZE;
    }

    /**
     * Inclusive range in bit periods. With 20 samples per bit, multipliers 0.7 and 1.3 accept
     * 14..26.
     */
    private boolean isWithinScaled(double target, double multIn, double multAkt) {
        return target >= signal.getSamplesPerBit() * multIn
                && target <= signal.getSamplesPerBit() * multAkt;
    }

    /**
     * Inclusive on both ends; a value exactly at getThreeQuartersBit also passes isShortInterval.
     */
    private boolean isPreambleInterval(double target) {
        return target >= signal.getThreeQuartersBit()
                && target <= signal.getFiveQuartersBit();
    }

    private boolean isShortInterval(double target) {
        return target >= signal.getQuarterBit()
                && target <= signal.getThreeQuartersBit();
    }

    /**
     * Two full bits of time, as used by the 00, 01, 10 and 11 patterns.
     */
    private boolean isLengthInterval(double target) {
        return target >= signal.getSevenQuartersBit()
                && target <= signal.getNineQuartersBit();
    }

    // A 0 repeats the last level and consumes two intervals; a 1 toggles the
    // level and consumes one interval.
    private void emitBit(int bit) {
        // Two slots are consumed because a 0 spans two half-bit intervals. lastLevel is left as it
        // is, since the level was not changed.
        if (bit == 0) {
            level = lastLevel;
            signal.addBit(level);
            bitCount = incrementIndex(bitCount, OFFSET_COUNT);
            bitCount = incrementIndex(bitCount, OFFSET_COUNT);
            return;
        }
        if (bit == 1) {
            // Toggles SILENCE to LOW and LOW to SILENCE; HIGH stays HIGH. Any bit value other than
            // 0 or 1 emits nothing and consumes nothing.
            level = lastLevel == SILENCE ? LOW : lastLevel == LOW ? SILENCE : HIGH;
            signal.addBit(level);
            lastLevel = level;
            bitCount = incrementIndex(bitCount, OFFSET_COUNT);
        }
    }

    /**
     * Steps a ring index forward, returning 0 at maxSize: 19 becomes 0 when maxSize is 20.
     */
    private static int incrementIndex(int index, int maxSize) {
        index++;
        if (index >= maxSize) index = 0;
        return index;
    }
} // end class SwipeDecoder
