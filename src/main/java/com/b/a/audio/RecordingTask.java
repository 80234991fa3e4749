package com.b.a.audio;

import android.media.AudioRecord;

/**
 * audio record task, reads audio data buffers and pushes them to the AudioSession listener, two modes: looping and non-looping
 */
final class RecordingTask implements Runnable {

	private AudioSession owner;

	private final Boolean looping;

	/**
	 * create an instance
	 * 
	 * @param owner
	 *            audio session
	 * @param looping
	 *            looping mode
	 */
	RecordingTask(AudioSession owner, final Boolean looping) {
		this.owner = owner;
		this.looping = looping;
	}

	@Override
	public final void run() {
		Exception error;
		// In this mode the recorder may be released during a pause when getLastReading is "1", so
		// it is recreated at the top of the read loop.
		if (!looping) {
			try {
				while (owner.recordFlag.value) {
					// record while enabled, (re)creating and (re)starting the recorder as needed
					while (owner.recordEnabled.value) {
						if (owner.recorder == null) {
							owner.recorder = new AudioRecord(owner.audioSource, owner.sampleRate, owner.channelConfig, owner.audioFormat, owner.recordBufferSize);
						}
						if (owner.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
							try {
								owner.recorder.startRecording();
							} catch (Exception e) {
								AudioSession.LOG.error("启动录音失败");
								e.printStackTrace();
							}
						}
						// The listener receives the whole shared buffer, not the count read. The
						// same array is refilled on the next read, so the listener must copy what
						// it keeps.
						if (owner.recorder.read(owner.buffer, 0, owner.buffer.length) > 0) {
							owner.listener.onAudioData(owner.buffer);
						}
					}
					owner.recorder.stop();
					if (owner.settings.getLastReading().equals("1")) {
						owner.recorder.release();
						AudioSession.LOG.debug(" audioRecorder.release() ");
						owner.recorder = null;
						owner.finished = true;
					}
					// wait while recording is paused
					while (!owner.recordEnabled.value && owner.recordFlag.value) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Clears recordFlag so the outer loop cannot resume.
				owner.stopRecordThread();
			}

			try {
				if (owner.recorder != null) {
					owner.recorder.release();
					AudioSession.LOG.debug("audioRecorder.getState()" + owner.recorder.getState());
					owner.recorder.getState();
				}
				owner.recorder = null;
				owner.finished = true;
				return;
			} catch (Exception e) {
				error = e;
				if (owner.recorder == null) {
					error.printStackTrace();
					owner.recorder = null;
					owner.finished = true;
					return;
				}
			}
		}
		// looping mode: record until the record flag goes false
		else {
			try {
				// Looping mode relies on the recorder made in startRecordThread and never
				// recreates it.
				owner.recorder.startRecording();
			} catch (Exception e) {
				AudioSession.LOG.error("启动录音失败");
				e.printStackTrace();
			}
			while (owner.recordFlag.value) {
				if (owner.recordEnabled.value && owner.recorder.read(owner.buffer, 0, owner.buffer.length) > 0) {
					owner.listener.onAudioData(owner.buffer);
				}
			}

			try {
				owner.recorder.stop();
				owner.recorder.release();
				owner.recorder.getState();
				owner.recorder = null;
				owner.finished = true;
				return;
			} catch (Exception e) {
				error = e;
			}
		}

		// releasing the recorder failed: stop and release it again
		try {
			owner.recorder.stop();
			owner.recorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		error.printStackTrace();
		owner.recorder = null;
		owner.finished = true;

	}// end run

}
