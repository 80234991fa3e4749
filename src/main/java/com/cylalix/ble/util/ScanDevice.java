/*
 * Pairs a device with the name and address captured when it was first cached. DeviceCache uses the
 * address as identity, and setDevice swaps the device while the name and address stay fixed.
 */
package com.cylalix.ble.util;

import android.bluetooth.BluetoothDevice;

public class ScanDevice {

	private String name = "";
	private String address = "";
	private BluetoothDevice device = null;

	/**
	 * 构造函数.
	 * 
	 * @param name
	 *            设备名
	 * @param address
	 *            设备地址
	 * @param device
	 *            设备对象
	 */
	public ScanDevice(String name, String address, BluetoothDevice device) {
		this.name = name;
		this.address = address;
		this.device = device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		// Returns the name as given, which is null when BluetoothDevice.getName() returned null at
		// caching.
		return name;
	}
}
