/*
 * Provides static log and init hooks whose bodies are empty, so every DebugLog.log call in the
 * package does nothing.
 */
package com.bbpos.adapter;

/**
 * A class for debug logging.
 *
 */
final class DebugLog {
	private static boolean debugEnabled = false;
	private static String logTag = "";
	protected static final byte[] MAGIC = {(byte)0xb7, (byte)0x9b, (byte)0x9d, 0x49};
	
	protected static void log(String message) {
	}

	protected static void init() {
	}
}
