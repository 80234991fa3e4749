/*
 * Holds the process-wide UUID strings that BleGattCallback reads while discovering services. Each
 * lookup reads the current value, so the setters must run before discovery starts.
 */
package com.cylalix.ble.config;

public class UuidConfig {
	// 描述符的UUID，用于开启BLE load通知
	private static String descriptorUuid = "";
	// Service的UUID
	private static String serviceUuid = "";
	// 兼容Service提供的UUID
	private static String altServiceUuid = "";
	// Notification的UUID
	private static String readCharUuid = "";
	// Write的UUID
	private static String writeCharUuid = "";

	/**
	 * The value is passed to UUID.fromString. A malformed string makes the notification step throw
	 * IllegalArgumentException, which onServicesDiscovered catches and prints.
	 */
	public static String getDescriptorUuid() {
		return descriptorUuid;
	}

	public static void setDescriptorUuid(String descriptorUuid) {
		UuidConfig.descriptorUuid = descriptorUuid;
	}

	/**
	 * Service and characteristic UUIDs are compared with UUID.toString() output
	 * case-insensitively, so either letter case matches.
	 */
	public static String getServiceUuid() {
		return serviceUuid;
	}

	public static void setServiceUuid(String serviceUuid) {
		UuidConfig.serviceUuid = serviceUuid;
	}

	public static String getAltServiceUuid() {
		return altServiceUuid;
	}

	public static void setAltServiceUuid(String altServiceUuid) {
		UuidConfig.altServiceUuid = altServiceUuid;
	}

	public static String getReadCharUuid() {
		return readCharUuid;
	}

	public static void setReadCharUuid(String readCharUuid) {
		UuidConfig.readCharUuid = readCharUuid;
	}

	public static String getWriteCharUuid() {
		return writeCharUuid;
	}

	public static void setWriteCharUuid(String writeCharUuid) {
		UuidConfig.writeCharUuid = writeCharUuid;
	}
}
