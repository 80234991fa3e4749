/*
 * Wraps a single AudioTrack built from an AudioConfig, creating it on construction and again
 * through initialize after release. Every method is synchronized on the instance, so release
 * cannot run while a write is in progress. Each call does nothing, or returns a fallback value,
 * when no track exists.
 */
package com.cylalix.audio.driver.core.pcm;

import android.media.AudioTrack;

public class AudioPlayerImpl implements AudioPlayer {

    private AudioTrack audioTrack = null;
    private AudioConfig config = null;

    public AudioPlayerImpl(AudioConfig config) {
        this.config = config;
        initialize();
    }

    public synchronized boolean initialize() {
        // Returns true whenever no track existed, even if AudioUtils.createAudioTrack returns null
        // because the track could not be set up.
        if (audioTrack == null) {
            audioTrack = AudioUtils.createAudioTrack(config);
            return true;
        }
        return false;
    }

    public synchronized boolean release() {
        if (audioTrack == null)
            return true;
        if (audioTrack != null) {
            // Stopping before release and then clearing the field lets a later initialize build a
            // fresh track.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            return true;
        }
        return false;
    }

    public synchronized int getPlayState() {
        if (audioTrack == null) {
            // -1 stands for "no track"; the AudioTrack state constants this would otherwise return
            // are never negative.
            return -1;
        }
        return audioTrack.getPlayState();
    }

    public synchronized int getState() {
        if (audioTrack == null) {
            return -1;
        }
        return audioTrack.getState();
    }

    public synchronized int write(short[] data, int start, int len) {
        int numOfWrited = 0;
        try {
            // Returns 0 when there is no track or the write throws; otherwise it returns the count
            // that AudioTrack.write reports, which can be a negative error code.
            if (audioTrack != null)
                numOfWrited = audioTrack.write(data, start, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numOfWrited;
    }

    public synchronized void play() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    public synchronized void stop() {
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }

    public synchronized void flush() {
        if (audioTrack != null) {
            audioTrack.flush();
        }
    }
}
