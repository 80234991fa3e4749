/*
 * Receives the results of one exchange on the manager's callback thread.
 */
package com.teltalor.het.comm.api;

public interface ExchangeCallback {
	void onSendSuccess();

	void onData(byte[] data);

	void onReceive(byte[] data);

	void onTimeout();

	void onError(int code, String err);
}
