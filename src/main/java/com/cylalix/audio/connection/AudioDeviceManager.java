package com.cylalix.audio.connection;

import com.cylalix.audio.device.util.SessionUtil;
import com.cylalix.audio.driver.sdk.DovilaSdkInterface;

/**
 * Audio link for phones that ship the bank's own audio driver: the reader is reached straight
 * through the bundled default driver, with no per-model parameter search or driver switching.
 */
public class AudioDeviceManager<T, V, D> extends AudioConnector<T, V, D> {

	@Override
	public boolean connectDevice(Object... params) {
		SessionUtil.initDevice(null);
		DovilaSdkInterface.initAudio();
		return SessionUtil.readDeviceNumber() != null;
	}

	@Override
	public synchronized boolean isAvailable(Object params) {
		return connectDevice(params);
	}

	@Override
	public synchronized boolean isOpen() {
		DovilaSdkInterface.uninitAudio();
		return true;
	}

	@Override
	public synchronized int transfer(byte[] command, int length, byte[] response, long timeout) {
		DovilaSdkInterface.setTimeOut((int) timeout);
		return DovilaSdkInterface.transCommand(command, length, response);
	}

	@Override
	public boolean cancel() {
		return DovilaSdkInterface.setTimeOut(0);
	}
}
