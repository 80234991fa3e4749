/*
 * Turns a stream of 16-bit audio samples into bits and feeds them to a SignalDecoder2, which holds
 * the decode state, the bit timing limits and the decoded bytes. processSample must be called once
 * per sample in order. Each call runs one mode-specific stage that filters the sample and slices
 * it into a two-level signal in 64-entry ring buffers. It then looks for a level change ten
 * samples back and, from the widths between alternating changes, drives an IDLE → PREAMBLE → DATA
 * state machine kept in the SignalDecoder2. In DATA, groups of widths become bits passed to
 * processBit, and the return value reports when that object's buffer is ready.
 */
package com.bbpos.audio;

final class SignalDecoder {
	enum Edge {
		NO_EDGE, RAISING, FALLING
	}
	
	enum StopReason {
		SILENCE, LENGTH
	}

	/**
	 * Each value selects one branch of processSample's filter and slicing stage; no branch matches
	 * any other value.
	 */
	enum Mode {
		NORMAL, MOTOROLA, NexusOneWithOldSwiper, DiffNew2K, DiffNew4K
	}

	static {
		byte[] bytes = {-126, -99, -116, 90};
	}

	private Mode mode;

	/**
	 * Owns the IDLE/PREAMBLE/DATA state and every bit-length limit used below; its state is read
	 * and changed on almost every sample.
	 */
	private SignalDecoder2 signalDecoder;

	private int sampleRate;
	private int flags;

	/**
	 * All nine 64-entry arrays are rings indexed by sampleIndex, so a value written now is
	 * overwritten 64 samples later.
	 */
	private double[] rawSamples;
	private int[] slicedSamples;
	private double[] filtered;
	private double[] clampedSamples;
	private int[] differences;
	private int[] absDifferences;
	private int[] peakFlags;
	private int[] signedPeaks;
	private int[] peakRing;

	// state for MOTOROLA
	private int cooldown;
	private long lastMotorolaTime;

	// state for preamble detection and flow
	private int highThreshold;
	private int lowThreshold;
	/**
	 * Filled by trackExtremes with the highest filtered value of the last bit on each FALLING
	 * edge; updateThresholds averages it into highThreshold.
	 */
	private double[] fallingPeaks;
	/**
	 * Filled with the lowest filtered value of the last bit on each RAISING edge; averaged into
	 * lowThreshold.
	 */
	private double[] raisingTroughs;
	/**
	 * Ring of the last 48 normalized preamble pulse widths; intervalSum is kept equal to their
	 * total.
	 */
	private int[] intervals;
	/**
	 * Ring of the last 20 pulse widths seen in DATA state: head is the next write slot and tail
	 * the first width not yet turned into bits.
	 */
	private int[] intervalBuffer;
	private int fallingPeakIndex;
	private int raisingTroughIndex;
	private int sampleIndex = 0;
	private int intervalIndex;
	private int intervalSum;
	private double averageInterval;
	/**
	 * Edge detection reads slicedSamples at this index, which stays 10 samples behind sampleIndex
	 * because both advance together.
	 */
	private int ringPos;
	private long sampleCount;
	private int idleCounter;
	private int pulseWidth;
	private int lastPulseWidth;
	private int preambleCount;
	private byte currentBit;
	private byte previousBit;
	private int tail;
	private int head;

	private Edge edge;
	private long lastEdgeTime;
	private Edge lastEdge;
	/**
	 * tapN always equals (sampleIndex - N) mod 64, so rawSamples[tapN] is the sample from N calls
	 * ago.
	 */
	private int tap1Index;
	private int tap2Index;
	private int tap3Index;
	private int tap4Index;
	private int tap5Index;
	private int tap6Index;
	private int tap7Index;
	private int tap8Index;
	private int tap9Index;
	private int tap10Index;
	private int tap11Index;
	private int previousRingPos;
	/**
	 * Keeps the filter running for up to 150 samples after a preamble start, even if the state
	 * falls back to IDLE.
	 */
	private int guardCount;

	// state for DiffNew2K and DiffNew4K
	private int peakCooldown;
	private int lastPeakValue;
	private int lastPeakIndex;
	private long lastPeakTime;
	private long timeSinceLastPeak;
	// window over the interval buffer while decoding data
	private int slot0Index;
	private int slot1Index;
	private int slot2Index;
	private int slot3Index;
	private int pendingCount;

	// ring index "offset" steps before "index"; the ring size is always 64
	private static int durationToIndex(int index, int offset, int nSamples) {
		return ((index - offset) % 64 + 64) % 64;
	}

	/**
	 * Wraps to 0 at nSamples, e.g. nextIndex(19, 20) is 0.
	 */
	private static int nextIndex(int i, int nSamples) {
		return (++i) >= nSamples ? 0 : i;
	}

	/**
	 * Sets every ring, counter and tap so that the first processSample call sees a consistent
	 * history of zeros.
	 */
	public SignalDecoder(StopReason reason, int sampleRate, int mtek, Mode mode,
			LengthPattern[] lengthPatterns, int flags) {
		this.mode = mode;

		signalDecoder = new SignalDecoder2(reason, sampleRate, 44100, null);

		this.sampleRate = sampleRate;
		this.flags = flags;

		fallingPeaks = new double[24];
		raisingTroughs = new double[24];
		intervals = new int[48];
		intervalBuffer = new int[20];

		this.rawSamples = new double[64];
		this.slicedSamples = new int[64];
		this.filtered = new double[64];
		this.clampedSamples = new double[64];
		this.differences = new int[64];
		this.absDifferences = new int[64];
		this.peakFlags = new int[64];
		this.signedPeaks = new int[64];
		this.peakRing = new int[64];
		this.cooldown = 7;
		this.lastMotorolaTime = 0;

		// init state
		this.signalDecoder.reset();
		this.sampleIndex = 0;
		// ringPos starts at 54, ten slots behind sampleIndex 0.
		this.ringPos = durationToIndex(ringPos, 10, 64);
		this.sampleCount = 0;
		this.idleCounter = 0;
		this.edge = Edge.NO_EDGE;
		// A width of 99999 can fall in no bit range, so the first edge pair cannot be mistaken for
		// a preamble.
		this.pulseWidth = 99999;
		this.lastEdgeTime = 0;
		this.lastEdge = Edge.NO_EDGE;
		this.lastPulseWidth = 99999;
		this.preambleCount = 0;
		// Bit value 2 marks that no earlier bit exists; emitBit passes it on as 2 until DATA state
		// sets previousBit to 1.
		this.currentBit = 2;
		this.previousBit = 2;
		resetState(true);
		resetIntervals();
		tap1Index = ((sampleIndex - 1) % 64 + 64) % 64;
		tap2Index = ((sampleIndex - 2) % 64 + 64) % 64;
		tap3Index = ((sampleIndex - 3) % 64 + 64) % 64;
		tap4Index = ((sampleIndex - 4) % 64 + 64) % 64;
		tap5Index = ((sampleIndex - 5) % 64 + 64) % 64;
		tap6Index = ((sampleIndex - 6) % 64 + 64) % 64;
		tap7Index = ((sampleIndex - 7) % 64 + 64) % 64;
		tap8Index = ((sampleIndex - 8) % 64 + 64) % 64;
		tap9Index = ((sampleIndex - 9) % 64 + 64) % 64;
		tap10Index = ((sampleIndex - 10) % 64 + 64) % 64;
		tap11Index = ((sampleIndex - 11) % 64 + 64) % 64;
		// previousRingPos is 53, one slot behind ringPos, so the first edge test compares two
		// adjacent samples.
		previousRingPos = durationToIndex(ringPos, 1, 64);
		guardCount = 0;

		// init state for DiffNew2K and DiffNew4K and the data window
		this.peakCooldown = 8;
		this.lastPeakValue = 0;
		this.lastPeakIndex = 0;
		this.lastPeakTime = 0;
		this.timeSinceLastPeak = 0;
		// The four slots are consecutive entries of intervalBuffer starting at tail; DATA decoding
		// recomputes them for every width.
		this.slot0Index = tail;
		this.slot1Index = nextIndex(slot0Index, 20);
		this.slot2Index = nextIndex(slot1Index, 20);
		this.slot3Index = nextIndex(slot2Index, 20);
		this.pendingCount = 0;
	}

	/**
	 * A partial reset only restores the ±300 thresholds and restarts both write indexes; the
	 * stored extremes are zeroed only when fullReset is true.
	 */
	private void resetState(boolean fullReset) {
		this.highThreshold = 300;
		this.lowThreshold = -300;
		this.fallingPeakIndex = 0;
		this.raisingTroughIndex = 0;
		if (fullReset) {
			for (int i = 0; i < 24; i++) {
				fallingPeaks[i] = 0;
				raisingTroughs[i] = 0;
			}
		}
	}

	/**
	 * Thresholds stay at ±300 in that mode, when the stop reason is LENGTH, or when flag bit 8 is
	 * set.
	 */
	private void updateThresholds() {
		if (mode == Mode.NexusOneWithOldSwiper || signalDecoder.getMode() == StopReason.LENGTH
				|| (flags & 8) == 8) {
			highThreshold = 300;
			lowThreshold = -300;
			return;
		}
		this.highThreshold = 0;
		this.lowThreshold = 0;
		// The sums become a fraction of the average extreme: 24 stored maxima of 8000 give 192000
		// / 24 / 2 = 4000, or 2000 when flag bit 4 is set.
		for (int i = 0; i < 24; i++) {
			this.highThreshold += (int) fallingPeaks[i];
			this.lowThreshold += (int) raisingTroughs[i];
		}
		if ((flags & 4) == 4) {
			this.highThreshold = highThreshold / 24 / 4;
			this.lowThreshold = lowThreshold / 24 / 4;
		} else {
			this.highThreshold = highThreshold / 24 / 2;
			this.lowThreshold = lowThreshold / 24 / 2;
		}
	}

	private void resetIntervals() {
		for (int i = 0; i < 48; i++) {
			intervals[i] = 0;
		}
		intervalIndex = 0;
		intervalSum = 0;
		averageInterval = 0;
	}

	/**
	 * Records the extreme of the filtered signal over the bit just ended; it does nothing where
	 * updateThresholds would ignore the result anyway.
	 */
	private void trackExtremes() {
		if (mode == Mode.NexusOneWithOldSwiper
				|| signalDecoder.getMode() == StopReason.LENGTH) {
			return;
		}
		double peak = 0;
		double trough = 0;
		if (this.edge == Edge.RAISING) {
			peak = 32767;
			int idx = ringPos;
			// Walks back from ringPos for getSamplesPerBit() samples, wrapping from index 0 to 63.
			for (int i = 0; i < (int) signalDecoder.getSamplesPerBit(); i++) {
				if (filtered[idx] < peak) {
					peak = filtered[idx];
				}
				idx--;
				if (idx < 0) {
					idx = 63;
				}
			}
			raisingTroughs[raisingTroughIndex] = peak;
			raisingTroughIndex = nextIndex(raisingTroughIndex, 24);
		} else if (this.edge == Edge.FALLING) {
			trough = -32768;
			int idx = ringPos;
			for (int i = 0; i < (int) signalDecoder.getSamplesPerBit(); i++) {
				if (filtered[idx] > trough) {
					trough = filtered[idx];
				}
				idx--;
				if (idx < 0) {
					idx = 63;
				}
			}
			fallingPeaks[fallingPeakIndex] = trough;
			fallingPeakIndex = nextIndex(fallingPeakIndex, 24);
		}
	}

	/**
	 * Handles one sample: filter and slice by mode, find an edge at ringPos, run the state
	 * machine, then advance every ring index by one.
	 */
	final boolean processSample(final short sample) {
		rawSamples[sampleIndex] = sample;

		// filter and sample/quantize
		if (mode == Mode.NORMAL) {
			// With flag bit 2 the filter always runs; bit 0x20 selects the first coefficient set,
			// otherwise the sample rate selects between the other two.
			if ((flags & 2) == 2) {
				if ((flags & 0x20) == 32) {
					// An eighth-order recursive filter: weighted current and eight past raw
					// samples, minus weighted eight past filtered outputs, all read through the
					// taps.
					filtered[sampleIndex] = (((((1.2254131636585e-05 * rawSamples[sampleIndex]
							+ 9.803305309268e-05 * rawSamples[tap1Index])
							+ 0.00034311568582438 * rawSamples[tap2Index])
							+ 0.00068623137164876 * rawSamples[tap3Index])
							+ 0.00085778921456095 * rawSamples[tap4Index])
							+ 0.00068623137164876 * rawSamples[tap5Index])
							+ 0.00034311568582438 * rawSamples[tap6Index]
							+ 9.803305309268e-05 * rawSamples[tap7Index]
							+ 1.2254131636585e-05 * rawSamples[tap8Index]
							- ((((((-5.082691067292929 * filtered[tap1Index]
									+ 11.671939441545106 * filtered[tap2Index]) -
									15.716031988819847 * filtered[tap3Index]) + 13.515543856388458 * filtered[tap4Index])
									- 7.579335682826081 * filtered[tap5Index])
									+ 2.700585579498258 * filtered[tap6Index])
									- 0.557983022920296 * filtered[tap7Index]
									+ 0.051109942126294 * filtered[tap8Index]);
				} else {
					if (sampleRate < 6000) {
						filtered[sampleIndex] = (((((0.00122130219055
								* rawSamples[sampleIndex] + 0.009770417524403
								* rawSamples[tap1Index]) + 0.034196461335411
								* rawSamples[tap2Index]) + 0.068392922670821
								* rawSamples[tap3Index]) + 0.085491153338527
								* rawSamples[tap4Index]) + 0.068392922670821
								* rawSamples[tap5Index])
								+ 0.034196461335411 * rawSamples[tap6Index]
								+ 0.009770417524403 * rawSamples[tap7Index]
								+ 0.00122130219055 * rawSamples[tap8Index]
								- ((((((-2.18280371723522 * filtered[tap1Index]
										+ 2.990304913083172 * filtered[tap2Index]) -
										2.530910169286827 * filtered[tap3Index]) + 1.500195796490402
										* filtered[tap4Index]) - 0.60090342497911 *
										filtered[tap5Index]) + 0.160374894400523 *
										filtered[tap6Index]) - 0.02545031672786 * filtered[tap7Index]
										+ 0.001845385035817 * filtered[tap8Index]);
					} else {
						filtered[sampleIndex] = (((((0.015790482894183
								* rawSamples[sampleIndex] + 0.126323863153463
								* rawSamples[tap1Index]) + 0.442133521037121
								* rawSamples[tap2Index]) + 0.884267042074242
								* rawSamples[tap3Index]) + 1.105333802592802
								* rawSamples[tap4Index]) + 0.884267042074242
								* rawSamples[tap5Index])
								+ 0.442133521037121 * rawSamples[tap6Index]
								+ 0.126323863153463 * rawSamples[tap7Index]
								+ 0.015790482894183 * rawSamples[tap8Index]
								- ((((((0.703089537654633 * filtered[tap1Index]
										+ 1.260523059873258 * filtered[tap2Index]) +
										0.553059169732008 * filtered[tap3Index]) + 0.392799319753115
										* filtered[tap4Index]) + 0.09882634346948 *
										filtered[tap5Index]) + 0.030423827492119 *
										filtered[tap6Index]) + 0.003366207326548 * filtered[tap7Index]
										+ 0.000276155609659 * filtered[tap8Index]);
					}
				}
			} else {
				// Without flag bit 2, filtering runs only while a preamble or data is being
				// decoded, or while guardCount lasts, and never with flag bit 1 set; otherwise the
				// raw sample passes through.
				if ((signalDecoder.getState() != SignalDecoder2.DecodeState.IDLE
						|| guardCount != 0) && (flags & 1) != 1) {
					if ((flags & 0x20) == 32) {
						filtered[sampleIndex] = (((((1.2254131636585e-05 * rawSamples[sampleIndex]
								+ 9.803305309268e-05 * rawSamples[tap1Index])
								+ 0.00034311568582438 * rawSamples[tap2Index])
								+ 0.00068623137164876 * rawSamples[tap3Index])
								+ 0.00085778921456095 * rawSamples[tap4Index])
								+ 0.00068623137164876 * rawSamples[tap5Index])
								+ 0.00034311568582438 * rawSamples[tap6Index]
								+ 9.803305309268e-05 * rawSamples[tap7Index]
								+ 1.2254131636585e-05 * rawSamples[tap8Index]
								- ((((((-5.082691067292929 * filtered[tap1Index]
										+ 11.671939441545106 * filtered[tap2Index]) -
										15.716031988819847 * filtered[tap3Index]) + 13.515543856388458 * filtered[tap4Index])
										- 7.579335682826081 * filtered[tap5Index])
										+ 2.700585579498258 * filtered[tap6Index])
										- 0.557983022920296 * filtered[tap7Index]
										+ 0.051109942126294 * filtered[tap8Index]);
					} else {
						if (sampleRate < 6000) {
							filtered[sampleIndex] = (((((0.00122130219055
									* rawSamples[sampleIndex] + 0.009770417524403
									* rawSamples[tap1Index]) + 0.034196461335411
									* rawSamples[tap2Index]) + 0.068392922670821
									* rawSamples[tap3Index]) + 0.085491153338527
									* rawSamples[tap4Index]) + 0.068392922670821
									* rawSamples[tap5Index])
									+ 0.034196461335411 * rawSamples[tap6Index]
									+ 0.009770417524403 * rawSamples[tap7Index]
									+ 0.00122130219055 * rawSamples[tap8Index]
									- ((((((-2.18280371723522 * filtered[tap1Index]
											+ 2.990304913083172 * filtered[tap2Index]) -
											2.530910169286827 * filtered[tap3Index]) + 1.500195796490402
											* filtered[tap4Index]) - 0.60090342497911 *
											filtered[tap5Index]) + 0.160374894400523 *
											filtered[tap6Index]) - 0.02545031672786 * filtered[tap7Index]
											+ 0.001845385035817 * filtered[tap8Index]);
						} else {
							filtered[sampleIndex] = (((((0.015790482894183
									* rawSamples[sampleIndex] + 0.126323863153463
									* rawSamples[tap1Index]) + 0.442133521037121
									* rawSamples[tap2Index]) + 0.884267042074242
									* rawSamples[tap3Index]) + 1.105333802592802
									* rawSamples[tap4Index]) + 0.884267042074242
									* rawSamples[tap5Index])
									+ 0.442133521037121 * rawSamples[tap6Index]
									+ 0.126323863153463 * rawSamples[tap7Index]
									+ 0.015790482894183 * rawSamples[tap8Index]
									- ((((((0.703089537654633 * filtered[tap1Index]
											+ 1.260523059873258 * filtered[tap2Index]) +
											0.553059169732008 * filtered[tap3Index]) + 0.392799319753115
											* filtered[tap4Index]) + 0.09882634346948 *
											filtered[tap5Index]) + 0.030423827492119 *
											filtered[tap6Index]) + 0.003366207326548 *
											filtered[tap7Index]
											+ 0.000276155609659 * filtered[tap8Index]);
						}
					}
					// guardCount counts down only on this path, one per filtered sample.
					if (guardCount > 0) {
						guardCount--;
					}
				} else {
					filtered[sampleIndex] = rawSamples[sampleIndex];
				}
			}
			// Hysteresis slicing: values between the two thresholds keep the previous sliced
			// level, so a small wobble cannot produce an edge.
			if (filtered[sampleIndex] >= highThreshold) {
				slicedSamples[sampleIndex] = 32767;
			} else if (filtered[sampleIndex] <= lowThreshold) {
				slicedSamples[sampleIndex] = -32768;
			} else {
				slicedSamples[sampleIndex] = slicedSamples[tap1Index];
			}
			// Removes a one-sample spike: a high sample between two low ones, or the reverse, is
			// set to match its neighbours; flag bit 0x10 turns this off.
			if (sampleRate < 6000 && (flags & 0x10) != 16){
				if (slicedSamples[tap2Index] <= -32768
						&& slicedSamples[tap1Index] >= 32767
						&& slicedSamples[sampleIndex] <= -32768) {
					slicedSamples[tap1Index] = -32768;
				} else if (slicedSamples[tap2Index] >= 32767
						&& slicedSamples[tap1Index] <= -32768
						&& slicedSamples[sampleIndex] >= 32767) {
					slicedSamples[tap1Index] = 32767;
				}
			}
			// Below 5000 Hz a two-sample spike between opposite neighbours is also flattened.
			if (sampleRate < 5000) {
				if (slicedSamples[tap3Index] <= -32768
						&& slicedSamples[tap2Index] >= 32767
						&& slicedSamples[tap1Index] >= 32767
						&& slicedSamples[sampleIndex] <= -32768) {
					slicedSamples[tap1Index] = -32768;
					slicedSamples[tap2Index] = -32768;
				} else if (slicedSamples[tap3Index] >= 32767
						&& slicedSamples[tap2Index] <= -32768
						&& slicedSamples[tap1Index] <= -32768
						&& slicedSamples[sampleIndex] >= 32767) {
					slicedSamples[tap1Index] = 32767;
					slicedSamples[tap2Index] = 32767;
				}
			}
		}
		else if (mode == Mode.MOTOROLA) {
			// This mode does no filtering; it treats a local maximum as a level flip.
			filtered[sampleIndex] = rawSamples[sampleIndex];
			if (cooldown == 0) {
				// A flip needs the sample five back to be at least its five older and five newer
				// neighbours and at least 7000. Because cooldown blocks the next 7 samples, gaps
				// of 8 to 14 or at least 18 samples are accepted, while 15 to 17 are rejected.
				if (filtered[tap5Index] >= filtered[tap10Index]
						&& filtered[tap5Index] >= filtered[tap9Index]
						&& filtered[tap5Index] >= filtered[tap8Index]
						&& filtered[tap5Index] >= filtered[tap7Index]
						&& filtered[tap5Index] >= filtered[tap6Index]
						&& filtered[tap5Index] >= filtered[sampleIndex]
						&& filtered[tap5Index] >= filtered[tap1Index]
						&& filtered[tap5Index] >= filtered[tap2Index]
						&& filtered[tap5Index] >= filtered[tap3Index]
						&& filtered[tap5Index] >= filtered[tap4Index]
						&& filtered[tap5Index] >= 7000
						&& (filtered[tap5Index] > 0 || filtered[((sampleIndex - 4) % 64 + 64) % 64] > 0)
						&& ((sampleCount - lastMotorolaTime <= 14)
								|| sampleCount - lastMotorolaTime >= 18)) {
					// The sliced level at tap5 becomes the opposite of the level one sample before
					// it.
					if (slicedSamples[((sampleIndex - 6) % 64 + 64) % 64] >= 0) {
						slicedSamples[tap5Index] = -32768;
					} else {
						slicedSamples[tap5Index] = 32767;
					}
					cooldown = 7;
					lastMotorolaTime = sampleCount;
				} else {
					slicedSamples[tap5Index] = slicedSamples[((sampleIndex - 6) % 64 + 64) % 64];
				}
			} else {
				// Without a flip, tap5 holds tap6's level; the write is five samples behind but
				// the edge test at ten back still sees it finished.
				slicedSamples[tap5Index] = slicedSamples[((sampleIndex - 6) % 64 + 64) % 64];
				if (cooldown > 0) {
					cooldown--;
				}
			}
		}
		else if (mode == Mode.NexusOneWithOldSwiper) {
			// The spike removal of the NORMAL branch is applied to the raw input first, before any
			// filtering.
			clampedSamples[sampleIndex] = rawSamples[sampleIndex];
			if (clampedSamples[tap2Index] <= -32768
					&& clampedSamples[tap1Index] >= 32767
					&& clampedSamples[sampleIndex] <= -32768) {
				clampedSamples[tap1Index] = -32768;
			} else if (clampedSamples[tap2Index] >= 32767
					&& clampedSamples[tap1Index] <= -32768
					&& clampedSamples[sampleIndex] >= 32767) {
				clampedSamples[tap1Index] = 32767;
			}
			if (clampedSamples[tap3Index] <= -32768
					&& clampedSamples[tap2Index] >= 32767
					&& clampedSamples[tap1Index] >= 32767
					&& clampedSamples[sampleIndex] <= -32768) {
				clampedSamples[tap1Index] = -32768;
				clampedSamples[tap2Index] = -32768;
			}
			else if (clampedSamples[tap3Index] >= 32767
					&& clampedSamples[tap2Index] <= -32768
					&& clampedSamples[tap1Index] <= -32768
					&& clampedSamples[sampleIndex] >= 32767) {
				clampedSamples[tap1Index] = 32767;
				clampedSamples[tap2Index] = 32767;
			}
			// The filter output is produced three samples late so its inputs at tap3..tap11 are
			// already past the spike fixes, which change only tap1 and tap2.
			filtered[tap3Index] = (((((0.00122130219055 * clampedSamples[tap3Index]
					+ 0.009770417524403 * clampedSamples[tap4Index])
					+ 0.034196461335411 * clampedSamples[tap5Index])
					+ 0.068392922670821 * clampedSamples[tap6Index])
					+ 0.085491153338527 * clampedSamples[tap7Index])
					+ 0.068392922670821 * clampedSamples[tap8Index])
					+ 0.034196461335411 * clampedSamples[tap9Index]
					+ 0.009770417524403 * clampedSamples[tap10Index]
					+ 0.00122130219055 * clampedSamples[tap11Index]
					- ((((((-2.18280371723522 * filtered[tap4Index]
					+ 2.990304913083172 * filtered[tap5Index])
					- 2.530910169286827 * filtered[tap6Index])
					+ 1.500195796490402 * filtered[tap7Index])
					- 0.60090342497911 * filtered[tap8Index])
					+ 0.160374894400523 * filtered[tap9Index])
					- 0.02545031672786 * filtered[tap10Index]
					+ 0.001845385035817 * filtered[tap11Index]);
			// Slices against the thresholds; in this mode they stay at ±300.
			if (filtered[tap3Index] >= highThreshold) {
				slicedSamples[tap3Index] = 32767;
			} else if (filtered[tap3Index] <= lowThreshold) {
				slicedSamples[tap3Index] = -32768;
			} else {
				slicedSamples[tap3Index] = slicedSamples[tap4Index];
			}
			// The spike fixes are repeated on the sliced output, three samples behind where the
			// NORMAL branch applies them.
			if (slicedSamples[tap5Index] <= -32768
					&& slicedSamples[tap4Index] >= 32767
					&& slicedSamples[tap3Index] <= -32768) {
				slicedSamples[tap4Index] = -32768;
			}
			else if (slicedSamples[tap5Index] >= 32767
					&& slicedSamples[tap4Index] <= -32768
					&& slicedSamples[tap3Index] >= 32767) {
				slicedSamples[tap4Index] = 32767;
			}
			if (slicedSamples[tap6Index] <= -32768
					&& slicedSamples[tap5Index] >= 32767
					&& slicedSamples[tap4Index] >= 32767
					&& slicedSamples[tap3Index] <= -32768) {
				slicedSamples[tap4Index] = -32768;
				slicedSamples[tap5Index] = -32768;
			}
			else if (slicedSamples[tap6Index] >= 32767
					&& slicedSamples[tap5Index] <= -32768
					&& slicedSamples[tap4Index] <= -32768
					&& slicedSamples[tap3Index] >= 32767) {
				slicedSamples[tap4Index] = 32767;
				slicedSamples[tap5Index] = 32767;
			}
		}
		else if (mode == Mode.DiffNew2K) {
			// Filters, then looks for peaks in the change of the filtered signal over two samples
			// rather than in its level.
			filtered[sampleIndex] = (((((5.6153572214e-05 * rawSamples[sampleIndex]
					+ 0.00044922857771 * rawSamples[tap1Index])
					+ 0.001572300021984 * rawSamples[tap2Index])
					+ 0.003144600043967 * rawSamples[tap3Index])
					+ 0.003930750054959 * rawSamples[tap4Index])
					+ 0.003144600043967 * rawSamples[tap5Index])
					+ 0.001572300021984 * rawSamples[tap6Index]
					+ 0.00044922857771 * rawSamples[tap7Index]
					+ 5.6153572214e-05 * rawSamples[tap8Index]
					- (((((-4.355808286466951 * filtered[tap1Index]
							+ 8.818291617321238 * filtered[tap2Index])
							- 10.652441899879769 * filtered[tap3Index])
							+ 8.326165573036315 * filtered[tap4Index])
							- 4.286901445233071 * filtered[tap5Index])
							+ 1.414001912920507 * filtered[tap6Index]
							- 0.272318832763285 * filtered[tap7Index]
							+ 0.023386675551722 * filtered[tap8Index]);
			differences[sampleIndex] = (int) (filtered[sampleIndex] - filtered[tap2Index]);
			absDifferences[sampleIndex] = Math.abs(differences[sampleIndex]);
			peakFlags[tap5Index] = 0;
			// A peak at tap5 needs a change of at least 100 and at least its neighbours at
			// tap8–tap10 and tap0–tap2; after one, no other can be found for 8 samples.
			if (peakCooldown == 0
					&& absDifferences[tap5Index] >= 100
					&& (absDifferences[tap5Index] - absDifferences[tap8Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap9Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap10Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap2Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap1Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[sampleIndex]) >= 0) {
				peakFlags[tap5Index] = 1;
				peakCooldown = 8;
			}
			if (peakCooldown > 0) {
				peakCooldown--;
			}
			// signedPeaks keeps the change with its sign at a peak and 0 elsewhere.
			signedPeaks[tap5Index] = peakFlags[tap5Index] * differences[tap5Index];
			// Clears the slot read at 30 back on the previous sample, so a stale peak from 64
			// samples ago cannot reappear there.
			peakRing[((sampleIndex - 31) % 64 + 64) % 64] = 0;
			timeSinceLastPeak = sampleCount - lastPeakTime;
			if (signedPeaks[tap5Index] > 0) {
				peakRing[tap5Index] = signedPeaks[tap5Index];
				// Of two peaks of the same sign within 30 samples, only the later one stays in
				// peakRing.
				if (lastPeakValue > 0 && (timeSinceLastPeak <= 30)) {
					peakRing[lastPeakIndex] = 0;
				}
				lastPeakValue = peakRing[tap5Index];
				lastPeakIndex = tap5Index;
				lastPeakTime = sampleCount;
			} else if (signedPeaks[tap5Index] < 0) {
				peakRing[tap5Index] = signedPeaks[tap5Index];
				if (lastPeakValue < 0 && (timeSinceLastPeak <= 30)) {
					peakRing[lastPeakIndex] = 0;
				}
				lastPeakValue = peakRing[tap5Index];
				lastPeakIndex = tap5Index;
				lastPeakTime = sampleCount;
			}
			// After 30 samples without a peak, the next peak never cancels an earlier one.
			if (timeSinceLastPeak > 30) {
				lastPeakValue = 0;
			}
			// The level is read 30 samples back, after any later same-sign peak has had time to
			// cancel it: positive sets high, negative sets low, zero holds.
			if (peakRing[((sampleIndex - 30) % 64 + 64) % 64] > 0) {
				slicedSamples[sampleIndex] = 32767;
			} else if (peakRing[((sampleIndex - 30) % 64 + 64) % 64] < 0) {
				slicedSamples[sampleIndex] = -32768;
			} else {
				slicedSamples[sampleIndex] = slicedSamples[tap1Index];
			}
		}
		else if (mode == Mode.DiffNew4K) {
			filtered[sampleIndex] = (((((0.000189134728832
					* rawSamples[sampleIndex] + 0.00151307783066
					* rawSamples[tap1Index]) + 0.005295772407309
					* rawSamples[tap2Index]) + 0.010591544814617
					* rawSamples[tap3Index]) + 0.013239431018271
					* rawSamples[tap4Index]) + 0.010591544814617
					* rawSamples[tap5Index])
					+ 0.005295772407309 * rawSamples[tap6Index]
					+ 0.00151307783066 * rawSamples[tap7Index]
					+ 0.000189134728832 * rawSamples[tap8Index]
					- ((((((-3.630227895916819 * filtered[tap1Index]
							+ 6.428098786417692 * filtered[tap2Index]) -
							6.942983628806667 * filtered[tap3Index]) + 4.932067023910494 * filtered[tap4Index])
							- 2.335152309910459 * filtered[tap5Index])
							+ 0.715004275771348 * filtered[tap6Index])
							- 0.128800362342363 * filtered[tap7Index]
							+ 0.01041260145788 * filtered[tap8Index]);
			// Same as the 2K branch, but the change spans three samples, the neighbour test uses
			// tap2, tap3, tap7 and tap8, and the lockout is 4 samples.
			differences[sampleIndex] = (int) (filtered[sampleIndex] - filtered[tap3Index]);
			absDifferences[sampleIndex] = Math.abs(differences[sampleIndex]);
			peakFlags[tap5Index] = 0;
			if (peakCooldown == 0
					&& absDifferences[tap5Index] >= 100
					&& (absDifferences[tap5Index] - absDifferences[tap7Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap8Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap3Index]) >= 0
					&& (absDifferences[tap5Index] - absDifferences[tap2Index]) >= 0) {
				peakFlags[tap5Index] = 1;
				peakCooldown = 4;
			}
			if (peakCooldown > 0) {
				peakCooldown--;
			}
			signedPeaks[tap5Index] = peakFlags[tap5Index] * differences[tap5Index];
			peakRing[((sampleIndex - 31) % 64 + 64) % 64] = 0;
			timeSinceLastPeak = sampleCount - lastPeakTime;
			if (signedPeaks[tap5Index] > 0) {
				peakRing[tap5Index] = signedPeaks[tap5Index];
				if (lastPeakValue > 0 && timeSinceLastPeak <= 30) {
					peakRing[lastPeakIndex] = 0;
				}
				lastPeakValue = peakRing[tap5Index];
				lastPeakIndex = tap5Index;
				lastPeakTime = sampleCount;
			} else if (signedPeaks[tap5Index] < 0) {
				peakRing[tap5Index] = signedPeaks[tap5Index];
				if (lastPeakValue < 0 && timeSinceLastPeak <= 30) {
					peakRing[lastPeakIndex] = 0;
				}
				lastPeakValue = peakRing[tap5Index];
				lastPeakIndex = tap5Index;
				lastPeakTime = sampleCount;
			}
			if (timeSinceLastPeak > 30) {
				lastPeakValue = 0;
			}
			if (peakRing[((sampleIndex - 30) % 64 + 64) % 64] > 0) {
				slicedSamples[sampleIndex] = 32767;
			} else if (peakRing[((sampleIndex - 30) % 64 + 64) % 64] < 0) {
				slicedSamples[sampleIndex] = -32768;
			} else {
				slicedSamples[sampleIndex] = slicedSamples[tap1Index];
			}
		}

		// find edges
		if (slicedSamples[ringPos] > slicedSamples[previousRingPos]) {
			edge = Edge.RAISING;
		} else if (slicedSamples[ringPos] < slicedSamples[previousRingPos]) {
			edge = Edge.FALLING;
		} else {
			edge = Edge.NO_EDGE;
		}

		// decode incoming data (each of these code blocks represents one state of the state machine)
		if ((edge == Edge.RAISING && lastEdge == Edge.FALLING)
				|| (edge == Edge.FALLING && lastEdge == Edge.RAISING)) {
			pulseWidth = (int) (sampleCount - lastEdgeTime);
			idleCounter = 0;
			if (signalDecoder.getState() == SignalDecoder2.DecodeState.IDLE) {
				// A preamble starts when two short widths together make up one preamble period.
				if (inPreambleRange(pulseWidth + lastPulseWidth) && inShortRange(pulseWidth)
						&& inShortRange(lastPulseWidth)) {
					signalDecoder.setState(SignalDecoder2.DecodeState.PREAMBLE);
					preambleCount = 0;
					resetState(true);
					resetIntervals();
					// The state and threshold history restart from zero, and the filter is held on
					// for 150 samples.
					guardCount = 150;
				} else {
					resetState(false);
				}
			} else if (signalDecoder.getState() == SignalDecoder2.DecodeState.PREAMBLE) {
				// The end of the preamble is a short width followed by a preamble-range width,
				// with their sum between 5/4 and 7/4 bit. It also needs at least 48 preamble pairs
				// and an average interval between the 0.4 and 0.6 bit limits.
				if ((pulseWidth + lastPulseWidth >= signalDecoder.getFiveQuarterBit()
						&& pulseWidth + lastPulseWidth <= signalDecoder.getSevenQuarterBit())
						&& inPreambleRange(pulseWidth) && inShortRange(lastPulseWidth)
						&& preambleCount >= 48
						&& averageInterval >= signalDecoder.getFourTenthBit()
						&& averageInterval <= signalDecoder.getSixTenthBit()) {
					// The first data bit is coded against 1, and the DATA buffers start empty.
					previousBit = 1;
					signalDecoder.setState(SignalDecoder2.DecodeState.DATA);
					updateThresholds();
					for (int i = 0; i < 20; i++) {
						intervalBuffer[i] = 0;
					}
					head = 0;
					tail = 0;
				} else if (inPreambleRange(pulseWidth + lastPulseWidth)) {
					preambleCount++;
					trackExtremes();
					if (fallingPeakIndex == 21) {
						updateThresholds();
					}
					double normalizedInterval = pulseWidth;
					// A width is kept only between 0.35·spb (at most spb − 2) and 0.65·spb (at
					// least spb + 2); with 20 samples per bit this is 7..22.
					int lowerBound = (int) (signalDecoder.getSamplesPerBit() * 0.7 / 2);
					if (lowerBound > (int) signalDecoder.getSamplesPerBit() - 2) {
						lowerBound = (int) signalDecoder.getSamplesPerBit() - 2;
					}
					int upperBound = (int) (signalDecoder.getSamplesPerBit() * 1.3 / 2);
					if (upperBound < (int) signalDecoder.getSamplesPerBit() + 2) {
						upperBound = (int) signalDecoder.getSamplesPerBit() + 2;
					}
					// An out-of-range width becomes 9999, which pushes averageInterval out of
					// range for the next 48 pairs.
					if (normalizedInterval < lowerBound || normalizedInterval > upperBound) {
						normalizedInterval = 9999;
					}
					// Keeps intervalSum equal to the ring total by removing the entry being
					// overwritten; zeros from resetIntervals count until all 48 slots are filled.
					intervalSum -= intervals[intervalIndex];
					intervalSum += normalizedInterval;
					intervals[intervalIndex] = (int) normalizedInterval;
					averageInterval = intervalSum / 48.0;
					intervalIndex = nextIndex(intervalIndex, 48);
				} else {
					signalDecoder.setState(SignalDecoder2.DecodeState.IDLE);
					resetState(false);
				}
			} else if (signalDecoder.getState() == SignalDecoder2.DecodeState.DATA) {
				// The width is stored at head but not counted in pendingCount until head advances
				// below.
				intervalBuffer[head] = pulseWidth;
				slot0Index = tail;
				slot1Index = nextIndex(slot0Index, 20);
				slot2Index = nextIndex(slot1Index, 20);
				slot3Index = nextIndex(slot2Index, 20);
				// pendingCount counts widths from tail to head with wraparound, e.g. head 2 and
				// tail 18 give 2 + 20 − 18 = 4.
				if (head < tail) {
					pendingCount = head + 20 - tail;
				} else {
					pendingCount = head - tail;
				}
				// Bits are decoded only with at least five widths pending, so the four slots
				// always hold real widths.
				if (pendingCount >= 5) {
					// Patterns are tried longest first against one long period (7/4 to 9/4 bit).
					// Four halves give 0,0; two halves then a whole give 0,1; a whole then two
					// halves give 1,0; and two wholes give 1,1. With 20 samples per bit, halves
					// are 4..16 and wholes 14..26.
					if (inLongRange(intervalBuffer[slot0Index] + intervalBuffer[slot1Index]
							+ intervalBuffer[slot2Index] + intervalBuffer[slot3Index])) {
						emitBit(0);
						emitBit(0);
					} else if (inLongRange(intervalBuffer[slot0Index] + intervalBuffer[slot1Index]
							+ intervalBuffer[slot2Index])
							&& inRange(intervalBuffer[slot0Index], 0.2, 0.8)
							&& inRange(intervalBuffer[slot1Index], 0.2, 0.8)
							&& inRange(intervalBuffer[slot2Index], 0.7, 1.3)) {
						emitBit(0);
						emitBit(1);
					} else if (inLongRange(intervalBuffer[slot0Index] + intervalBuffer[slot1Index]
							+ intervalBuffer[slot2Index])
							&& inRange(intervalBuffer[slot0Index], 0.7, 1.3)
							&& inRange(intervalBuffer[slot1Index], 0.2, 0.8)
							&& inRange(intervalBuffer[slot2Index], 0.2, 0.8)) {
						emitBit(1);
						emitBit(0);
					} else if (inLongRange(intervalBuffer[slot0Index] + intervalBuffer[slot1Index])
							&& inRange(intervalBuffer[slot0Index], 0.7, 1.3)
							&& inRange(intervalBuffer[slot1Index], 0.7, 1.3)) {
						emitBit(1);
						emitBit(1);
					} else if (inPreambleRange(intervalBuffer[slot0Index] + intervalBuffer[slot1Index])) {
						emitBit(0);
					} else if (inPreambleRange(intervalBuffer[slot0Index])) {
						emitBit(1);
					} else if (inRange(intervalBuffer[slot0Index], 0.75, 2)) {
						emitBit(1);
					} else if (inPreambleRange(intervalBuffer[slot1Index] + intervalBuffer[slot2Index])){
						emitBit(1);
						emitBit(0);
					} else if (inRange(intervalBuffer[slot1Index], 0.75, 2)) {
						emitBit(1);
						emitBit(1);
					} else {
						signalDecoder.setState(SignalDecoder2.DecodeState.IDLE);
						resetState(false);
					}
				}
				// head advances after decoding, so the width written this call becomes pending on
				// the next one.
				head = nextIndex(head, 20);
				trackExtremes();
				if (fallingPeakIndex == 21) {
					updateThresholds();
				}
			}
			lastEdgeTime = sampleCount;
			lastEdge = edge;
			lastPulseWidth = pulseWidth;
		}
		else if (edge != Edge.NO_EDGE && lastEdge == Edge.NO_EDGE) {
			lastEdgeTime = sampleCount;
			lastEdge = edge;
			lastPulseWidth = 99999;
			signalDecoder.setState(SignalDecoder2.DecodeState.IDLE);
			resetState(false);
		}

		// Counts samples since the last counted step; a gap longer than longBitPeriod aborts any
		// preamble or data.
		idleCounter++;
		if (idleCounter > signalDecoder.longBitPeriod) {
			idleCounter = 0;
			signalDecoder.setState(SignalDecoder2.DecodeState.IDLE);
			resetState(false);
		}

		// move to the next time slot
		tap11Index = tap10Index;
		tap10Index = tap9Index;
		tap9Index = tap8Index;
		tap8Index = tap7Index;
		tap7Index = tap6Index;
		tap6Index = tap5Index;
		tap5Index = tap4Index;
		tap4Index = tap3Index;
		tap3Index = tap2Index;
		tap2Index = tap1Index;
		tap1Index = sampleIndex;
		if (sampleIndex < 63) {
			sampleIndex++;
		} else {
			sampleIndex = 0;
		}
		// ringPos moves with sampleIndex, so the ten-sample delay of edge detection stays fixed.
		previousRingPos = ringPos;
		ringPos++;
		if (ringPos >= 64) {
			ringPos = 0;
		}

		sampleCount++;

		// Returns the decoder's bufferReady flag.
		return signalDecoder.bufferReady;
	}

	final byte[] getData() {
		return signalDecoder.getDecodedBytes();
	}

	final boolean isDone() {
		return signalDecoder.marker;
	}

	/**
	 * Bounds are fractions of samples per bit; with 20 samples per bit, inRange(x, 0.2, 0.8)
	 * accepts 4..16.
	 */
	private boolean inRange(double value, double min, double max) {
		return value >= signalDecoder.getSamplesPerBit() * min
				&& value <= signalDecoder.getSamplesPerBit() * max;
	}

	private boolean inPreambleRange(double value) {
		return value >= signalDecoder.getThreeQuarterBit() && value <= signalDecoder.getFiveQuarterBit();
	}

	private boolean inShortRange(double value) {
		return value >= signalDecoder.getQuarterBit() && value <= signalDecoder.getThreeQuarterBit();
	}

	private boolean inLongRange(double value) {
		return value >= signalDecoder.getSevenQuarterBit()
				&& value <= signalDecoder.getNineQuarterBit();
	}

	/**
	 * Passes a decoded bit on and consumes its widths from intervalBuffer: two for a 0 and one for
	 * a 1.
	 */
	private void emitBit(int value) {
		if (value == 0) {
			// A 0 repeats the previous level, and previousBit stays unchanged.
			currentBit = previousBit;
			signalDecoder.processBit(currentBit);
			tail = nextIndex(tail, 20);
			tail = nextIndex(tail, 20);
		} else if (value == 1) {
			// A 1 flips the previous level; if there is no previous bit it passes on 2.
			if (previousBit == 0) {
				currentBit = 1;
			} else if (previousBit == 1) {
				currentBit = 0;
			} else {
				currentBit = 2;
			}
			signalDecoder.processBit(currentBit);
			previousBit = currentBit;
			tail = nextIndex(tail, 20);
		}
	}
}
