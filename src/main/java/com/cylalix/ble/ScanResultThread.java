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
		// Goes through GattUtils rather than adding the device directly. Concurrent scan threads
		// can interleave between the set and the get.
		GattUtils.setDevice(device);
		//保存蓝牙设备信息
		BleConnector.deviceCache.addDevice(GattUtils.getDevice());
	}
}
