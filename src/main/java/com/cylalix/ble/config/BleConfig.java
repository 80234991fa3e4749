/*
 * Holds process-wide connection settings in static fields: a connect timeout of 12000 and a wait
 * timeout of 5000 by default, plus an enabled flag that nothing here changes.
 */
package com.cylalix.ble.config;

public class BleConfig {
	private static long connectTimeout = 12000;
	private static long waitTimeout = 5000;
	// 是否使能
	private static boolean enabled = true;

	public static long getWaitTimeout() {
		return waitTimeout;
	}

	public static void setWaitTimeout(long waitTimeout) {
		BleConfig.waitTimeout = waitTimeout;
	}

	public static void setConnectTimeout(long connectTimeout) {
		BleConfig.connectTimeout = connectTimeout;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static long getConnectTimeout() {
		return connectTimeout;
	}
}
