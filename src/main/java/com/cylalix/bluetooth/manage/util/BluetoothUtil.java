/*
 * Static holder of Bluetooth settings and scan state shared across the package. Mode flags are
 * plain ints, and only 1 turns on connectMode or scanEnabled. The device map is keyed by address,
 * emptied by each startDiscovery call and filled through addDevice. BlueToothReceiver reads and
 * clears currentAddress and connected.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothUtil {
	
	/**
	 * Starts at 1, so scanning counts as enabled until setScanEnabled changes it.
	 */
	private static int scanEnabled = 1;
	
	private static int retryCount = 1;
	
	private static boolean discovering;
	
	public static boolean connected;
	
	/**
	 * Starts at 0, so connect mode stays off until setConnectMode(1); any other value also means
	 * off.
	 */
	private static int connectMode;
	
	/**
	 * Low nibble: the first RFCOMM connect method to try; high nibble: the channel (0x52 is way 2
	 * on channel 5). 0 means not set.
	 */
	private static int connectionMode;
	
	private static boolean toastEnabled;
	
	private static String deviceType;
	
	private static int scanDuration;
	
	private static String lastAddress;
	
	public static String currentAddress;
	
	/**
	 * LinkedHashMap keeps discovery order, and a device found twice overwrites its entry but keeps
	 * its first position.
	 */
	private static Map<String, BluetoothDevice> map = new LinkedHashMap<String, BluetoothDevice>();
	
	/**
	 * getDefaultAdapter returns null when the hardware has no Bluetooth, which the discovery
	 * methods check.
	 */
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	/**
	 * Returns the live map itself, so callers see later additions and clears.
	 */
	public static Map<String, BluetoothDevice> getDeviceMap() {
		return map;
	}
	
	public static boolean isConnectMode() {
		if(connectMode == 1)
			return true;
		return false;
	}
	
	public static boolean isScanEnabled() {
		if(scanEnabled == 1)
			return true;
		return false;
	}
	
	public static boolean isDiscovering() {
		return discovering;
	}
	
	public static int getRetryCount() {
		return retryCount;
	}
	
	public static void setDiscovering(boolean discovering) {
		BluetoothUtil.discovering = discovering;
	}
	
	public static boolean cancelDiscovery() {
		if (mBluetoothAdapter == null) {
			return false;
		}
		return mBluetoothAdapter.cancelDiscovery();
	}
	
	public static int getConnectionMode() {
		return connectionMode;
	}
	
	public static void setConnectionMode(int mode) {
		connectionMode = mode;
	}
	
	public static boolean isToastEnabled() {
		return toastEnabled;
	}
	
	public static void setToastEnabled(boolean enabled) {
		toastEnabled = enabled;
	}
	
	public static void setDeviceType(String type) {
		deviceType = type;
	}
	
	public static void setScanDuration(int duration) {
		scanDuration = duration;
	}
	
	public static void setConnectMode(int connectMode) {
		BluetoothUtil.connectMode = connectMode;
	}
	
	public static void setScanEnabled(int scanMode) {
		BluetoothUtil.scanEnabled = scanMode;
	}
	
	public static void setRetryCount(int retry) {
		BluetoothUtil.retryCount = retry;
	}
	
	public static void addDevice(BluetoothDevice device) {
		map.put(device.getAddress(), device);
	}
	
	public static void setLastAddress(String address) {
		lastAddress = address;
	}
	
	/**
	 * 搜索周边蓝牙设备
	 * 
	 * @return 返回蓝牙搜索开启状态
	 */
	public static boolean startDiscovery() {
		// The map is cleared before the adapter checks, so even a failed start leaves it empty.
		// False means there is no adapter, the adapter is off, or the platform refused.
		map.clear();
		if (mBluetoothAdapter == null) {
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			return false;
		}
		return mBluetoothAdapter.startDiscovery();
	}
}
