/*
 * Hands every scan result to a new ScanResultThread, which adds the device to GattUtils and
 * refreshes BleConnector's shared cache off the scan callback.
 */
package com.cylalix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanListener implements BluetoothAdapter.LeScanCallback {

	final BleConnector owner;

	LeScanListener(BleConnector ownerComm) {
		this.owner = ownerComm;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		new ScanResultThread(this, device).start();
	}
}
