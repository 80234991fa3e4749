/*
 * Stand-in for the audio-jack library's volume helper (com.audioComm, not served): sets the music
 * stream to a share of its range for the link and puts the earlier level back.
 */
package com.audioComm.audioDevice;

import android.content.Context;
import android.media.AudioManager;

public class AudioVolumeModifier {
    private final AudioManager audioManager;
    private int previous = -1;

    public AudioVolumeModifier(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** percent of the stream's range; 0 when set, 1 without an audio service. */
    public int setRandomVolume(int percent) {
        if (audioManager == null) {
            return 1;
        }
        if (previous < 0) {
            previous = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * percent / 100, 0);
        return 0;
    }

    public void recoverToPreviousVolume() {
        if (audioManager != null && previous >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous, 0);
            previous = -1;
        }
    }
}
