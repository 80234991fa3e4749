/*
 * Forwards tagged messages to android.util.Log only while the shared static flag is on, so one
 * setEnabled call silences every caller.
 */
package com.teltalor.het.ble;

import android.util.Log;

public class DebugLog {
	private static boolean enabled = true;
	
	/**
	 * The change is logged through Log.d directly, so it appears even when logging is being turned
	 * off.
	 */
	public static void setEnabled(boolean enable) {
		Log.d("BluetoothLog", "log enable="+enable);
		enabled = enable;
	}
	
	public static int d(String tag, String msg) {
		if(enabled) {
			return Log.d(tag, msg);
		}else {
			// When disabled, each method returns 1 without logging anything.
			return 1;
		}
	}
	
	public static int i(String tag, String msg) {
		if(enabled) {
			return Log.i(tag, msg);
		}else {
			return 1;
		}
	}

	public static int w(String tag, String msg) {
		if(enabled) {
			return Log.w(tag, msg);
		}else {
			return 1;
		}
	}
	
	public static int e(String tag, String msg) {
		if(enabled) {
			return Log.e(tag, msg);
		}else {
			return 1;
		}
	}
	
	public static int e(String tag, String msg, Throwable tr) {
		if(enabled) {
			return Log.e(tag, msg, tr);
		}else {
			return 1;
		}
	}
}
