package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a <code>BroadcastReceiver</code> implementation for detecting discoverable BLE peripherals. Create a subclass in order to receive intent data when a new BLE devices is discovered.
 * 
 * 
 */
public abstract class DeviceDiscoveredRecevier extends BroadcastReceiver {
	/**
	 * Unpacks the device and RSSI from a discovery broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice peripheral = intent.getParcelableExtra(DeviceService.EXTRA_DEVICE);
		// Absent RSSI arrives as 0.
		int rssi = intent.getIntExtra(DeviceService.EXTRA_RSSI, 0);
		onDeviceDiscovered(peripheral, rssi);
	}
	
	public abstract void onDeviceDiscovered( BluetoothDevice peripheral, int rssi );
}
