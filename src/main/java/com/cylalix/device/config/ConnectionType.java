/*
 * Lists three connection kinds: Bluetooth, audio and USB devices.
 */
package com.cylalix.device.config;

public enum ConnectionType {
	BT_DEVICE,
	AUDIO_DEVICE,
	USB_DEVICE,
}
