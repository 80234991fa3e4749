/*
 * Packs demodulated bits into bytes inside two 2048-byte buffers and publishes each finished frame
 * by swapping which buffer is active. A caller moves the decoder through IDLE, PREAMBLE and DATA
 * with setState and feeds bits to processBit. A frame closes when DATA returns to IDLE in SILENCE
 * mode, or when a byte-count test passes in LENGTH mode. Once bufferReady is true, getDecodedBytes
 * copies the frame out and clears the flag. The constructor also turns the sample and carrier
 * rates into bit-period thresholds measured in samples.
 */
package com.bbpos.audio;

final class SignalDecoder2 {
    static {
        byte preamble[] = { (byte) 0xb7, (byte) 0x41, (byte) 0xb0, (byte) 0x44 };
    }

    enum DecodeState {
        IDLE,
        PREAMBLE,
        DATA
    }

    /**
     * Only null-ness and array length are read here; the entries themselves are never examined.
     */
    private LengthPattern lengthPatterns[];

    private SignalDecoder.StopReason mode;
    private int sampleRate;
    private int carrierRate;

    private double samplesPerBit;
    private double quarterBit;
    private double fourTenthBit;
    private double sixTenthBit;
    private double threeQuarterBit;
    private double fiveQuarterBit;
    private double sevenQuarterBit;
    private double nineQuarterBit;
    /**
     * Six bit periods in samples, kept visible to subclasses and package code.
     */
    protected double longBitPeriod;

    private DecodeState state = DecodeState.IDLE;

    /**
     * True while completedBuffer holds a frame that has not yet been collected; while it is set,
     * no newer frame is published.
     */
    protected boolean bufferReady = false;
    private byte bufferA[] = new byte[2048];
    private byte bufferB[] = new byte[2048];
    /**
     * The active buffer receives bits while the completed buffer holds the last finished frame;
     * the swap keeps the two distinct.
     */
    private byte activeBuffer[] = bufferA;
    private byte completedBuffer[] = null;
    /**
     * Index of the byte being filled; it is capped at 2047 so writes stay inside the buffer.
     */
    private int byteIndex = 0;
    private int expectedLength = 0;
    /**
     * Single set bit marking the next bit position; bits are filled most significant first.
     */
    private byte bitMask = (byte) 0x80;

    private int leadInCount = 0;
    private int preambleCount = 0;
    /**
     * False while the first byte fills and true during the second, cleared on entering DATA and on
     * collection.
     */
    protected boolean marker;


    /**
     * The rate defaults to 44100 and the sampleRate argument is used only when it equals 16000.
     * For example, carrier 2205 at 44100 gives 20.0 samples per bit.
     */
    public SignalDecoder2 (SignalDecoder.StopReason mode, int carrierRate, int sampleRate, LengthPattern lengthPatterns[]) {
        this.lengthPatterns = lengthPatterns;

        this.mode = mode;
        this.sampleRate = 44100;
        this.carrierRate = carrierRate;
        samplesPerBit = this.sampleRate / (double) this.carrierRate;
        computeTimings();
        if (sampleRate == 16000) {
            this.sampleRate = sampleRate;
            samplesPerBit = this.sampleRate / (double) this.carrierRate;
            computeTimings();
        }

        // Allocates fresh zeroed buffers and clears all counters before first use.
        reset();
    }


    final DecodeState getState() {
        return state;
    }

    final SignalDecoder.StopReason getMode() {
        return mode;
    }

    final double getSamplesPerBit() {
        return samplesPerBit;
    }

    final double getQuarterBit() {
        return quarterBit;
    }

    final double getFourTenthBit() {
        return fourTenthBit;
    }

    final double getSixTenthBit() {
        return sixTenthBit;
    }

    final double getThreeQuarterBit() {
        return threeQuarterBit;
    }

    final double getFiveQuarterBit() {
        return fiveQuarterBit;
    }

    final double getSevenQuarterBit() {
        return sevenQuarterBit;
    }

    final double getNineQuarterBit() {
        return nineQuarterBit;
    }


    /**
     * Jumps straight to IDLE without going through setState, so a partly received frame is dropped
     * rather than published.
     */
    final void reset() {
        state = DecodeState.IDLE;
        bufferA = new byte[2048];
        bufferB = new byte[2048];
        activeBuffer = bufferA;
        completedBuffer = null;
        byteIndex = 0;
        expectedLength = 0;
        bitMask = (byte) 0x80;
        bufferReady = false;
        leadInCount = 0;
        preambleCount = 0;
        marker = false;
    }

    /**
     * Values other than 0 or 1 leave the stored bit unchanged but still use up a bit position.
     */
    final void processBit(byte bit) {
        if (bit == 0) {
            activeBuffer[byteIndex] &= (~(bitMask)); // Clear bit
        } else if (bit == 1) {
            activeBuffer[byteIndex] |= bitMask;
        }
        // The byte shift sign-extends, so 0x80 becomes 0xC0. The mask then clears the top bit to
        // give 0x40, and after eight bits the mask reaches 0.
        bitMask >>= 1;
        bitMask &= 0x7f;
        if (byteIndex < 2) {
            if (byteIndex == 0) {
                marker = false;
            } else if (byteIndex == 1) {
                marker = true;
            }
        }
        if (bitMask == 0) {
            bitMask = (byte) 0x80;
            // Once the last slot is reached, later bytes keep overwriting it instead of running
            // past the array.
            if (byteIndex < 2047) {
                byteIndex++;
            }
            // In SILENCE mode a frame ends only through setState, not by counting bytes.
            if (mode != null && mode == SignalDecoder.StopReason.SILENCE) {
                // do nothing
            } else if (mode == SignalDecoder.StopReason.LENGTH) {
                if (lengthPatterns != null) {
                    int value = activeBuffer[0] & 0xff;
                    // After the first byte, a leading 0x00 with a non-empty pattern array keeps
                    // the frame and zeroes preambleCount. Any other case forces IDLE, which in
                    // LENGTH mode discards the bytes.
                    if (byteIndex == 1) {
                        Boolean match = false;
                        int llen = lengthPatterns.length;
                        for (int i = 0; i < llen; i++) {
                            if (value == 0x00) {
                                preambleCount = 0;
                                match = true;
                                break;
                            }
                        }
                        if (!match) {
                            setState(DecodeState.IDLE);
                        }
                    } else if (byteIndex == 4) {
                        int llen = lengthPatterns.length;
                        for (int i = 0; i < llen; i++) {
                            if (value == 0x00) {
                                leadInCount = 0;
                                break;
                            }
                        }
                    } else if (byteIndex > 4 && byteIndex >= preambleCount + leadInCount) {
                        setState(DecodeState.IDLE);
                        if (!bufferReady) {
                            if (activeBuffer == bufferA) {
                                activeBuffer = bufferB;
                                completedBuffer = bufferA;
                            } else {
                                activeBuffer = bufferA;
                                completedBuffer = bufferB;
                            }
                            bufferReady = true;
                            byteIndex = 0;
                            bitMask = (byte) 0x80;
                            expectedLength = preambleCount + leadInCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls are harmless.
     */
    final void setState(DecodeState newState) {
        DecodeState oldState = state;
        if (newState != state) {
            state = newState;
            if (state == DecodeState.IDLE) {
                if (mode == SignalDecoder.StopReason.SILENCE) {
                    // Only leaving DATA publishes a frame. Its length counts finished bytes only,
                    // so bits of a partial last byte are dropped.
                    if (oldState == DecodeState.DATA && !bufferReady) {
                        if (activeBuffer == bufferA) {
                            activeBuffer = bufferB;
                            completedBuffer = bufferA;
                        } else {
                            activeBuffer = bufferA;
                            completedBuffer = bufferB;
                        }
                        bufferReady = true;
                        expectedLength = byteIndex;
                        byteIndex = 0;
                        bitMask = (byte) 0x80;
                    }
                } else if (mode == SignalDecoder.StopReason.LENGTH) {
                    // do nothing
                }

                // Reset state of the state machine
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (state == DecodeState.PREAMBLE) {
                // Starting a preamble clears bufferReady, so an uncollected earlier frame is no
                // longer signalled.
                bufferReady = false;
                leadInCount = 0;
                preambleCount = 0;
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (state == DecodeState.DATA) {
                marker = false;
            }
        }
        if (oldState != state) {
            if ((oldState == DecodeState.IDLE && state == DecodeState.PREAMBLE)
                    || (oldState == DecodeState.PREAMBLE && state == DecodeState.DATA)
                    || (oldState == DecodeState.DATA && state == DecodeState.IDLE)) {
            } else if (oldState == DecodeState.PREAMBLE && state == DecodeState.IDLE) {
            }
        }
    }

    /**
     * Call only while bufferReady is true. Before the first frame, completedBuffer is null and
     * System.arraycopy throws NullPointerException. The returned array is a copy, so it stays
     * valid after the buffers are reused.
     */
    final byte[] getDecodedBytes() {
        byte[] newBuffer = new byte[expectedLength];
        System.arraycopy(completedBuffer, 0, newBuffer, 0, expectedLength);
        bufferReady = false;
        marker = false;
        return newBuffer;
    }


    /**
     * Must run again whenever samplesPerBit changes. At 20 samples per bit it gives 5, 8, 12, 15,
     * 25, 35 and 45 samples, with longBitPeriod at 120.
     */
    private void computeTimings() {
        quarterBit = samplesPerBit * 0.25;
        // half tolerance
        fourTenthBit = samplesPerBit * (0.5 - 0.1);
        sixTenthBit = samplesPerBit * (0.5 + 0.1);
        threeQuarterBit = samplesPerBit * 0.75;
        fiveQuarterBit = samplesPerBit * 1.25;
        sevenQuarterBit = samplesPerBit * 1.75;
        nineQuarterBit = samplesPerBit * 2.25;
        longBitPeriod = samplesPerBit * 6.0;
    }
}
