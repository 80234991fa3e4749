package com.b.a.fsk;

/**
 * Tone and timing settings for the modem. equals() leaves out preambleCount and modulation, and
 * there is no matching hashCode().
 */
public final class AudioParams {
    private int spaceFreq = 0;
    private int markFreq = 0;
    private int sampleRate = 0;
    private int protocolVersion = 0;
    private int baudRate = 0;
    private int preambleCount = 0;
    private CodecType modulation;

    public AudioParams(int i, int i2, int i3, int i4, int i5, CodecType codecType) {
        this.spaceFreq = i;
        this.markFreq = i2;
        this.sampleRate = i3;
        // The fourth constructor argument is ignored; protocolVersion is always 2.
        this.protocolVersion = 2;
        this.baudRate = i5;
        this.modulation = codecType;
    }

    public final int getPreambleCount() {
        return this.preambleCount;
    }

    public final void setPreambleCount(int i) {
        this.preambleCount = i;
    }

    public final int getSpaceFreq() {
        return this.spaceFreq;
    }

    public final void setSpaceFreq(int i) {
        this.spaceFreq = i;
    }

    public final int getMarkFreq() {
        return this.markFreq;
    }

    public final void setMarkFreq(int i) {
        this.markFreq = i;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final void setSampleRate(int i) {
        this.sampleRate = i;
    }

    public final int getProtocolVersion() {
        return this.protocolVersion;
    }

    public final void setBaudRate(int i) {
        this.baudRate = i;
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
