package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a <code>BroadcastReceiver</code> implementation for detecting well-understood errors that a remote peripheral device can generate. Create a subclass if you wish to handle remote peripheral errors.
 * 
 */
public abstract class DeviceErrorRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to 100 when the broadcast carries no error code.
		int error_code = intent.getIntExtra(DeviceService.EXTRA_ERROR_CODE, 100);
		String error_message = intent.getStringExtra(DeviceService.EXTRA_ERROR_MESSAGE);
		// The third argument is the device address extra, passed on as prphName.
		String prph_name = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		onDeviceError(error_code, error_message, prph_name);
	}

	public abstract void onDeviceError( int errorCode, String errorMessage, String prphName );
}
