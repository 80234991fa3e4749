/*
 * Callbacks for Bluetooth scan and connection progress, which BaseDeviceHandler calls when a
 * matching message code arrives.
 */
package com.cylalix.bluetooth.manage.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceListener {
	
	public void onDeviceFound(BluetoothDevice device);

	public void onDiscoveryDone();
	
	public void onConnected();
	
	public void onConnectFailed();
	
	public void onDeviceDisconnected();
	
	public void onConnecting();
	
	public void onDisconnecting();
	
}
