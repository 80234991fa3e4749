/*
 * Stand-in for the audio-jack library's table of per-phone settings (com.audioComm, not served).
 * It holds no phone models: every phone gets 80 per cent, the level the SDK's other audio link
 * (QPOSAudio.turnUpVolume(8)) plays at.
 */
package com.audioComm.config;

public class PhonePreferManager {
    private static final int DEFAULT_VOLUME = 80;

    public static PhonePrefer getPhonePrefer(int profile) {
        return new PhonePrefer(DEFAULT_VOLUME);
    }
}
