/*
 * Keeps a list of scanned devices with one entry per address, merged from address-keyed maps such
 * as the one GattUtils.getDevices returns. The list is static, so all instances share it, and each
 * constructor call replaces it with an empty one.
 */
package com.cylalix.ble.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Map;

public class DeviceCache {
	public static ArrayList<ScanDevice> scannedDevices;

	public DeviceCache() {
		scannedDevices = new ArrayList<ScanDevice>();
	}

	/**
	 * Searches linearly for an exact address match and returns -1 when the address is absent.
	 */
	private int indexOfAddress(String address, ArrayList<ScanDevice> devices) {
		for (int x = 0; x < devices.size(); x++) {
			if (((devices.get(x))).getAddress().equals(address)) {
				return x;
			}
		}

		return -1;
	}

	/**
	 * 将传入的蓝牙设备表合并到内部缓存表中.
	 * 
	 * @param devices
	 *            被合并的蓝牙设备表
	 */
	public synchronized void refreshDevices(Map<String, BluetoothDevice> devices) {
		// Locks only this instance; calling mergeDevices directly takes no lock.
		mergeDevices(devices);
	}

	/**
	 * 将给定的设备表合并到缓存中.
	 * 
	 * @param devices
	 *            设备表
	 */
	public void mergeDevices(Map<String, BluetoothDevice> devices) {
		// Keys are copied first, and entries with a null device or address are skipped. A known
		// address keeps its list position and name, and its device reference is replaced only when
		// the new name is non-null. New addresses are appended in map iteration order.
		String[] scannedDeviceKeys = devices.keySet().toArray(new String[] {});
		for (String deviceKey : scannedDeviceKeys) {
			BluetoothDevice device = devices.get(deviceKey);
			if (device == null) {
				continue;
			}
			String deviceName = device.getName();
			String deviceAddress = device.getAddress();
			ScanDevice scanDevice = new ScanDevice(deviceName, deviceAddress,
					device);
			if (deviceAddress != null && device != null) {
				int foundIndex = this.indexOfAddress(deviceAddress,
						scannedDevices);
				if (foundIndex >= 0) {
					if (deviceName != null) {
						scannedDevices.get(foundIndex)
								.setDevice(device);
					}
				} else {
					scannedDevices.add(scanDevice);
				}
			}
		}

	}
}
