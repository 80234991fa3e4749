/*
 * Thin wrappers over android.util.Log that write debug and error messages only while
 * Config.logEnabled is true.
 */
package com.cylalix.audio.driver.core.util;

import android.util.Log;

/**
 * 日志打印工具
 */
public class Logger {
	public static void debug(final String tag, final String msg) {
		if (Config.logEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(final String tag, final String msg) {
		if (Config.logEnabled) {
			Log.e(tag, msg);
		}
	}
}
