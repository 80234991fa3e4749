package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.pcm.AudioPlayer;
import com.cylalix.audio.driver.core.pcm.AudioUtils;

/**
 * Plays command waves through the audio track, one at a time, on its own thread; a new wave also
 * wakes the receive thread to listen for the reply.
 */
class TransmitThread extends Thread {
	private final DecodeManager host;
	private short[] pending;

	TransmitThread(DecodeManager host) {
		this.host = host;
		setName("TransmitThread");
	}

	public void play(short[] wave) {
		synchronized (this) {
			pending = wave;
			notifyAll();
		}
		synchronized (host.lock) {
			host.lock.notifyAll();
		}
	}

	/** Makes sure the track of the current sample rate exists and holds no old samples. */
	public void prepareTrack() {
		AudioPlayer player = AudioUtils.getAudioPlayerAccess();
		if (player != null) {
			player.initialize();
			player.flush();
		}
	}

	@Override
	public void run() {
		while (true) {
			short[] wave;
			synchronized (this) {
				while (pending == null) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				wave = pending;
				pending = null;
			}
			synchronized (AudioUtils.trackLock) {
				AudioPlayer player = AudioUtils.getAudioPlayerAccess();
				if (player != null) {
					player.play();
					player.write(wave, 0, wave.length);
					player.stop();
				}
			}
		}
	}
}
