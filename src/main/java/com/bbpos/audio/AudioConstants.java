/*
 * Holds static tuning values for the audio link, all mutable so other code can change them at run
 * time. reset aborts the CommandSender session only when asked, and postMessage hands text to
 * DeviceContext.
 */
package com.bbpos.audio;

import android.media.MediaRecorder;

/**
 * Tuning of the audio jack link, and the two actions that act on the reader as a whole.
 */
final class AudioConstants {
	/**
	 * Zero bits played before and after each message, so the reader can lock on and let go.
	 */
	protected static int lowTone = 10;
	protected static int highTone = 20;
	/**
	 * Bit rate used when the link asks for the fast carrier; the default is 3000.
	 */
	protected static double highCarrier = 11025.0;
	/**
	 * Peak of the played wave as a share of full scale.
	 */
	protected static double toneLevel = 0.9;
	/**
	 * Steps below the music stream's maximum that messages are played at.
	 */
	protected static int volumeOffset = 0;
	/**
	 * Bit rate of what the reader sends back: 44100 / 2205 gives 20 samples a bit.
	 */
	protected static int highLevel = 2205;
	protected static SignalDecoder.Mode lowLevel = SignalDecoder.Mode.NORMAL;
	protected static int guardLevel = 0;
	/**
	 * Recording defaults to the microphone source.
	 */
	protected static int audioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * Drops the reader's session; the next command opens the link again.
	 */
	protected static void reset(boolean abortSession) {
		// A false argument leaves the session running.
		if (abortSession) {
			CommandSender.abort();
		}
	}

	protected static void postMessage(String message) {
		DeviceContext.postMessage(message);
	}
}
