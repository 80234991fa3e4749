/*
 * Collects devices found while scanning in a static map keyed by address, guarded by the class
 * lock. Re-adding an address replaces the device but keeps its original insertion position.
 * getDevices returns a copy, so callers can iterate without holding the lock.
 */
package com.cylalix.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GATT相关工具类.
 */
public class GattUtils {

	private static Map<String, BluetoothDevice> devicesByAddress = new LinkedHashMap<String, BluetoothDevice>();

	public static BluetoothAdapter adapter = BluetoothAdapter
			.getDefaultAdapter();

	public static synchronized void addDevice(BluetoothDevice device) {

		devicesByAddress.put(device.getAddress(), device);

	}

	public static synchronized boolean clearDevices() {
		devicesByAddress.clear();
		return true;
	}

	/**
	 * 获取已找到的设备.
	 * 
	 * @return 已找到的BLE设备
	 */
	public static synchronized Map<String, BluetoothDevice> getDevices() {
		return new LinkedHashMap<String, BluetoothDevice>(devicesByAddress);
	}

}
