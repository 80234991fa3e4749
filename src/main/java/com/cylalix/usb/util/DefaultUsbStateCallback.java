/*
 * Every UsbStateCallback method has an empty body; UsbListener.execute falls back to this when no
 * callback is given, so events are dropped.
 */
package com.cylalix.usb.util;

public class DefaultUsbStateCallback implements UsbStateCallback {

	@Override
	public void onCommandSent() {

	}

	@Override
	public void onCommandFailed() {

	}

	@Override
	public void onUsbConnected() {

	}

	@Override
	public void onPermissionDenied() {

	}

	@Override
	public void onConnectionClosed() {

	}

	@Override
	public void onDetached() {

	}

}
