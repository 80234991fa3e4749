/*
 * A listener interface with three callbacks: discovery results, the end of discovery, and loss of
 * the link.
 */
package com.mpos.core.discovery;

/**
 * Told what a Bluetooth search finds and when the connected reader drops.
 */
public interface ReaderEvents {

	void onDeviceDiscovered(DeviceInfo2 deviceInfo);

	void onDiscoverComplete();

	void onConnectionLost();
}
