/*
 * Holds driver settings as mutable static fields shared across the process. The mode values 0 to 3
 * are ordinary non-final ints, and modeCurrent starts equal to modeAuto. Logger checks logEnabled
 * before each write.
 */
package com.cylalix.audio.driver.core.util;

/**
 * 驱动配置参数
 */
public class Config {
	public static int modeAuto = 0;
	public static int modeRecord = 1;
	public static int modeRead = 2;
	public static int modeTest = 3;
	public static int modeCurrent = modeAuto;
	public static boolean logEnabled = true; // true 会在logcat中打印日志
	public static boolean dumpEnabled = false;
	public static boolean saveEnabled = false;
	public static boolean debugEnabled = false;
	public static int connectTimeout = 3000;
	public static int readTimeout = 3000;
	public static int retryCount = 4;
	public static int channelCount = 1;
	public static boolean enableFilter = true;
	public static int sampleOffset = 0;
	public static int frameOffset = 0;
	public static int frameSize = 250;
	public static long silenceTimeout = 1500;
	public static boolean enabledFlag = true;
}
