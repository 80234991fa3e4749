package com.cylalix.codec;

import android.util.Log;

/**
 * The SDK's own log switch: every call is dropped unless logging was turned on through
 * BaseDevice.configure or BluetoothManager.setLogEnabled.
 */
public class AppLog {
	private static boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, "" + msg);
		}
	}

	/** Marks entry to and exit from an SDK call. */
	public static void trace(String tag, String msg) {
		if (enabled) {
			Log.v(tag, "" + msg);
		}
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}
}
