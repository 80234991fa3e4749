package com.teltalor.het.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends DebugLogger output to files named by tag inside the log folder. Write failures are
 * dropped, so logging never breaks a transfer.
 */
public class LogFileWriter {

	public static void makeDirs(File dir) {
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void writeLog(String dir, String tag, String time, String msg) {
		append(dir, tag, (time + " " + msg + "\n").getBytes());
	}

	/**
	 * Samples are written as decimal text separated by commas; isEnd closes the line.
	 */
	public static void writeShorts(String dir, String tag, short[] dumps, boolean isEnd) {
		if (dumps == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (short s : dumps) {
			sb.append(s).append(',');
		}
		if (isEnd) {
			sb.append('\n');
		}
		append(dir, tag, sb.toString().getBytes());
	}

	/**
	 * Bytes are written raw, so a .pcm tag gives a playable file; isEnd adds nothing here.
	 */
	public static void writeBytes(String dir, String tag, byte[] dumps, boolean isEnd) {
		if (dumps != null) {
			append(dir, tag, dumps);
		}
	}

	private static void append(String dir, String name, byte[] data) {
		makeDirs(new File(dir));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, String.valueOf(name)), true);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
