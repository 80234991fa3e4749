/*
 * Builds one player and one recorder for a sample rate, hands them out, and supplies the factories
 * their initialize methods use to create the underlying AudioTrack and AudioRecord. prepare must
 * run first: until then the access getters return null, and initAll and releaseAll skip both
 * objects. After releaseAll, initAll rebuilds the underlying objects inside the same wrappers from
 * the same config. The static audioTrack, audioRecord and minBufferSize fields hold whatever the
 * latest factory call produced.
 */
package com.cylalix.audio.driver.core.pcm;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;

public class AudioUtils {
    private static String TAG = "AudioUtils";
    private static int minBufferSize;
    /**
     * retryCount shifted left by 10 is retryCount times 1024; e.g. a retryCount of 4 gives 4096
     * bytes as the minimum record buffer.
     */
    private static int bufferSize = (Config.retryCount << 10);

    private static AudioPlayer audioPlayerAccess = null;
    private static AudioTrack audioTrack = null;
    private static boolean enabled = false;
    public static Object trackLock = new Object();
    public static Object recordLock = new Object();
    private static AudioConfig config = null;
    private static AudioRecorder audioRecorderAccess = null;
    private static AudioRecord audioRecord = null;
    public static long startTime;

    public synchronized static AudioPlayer getAudioPlayerAccess(){
        return audioPlayerAccess;
    }
    public static AudioRecorder getAudioRecorderAccess(){
        return audioRecorderAccess;
    }
    /**
     * Returns 1 once recording is confirmed, -5 if the state does not reach recording within two
     * seconds, and -6 if an exception is thrown, such as startRecording on a recorder whose
     * AudioRecord could not be created. A player whose track came back null does not change the
     * result.
     */
    public static synchronized int prepare(int sampleRates) {
        Logger.debug(TAG, "AudioUtils prepare " + sampleRates);
        int result = 0;
        config = new AudioConfig(sampleRates);
        try {
            audioPlayerAccess = new AudioPlayerImpl(config);
            audioRecorderAccess = new AudioRecorderImpl(config);
            result = 0;
            // The recorder's constructor has already started capture and waited; this starts it
            // again and repeats the wait.
            audioRecorderAccess.startRecording();
            final long timeOutMS = 2000L;
            long timeBegin = SystemClock.elapsedRealtime();
            // Busy-waits while holding the AudioUtils class lock, so other static synchronized
            // calls block in the meantime.
            while (audioRecorderAccess.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                long delta = SystemClock.elapsedRealtime() - timeBegin;
                if (delta > timeOutMS) {
                    result = -5;
                    Logger.debug(TAG, "wait for startRecordState too long!");
                    break;
                }
            }
            if (result != -5) {
                result = 1;
                Logger.debug(TAG, "AudioUtils create Track AND Record Objects!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -6;
            Logger.error(TAG, "create AudioTrack or AudioRecord err! samplerates:" + sampleRates);
        }

        return result;
    }

    static AudioTrack createAudioTrack(AudioConfig config) {
        // The size is stored both in the static field and in the config, so callers can read the
        // size that was used.
        minBufferSize = AudioTrack.getMinBufferSize(config.sampleRate,
                config.channelConfig, config.audioFormat);
        config.minBufferSize = minBufferSize;
        if (config.minBufferSize == AudioTrack.ERROR
                || config.minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            config.minBufferSize = 0;
            return null;
        }
        try {
            // The buffer passed is the minimum times Config.channelCount; e.g. a minimum of 3528
            // with a count of 2 gives 7056 bytes.
            audioTrack = new AudioTrack(config.streamType, config.sampleRate,
                    config.channelConfig, config.audioFormat, minBufferSize
                    * Config.channelCount, config.mode);
        } catch (IllegalArgumentException e) {
            audioTrack = null;
        }
        // A track that was built but did not reach STATE_INITIALIZED is released, so the caller
        // gets null instead of an unusable track.
        if ((audioTrack == null)
                || (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
        return audioTrack;
    }

    public static void setEnabled(boolean enabled) {
        AudioUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    static AudioRecord createAudioRecord(AudioConfig config) {
        // Recomputed on each call, so a changed Config.retryCount is picked up.
        bufferSize = Config.retryCount << 10;
        config.recordBufferSize = AudioRecord.getMinBufferSize(config.recordSampleRate,
                config.recordChannelConfig, config.recordAudioFormat);
        // Raises the system minimum to at least bufferSize; e.g. a minimum of 3584 with a
        // bufferSize of 8192 gives 8192.
        if(config.recordBufferSize < bufferSize) config.recordBufferSize = bufferSize;
        if (config.recordBufferSize == AudioTrack.ERROR
                || config.recordBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return null;
        }
        try {
            audioRecord = new AudioRecord(config.audioSource,
                    config.recordSampleRate, config.recordChannelConfig,
                    config.recordAudioFormat, config.recordBufferSize);
            // A record that did not reach STATE_INITIALIZED yields null, which makes the
            // recorder's startRecording throw.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return null;
            }
        } catch (IllegalArgumentException e) {
            audioRecord = null;
        }
        return audioRecord;
    }

    public static void markStartTime() {
        // Uses elapsedRealtime, a monotonic clock that keeps counting while the device sleeps, so
        // later differences against startTime are not affected by wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized boolean initAll() {
        boolean result = false;
        try {
            // Each initialize builds its underlying object only when that object is null, so
            // calling this after prepare without releaseAll creates nothing. The booleans they
            // return are ignored, and the result is true unless an exception escapes.
            if (audioPlayerAccess != null) {
                audioPlayerAccess.initialize();
            }
            if (audioRecorderAccess != null) {
                audioRecorderAccess.initialize();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized boolean releaseAll() {
        boolean result = false;
        try {
            if (audioPlayerAccess != null) {
                // Releases only the underlying objects; the wrappers stay in place, which is why
                // the log lines below still print them and why initAll can reuse them.
                audioPlayerAccess.release();
            }
            if (audioRecorderAccess != null) {
                audioRecorderAccess.release();
            }
            Logger.debug(TAG, "mAudioTrackAccess:" + audioPlayerAccess);
            Logger.debug(TAG, "mAudioRecordAccess:" + audioRecorderAccess);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
}
