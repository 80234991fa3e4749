/*
 * Unpacks a broadcast carrying a device address, a signal strength and a status under
 * DeviceService's extra keys and hands them to the subclass's onRSSI; a missing integer extra
 * arrives as 0.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RSSIReceiver extends BroadcastReceiver {
	public abstract void onRSSI(String address, int rssi, int status);

	@Override
	public void onReceive(Context context, Intent intent) {
		String address = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		int rssi = intent.getIntExtra(DeviceService.EXTRA_RSSI, 0);
		int status = intent.getIntExtra(DeviceService.EXTRA_STATUS, 0);
		onRSSI(address, rssi, status);
	}
}
