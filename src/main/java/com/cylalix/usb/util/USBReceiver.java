/*
 * Turns system USB broadcasts into handler messages. A detach becomes USB_DISCONNECT, and the
 * permission reply becomes USB_CONNECT or USB_PERMISSION_DENY depending on its granted extra.
 * Every extra is logged first. The messages run on the handler's thread, where
 * UsbEventDispatchHandler maps them to callbacks.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class USBReceiver extends BroadcastReceiver {

	private Handler mHandler;

	public USBReceiver(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		Object[] keys = bundle.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString();
			Log.d("USBReceiver", "广播接收" + i + ", " + bundle.get(key) + "===" + key);
		}
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			mHandler.obtainMessage(UsbEventCallback.USB_DISCONNECT).sendToTarget();
		}
		if (UsbHelper.ACTION_USB_PERMISSION.equals(action)) {
			// A reply without the granted extra counts as denied.
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				mHandler.obtainMessage(UsbEventCallback.USB_CONNECT).sendToTarget();
			}
			else {
				mHandler.obtainMessage(UsbEventCallback.USB_PERMISSION_DENY).sendToTarget();
			}
		}
	}
}
