/*
 * Reads the device address and connection state from a DeviceService broadcast and hands them to
 * onConnectionState; a missing state counts as STATE_DISCONNECTED.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *          蓝牙设备状态改变的广播处理器
 */
public abstract class ConnectionStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String deviceAdress = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		int state = intent.getIntExtra(DeviceService.EXTRA_STATE,
				BluetoothGatt.STATE_DISCONNECTED); 
		onConnectionState(deviceAdress, state);
	}
	
	public abstract void onConnectionState(String deviceAdress, int state);
}
