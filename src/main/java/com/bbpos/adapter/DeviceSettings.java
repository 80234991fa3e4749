/*
 * Static state shared across the adapter: the handler, queue, audio session and context. It also
 * holds the link parameters, such as baudRate and volumeStep, which CommandQueue reads each time
 * it plays.
 */
package com.bbpos.adapter;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Settings of the audio jack reader shared by the handler and its audio parts. A settings key set
 * with setPendingKey carries the volume step in its first byte; applyVolumeState takes it over.
 */
final class DeviceSettings {
	protected static TransactionHandler handler;
	protected static CommandQueue commandQueue;
	protected static AudioSession audioSession;
	protected static Context context;

	/**
	 * Address byte that starts every command to the reader.
	 */
	protected static byte deviceId = 0;
	protected static String pendingKey = "";

	/**
	 * Steps below the music stream's maximum that commands are played at.
	 */
	protected static int volumeStep = 0;
	protected static boolean volumeLimited = false;
	/**
	 * The volume step and limit last taken over, so a change can be told apart.
	 */
	protected static int audioState = 0;
	protected static boolean headsetState = false;

	protected static int baudRate = 2205;
	protected static SwipeDecoder.ReaderModel decoderSetting = SwipeDecoder.ReaderModel.NORMAL;
	protected static int decoderOption = 0;
	protected static int audioSource = MediaRecorder.AudioSource.MIC;

	protected static void setPendingKey(String key) {
		pendingKey = key;
	}

	/**
	 * Takes over the volume step from the settings key; with force, a missing key resets it.
	 */
	protected static void applyVolumeState(boolean force) {
		// The first two hex characters give the step, so a key starting with 05 gives volumeStep
		// 5; non-hex text throws NumberFormatException.
		if (pendingKey.length() >= 2) {
			volumeStep = Integer.parseInt(pendingKey.substring(0, 2), 16);
		} else if (force) {
			volumeStep = 0;
		}
		// Limited whenever the step is above zero; audioState and headsetState copy the result.
		volumeLimited = volumeStep > 0;
		audioState = volumeStep;
		headsetState = volumeLimited;
	}
}
