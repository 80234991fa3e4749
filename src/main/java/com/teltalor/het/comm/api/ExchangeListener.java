/*
 * Receives the volume, completion events and info text from a manager.
 */
package com.teltalor.het.comm.api;

import com.teltalor.het.audio.ExchangeRequest;

public interface ExchangeListener {
	void onVolume(double volume);

	void onResult(int eventCode, ExchangeRequest request);

	void onInfo(String info);
}
