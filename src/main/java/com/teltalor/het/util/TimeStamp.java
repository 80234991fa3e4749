package com.teltalor.het.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Prefix for log lines that mark when a step began or ended.
 */
public class TimeStamp {

	public static String now() {
		return new SimpleDateFormat("HH:mm:ss.SSS ", Locale.US).format(new Date());
	}
}
