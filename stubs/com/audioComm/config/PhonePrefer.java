/*
 * Stand-in for the audio-jack library's per-phone settings (com.audioComm, not served).
 */
package com.audioComm.config;

public class PhonePrefer {
    private final int minVoiceVolume;

    public PhonePrefer(int minVoiceVolume) {
        this.minVoiceVolume = minVoiceVolume;
    }

    /** Per cent of the music stream's range the link plays at. */
    public int getMinVoiceVolume() {
        return minVoiceVolume;
    }
}
