/*
 * Application-facing reader events: connection lifecycle, readiness, coded errors, timeouts and
 * free-text messages.
 */
package com.b.bluetooth;

public abstract interface ReaderCallback {

	public abstract void onMessage(String message);

	public abstract void onDebug(int code, String message);

	public abstract void onConnected();

	public abstract void onDisconnected();

	public abstract void onReady();

	public abstract void onError(int code, String message);

	public abstract void onTimeout();
}
