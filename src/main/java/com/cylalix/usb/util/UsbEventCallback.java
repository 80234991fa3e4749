/*
 * Message codes paired with the callbacks a dispatch handler calls for each USB event.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

public interface UsbEventCallback {
	/**
	 * The only code whose message carries an object: the UsbDevice in msg.obj.
	 */
	public static final int USB_DEVICE_FOUND = 0x01;
	public static final int USB_CONNECT = 0x02;
	public static final int USB_PERMISSION_DENY = 0x03;
	public static final int USB_DISCONNECT = 0x04;
	public static final int COMMAND_SENT = 0x06;
	public static final int COMMAND_FAILED = 0x07;
	

	 public void  onUsbConnected();
	 public void  onPermissionDenied();
	 public void  onDeviceDetached();
	 public void  onCommandSent();
	 public void  onCommandFailed();
     public void  onDeviceFound(UsbDevice usbDevice);

}
