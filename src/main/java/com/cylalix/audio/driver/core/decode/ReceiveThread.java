package com.cylalix.audio.driver.core.decode;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.pcm.AudioUtils;
import com.cylalix.audio.driver.core.reader.PcmReader;
import com.cylalix.audio.driver.core.util.Config;

import java.util.Arrays;

/**
 * Records while a reply is awaited and queues the samples for the decode thread. It idles,
 * waiting on the manager's lock with status -1, once the manager has a result, has given up or
 * the read time is over; the next wave played wakes it.
 */
class ReceiveThread extends Thread {
	private final DecodeManager host;
	private final PcmReader reader = new PcmReader();
	private volatile int status = -1;

	ReceiveThread(DecodeManager host) {
		this.host = host;
		setName("ReceiveThread");
	}

	public int getStatus() {
		return status;
	}

	public PcmReader getRecorder() {
		return reader;
	}

	private boolean idle() {
		return host.decodeState != 0 || host.commandState == 3 || host.commandState == -1
				|| SystemClock.elapsedRealtime() - AudioUtils.startTime > Config.readTimeout;
	}

	@Override
	public void run() {
		short[] buffer = new short[1024];
		while (true) {
			synchronized (host.lock) {
				while (idle()) {
					status = -1;
					try {
						host.lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			status = 0;
			int len;
			synchronized (AudioUtils.recordLock) {
				len = reader.read(buffer, 0, buffer.length);
			}
			if (len > 0) {
				synchronized (host.sampleQueue) {
					host.addSamples(Arrays.copyOf(buffer, len));
				}
			} else {
				SystemClock.sleep(10);
			}
		}
	}
}
