/*
 * Holds the settings for tone-based audio coding: two tone frequencies, sample rate, baud rate,
 * preamble count, protocol version and codec kind. The values are plain mutable fields, read
 * through getters and changed through setters.
 */
package com.b.a.fsk;

public final class AudioParams {
    private int spaceFreq = 0;
    private int markFreq = 0;
    private int sampleRate = 0;
    private int protocolVersion = 0;
    private int baudRate = 0;
    private int preambleCount = 0;
    private CodecType modulation;

    /**
     * Stores the frequencies, sample rate, baud rate and codec kind as given. protocolVersion is
     * set to 2 whatever its argument is, and preambleCount stays 0 until setPreambleCount is
     * called.
     */
    public AudioParams(int spaceFreq, int markFreq, int sampleRate, int protocolVersion, int baudRate, CodecType codecType) {
        this.spaceFreq = spaceFreq;
        this.markFreq = markFreq;
        this.sampleRate = sampleRate;
        this.protocolVersion = 2;
        this.baudRate = baudRate;
        this.modulation = codecType;
    }

    public final int getPreambleCount() {
        return this.preambleCount;
    }

    public final void setPreambleCount(int preambleCount) {
        this.preambleCount = preambleCount;
    }

    public final int getSpaceFreq() {
        return this.spaceFreq;
    }

    public final void setSpaceFreq(int spaceFreq) {
        this.spaceFreq = spaceFreq;
    }

    public final int getMarkFreq() {
        return this.markFreq;
    }

    public final void setMarkFreq(int markFreq) {
        this.markFreq = markFreq;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * There is no matching setter, so every instance returns 2.
     */
    public final int getProtocolVersion() {
        return this.protocolVersion;
    }

    public final void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AudioParams)) {
            return false;
        }
        AudioParams audioParams = (AudioParams) obj;
        return audioParams != null && this.spaceFreq == audioParams.spaceFreq && this.markFreq == audioParams.markFreq && this.sampleRate == audioParams.sampleRate && this.protocolVersion == audioParams.protocolVersion && this.baudRate == audioParams.baudRate;
    }

    public final int getBaudRate() {
        return this.baudRate;
    }

    public final CodecType getModulation() {
        return this.modulation;
    }
}
