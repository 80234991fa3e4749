/*
 * Routes handler messages to UsbEventCallback methods by their code, so subclasses implement only
 * the callbacks. Codes that match no case are ignored. Because it overrides dispatchMessage,
 * handleMessage and any posted Runnable are not run.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public abstract  class  UsbEventDispatchHandler extends Handler implements UsbEventCallback{
	@Override
	public void dispatchMessage(Message msg) {
		switch(msg.what){
			case UsbEventCallback.USB_DEVICE_FOUND:
					// The conditional gives msg.obj either way, so a message without an object
					// reaches onDeviceFound as null.
					this.onDeviceFound((UsbDevice)(msg.obj==null?null:msg.obj));
					break;
			case UsbEventCallback.USB_CONNECT:
					this.onUsbConnected();
					break;
			case UsbEventCallback.USB_PERMISSION_DENY:
					this.onPermissionDenied();
					break;
			case UsbEventCallback.USB_DISCONNECT:		
					this.onDeviceDetached();
					break;
			case UsbEventCallback.COMMAND_SENT:
					this.onCommandSent();
					break;
			case UsbEventCallback.COMMAND_FAILED:
					this.onCommandFailed();
					break;
		}
	}
}
