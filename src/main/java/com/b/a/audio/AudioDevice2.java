package com.b.a.audio;

import com.b.a.fsk.AudioParams;
import com.b.a.log.Logger;

import java.io.IOException;

/**
 * audio device, coordinates the audio device activities (start/stop recording, start/stop playback etc..)
 */
public abstract class AudioDevice2 {
	static {
		Logger.getInstance(AudioDevice2.class);
	}

	/**
	 * audio recording flag
	 */
	protected Flag recordFlag = new Flag();

	/**
	 * audio playback flag
	 */
	protected Flag playFlag = new Flag();

	/**
	 * audio record can be paused/continued while the recording thread is alive.
	 * This flag, when false, pauses the recording, and as soon it is true again, the recording resumes.
	 */
	protected Flag recordEnabled = new Flag();

	/**
	 * client listener, receives the recorded audio data.
	 */
	protected DataListener listener = null;

	/**
	 * audio session recording configuration parameters holder object.
	 */
	protected AudioParams recordConfig = null;

	/**
	 * audio session play configuration parameters holder object.
	 */
	protected AudioParams playConfig = null;

	/**
	 * Create an audio device
	 * 
	 * @param recordConfig
	 * @param playConfig
	 */
	public AudioDevice2(AudioParams recordConfig, AudioParams playConfig) {
		this.recordConfig = recordConfig;
		this.playConfig = playConfig;

	}

	/**
	 * Cleared when recording starts. Set by RecordingTask once the recorder is released; volatile,
	 * as FskSocket.close spins on it from another thread.
	 */
	protected volatile boolean finished = false;

	protected abstract void stopRecordThread();

	/**
	 * Set client listener.
	 * 
	 * @param listener
	 *            data listener
	 * 
	 */
	public final void setListener(DataListener listener) {
		this.listener = listener;
	}

	protected abstract void startRecordThread(final Boolean looping);

	public final void setRecordEnabled(boolean onReceiving) {
		synchronized (recordEnabled) {
			this.recordEnabled.value = onReceiving;
		}

	}

	// //////////////////////// play message

	/**
	 * play audio over the phone speaker.
	 * 
	 * @param audio
	 *            audio to play
	 * @param size
	 */

	public abstract void playAudio(byte[] audio, int size) throws IOException;

	// //////////// stop playback

	protected abstract void stopPlayback();

	/**
	 * Always clears the flag, whatever record holds, and does not call stopRecordThread. The
	 * record thread notices the cleared flag and leaves its loops.
	 */
	public final void resetRecordFlag(boolean record) {
		this.recordFlag.value = false;

	}

	// ////////////// start playback

	protected abstract void startPlayback(final Boolean basBoost);

	/**
	 * Clears the flag without calling stopPlayback. After this, playAudio throws IOException.
	 */
	public final void resetPlayFlag(boolean play) {
		this.playFlag.value = false;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * stop recording
	 */

	public final void stopRecord() {

		synchronized (recordFlag) {

			if (!recordFlag.value) {
				return;
			}
			// Cleared before stopRecordThread, which clears it again while choosing the
			// recordEnabled state.
			recordFlag.value = false;

			stopRecordThread();

		}
	}

	// ///////////////// start recording

	/**
	 * start recording audio from the micro-phone with params (sample rate, sample size, channels)
	 * given at the object instantiation.
	 * 
	 * @return true if started, false if recording already running
	 */

	public final boolean startRecord(final Boolean looping) {
		synchronized (recordFlag) {
			// in case recording already running do nothing
			if (recordFlag.value) {
				return false;
			}

			// Set before the thread starts, because RecordingTask loops only while recordFlag is
			// true. Setting it afterwards could let the thread exit at once.
			recordFlag.value = true;

			startRecordThread(looping);
		}
		return true;
	}

	/**
	 * stop playing audio
	 */

	public final void stopPlay() {
		synchronized (playFlag) {
			// in case flag already false do nothing
			if (!playFlag.value) {
				return;
			}

			playFlag.value = false;

			stopPlayback();

		}
	}

	/**
	 * start playing audio IF AND ONLY IF not already playing
	 * 
	 * @return true if not already running, false otherwise
	 */

	public final boolean startPlay(final Boolean basBoost) {
		synchronized (playFlag) {
			// in case playing already running do nothing
			if (playFlag.value) {
				return false;
			}

			// startPlayback catches its own exceptions, so true is returned even when the
			// AudioTrack was not created.
			startPlayback(basBoost);

			playFlag.value = true;
		}
		return true;
	}

	/**
	 * check if audio device is in record state
	 * 
	 * @return true if in record state,false otherwise
	 */
	public final boolean isRecording() {

		return recordFlag.value;
	}

	/**
	 * retrieve the audio devise recording configuration
	 * 
	 * @return the current audio device recording configuration
	 */
	public final AudioParams getRecordConfig() {
		return recordConfig;
	}

	/**
	 * retrieve the audio devise play configuration
	 * 
	 * @return the current audio device play configuration
	 */
	public final AudioParams getPlayConfig() {
		return playConfig;
	}

	/**
	 * 
	 * check if audio device is in playback state
	 * 
	 * @return true if in play state,false otherwise
	 */
	public final boolean isPlaying() {
		return playFlag.value;
	}

}
