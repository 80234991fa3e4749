/*
 * Receives send timeouts, coded errors and raw received data; BluetoothCallbackAdapter implements
 * it.
 */
package com.b.bluetooth;

public interface ProtocolListener {

	public abstract void onSendTimeout();

	public abstract void onError(int errorCode, String errorMessage);

	public abstract void onDataReceived(byte[] data);
}
