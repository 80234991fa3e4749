/*
 * Wraps one AudioRecorder created for the given handler. start, stop, isActive and refresh pass
 * straight through to it, and retryCount is only stored here.
 */
package com.bbpos.adapter;

/**
 * Listening to the audio jack reader: the recorder that decodes its frames for the handler.
 */
final class AudioSession {
	private final AudioRecorder recorder;
	/**
	 * Resends of the current command; sendCommand starts it again at 0.
	 */
	protected int retryCount;

	AudioSession(TransactionHandler handler) {
		recorder = new AudioRecorder(handler);
	}

	final void start() {
		recorder.startRecording();
	}

	final void stop() {
		recorder.stopRecording();
	}

	final boolean isActive() {
		return recorder.isRunning();
	}

	/**
	 * Starts decoding afresh with the current settings.
	 */
	final void refresh() {
		recorder.resetDecoder();
	}
}
