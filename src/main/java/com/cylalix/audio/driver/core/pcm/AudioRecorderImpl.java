/*
 * Wraps a single AudioRecord built from an AudioConfig and starts capture as soon as the record is
 * created, both in the constructor and in initialize after release. It confirms that capture
 * started by polling the recording state for up to two seconds. read and startRecording then work
 * on that record, and release clears it so initialize can build another.
 */
package com.cylalix.audio.driver.core.pcm;

import android.media.AudioRecord;
import android.os.SystemClock;

class AudioRecorderImpl implements AudioRecorder {

    private AudioConfig config = null;
    private AudioRecord audioRecord = null;

    public AudioRecorderImpl(AudioConfig config) {
        this.config = config;
        initialize();
    }

    public synchronized boolean initialize() {
        if (audioRecord == null) {
            audioRecord = AudioUtils.createAudioRecord(config);
            try {
                startRecording();
                final long timeOutMS = 2000L;
                long timeBegin = SystemClock.elapsedRealtime();
                // Spins without sleeping while holding this object's lock, so other synchronized
                // calls on this recorder wait for up to the two-second limit.
                while (true) {
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        System.out.println("录音资源准备完成");
                        return true;
                    }
                    long delta = SystemClock.elapsedRealtime() - timeBegin;
                    if (delta > timeOutMS) {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public synchronized boolean release() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        return true;
    }

    /**
     * Not synchronized; with no record it returns ERROR_INVALID_OPERATION.
     */
    public int getRecordingState() {
        if (audioRecord != null) {
            return audioRecord.getRecordingState();
        }
        return AudioRecord.ERROR_INVALID_OPERATION;
    }

    public synchronized void startRecording() throws Exception {
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.startRecording();
        }else throw new Exception("startRecording failed!");
    }

    public synchronized int read(short[] read, int offsetInShorts, int sizeInShorts) {
        if (audioRecord != null) {
            return audioRecord.read(read, offsetInShorts, sizeInShorts);
        }
        return -2;
    }

}
