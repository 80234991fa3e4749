package com.cylalix.ble;

import android.bluetooth.BluetoothDevice;

import com.cylalix.ble.util.GattUtils;

class ScanResultThread extends Thread {
	
	final BluetoothDevice device;
	final LeScanListener scanner;

	ScanResultThread(LeScanListener scanner, BluetoothDevice device) {
		this.scanner = scanner;
		this.device = device;
	}

	@Override
	public void run() {
		// Goes through GattUtils rather than adding the device directly, then merges the whole
		// table into the connector's cache.
		GattUtils.addDevice(device);
		//保存蓝牙设备信息
		BleConnector.deviceCache.refreshDevices(GattUtils.getDevices());
	}
}
