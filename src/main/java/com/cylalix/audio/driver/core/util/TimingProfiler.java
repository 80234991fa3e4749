/*
 * Records stage timings in shared static fields as SystemClock.elapsedRealtime milliseconds, and
 * every mark method does nothing unless enabled is true. Each start and end pair stamps a stage.
 * The find, analyse, read and receive ends add to running totals, so those stages may repeat
 * within one round, while the other stages keep only their last span. markRecordEnd closes a
 * round: it counts it, prints both reports to standard output, then zeroes the four totals.
 */
package com.cylalix.audio.driver.core.util;

import android.os.SystemClock;

/**
 * 时间统计
 */
public class TimingProfiler {
	/**
	 * No method here sets startTime; printTotalCost measures endTime from it, so it has to be
	 * assigned directly for the total to mean anything.
	 */
	public static long startTime;
	public static long endTime;
	public static boolean enabled = false;
	public static long recordStart;
	public static long sendStart;
	public static long encodeStart;
	public static long recordEnd;
	public static long sendEnd;
	public static long encodeEnd;
	/**
	 * Rounds finished, raised by markRecordEnd before printing; calling printTotalCost directly
	 * while it is 0 throws ArithmeticException.
	 */
	public static int count;
	public static int sampleCount;

	public static long findStart;
	public static long findEnd;
	public static long findTotal;
	public static long analyseStart;
	private static long analyseTotal;
	public static long analyseEnd;
	public static long readStart;
	private static long readTotal;
	public static long readEnd;
	public static long receiveStart;
	public static long receiveEnd;
	private static long receiveTotal;

	public static long decodeStart;
	public static long decodeEnd;

	/**
	 * Line break placed after each report entry.
	 */
	private static String separator = "\r\n";

	public static void printTotalCost() {
		if (enabled) {
			final StringBuffer sb = new StringBuffer();

			sb.append("总共耗时:");
			sb.append(endTime - startTime);
			sb.append(separator);
			sb.append("平均耗时:");
			// Integer division, e.g. 9000 ms over 4 rounds prints 2250, and 10 ms over 3 prints 3.
			sb.append((endTime - startTime) / count);
			sb.append(separator);
			System.out.println(sb.toString());
		}
	}

	/**
	 * 详细耗时
	 */
	public static void printDetailCost() {
		if (enabled) {
			final StringBuffer sb = new StringBuffer();
			sb.append("单次耗时:");
			sb.append(recordEnd - recordStart);
			sb.append(separator);
			sb.append("编码耗时:");
			sb.append(encodeEnd - encodeStart);
			sb.append(separator);
			sb.append("发送耗时:");
			sb.append(sendEnd - sendStart);
			sb.append(separator);
			sb.append("接收耗时:");
			// The receive, find, analyse and read lines show totals summed over the round, not the
			// last single span.
			sb.append(receiveTotal);
			sb.append(separator);
			sb.append("解码耗时:");
			sb.append(decodeEnd - decodeStart);
			sb.append(separator);

			sb.append("find耗时:");
			sb.append(findTotal);
			sb.append(separator);

			sb.append("analyse耗时:");
			sb.append(analyseTotal);
			sb.append(separator);

			sb.append("read耗时:");
			sb.append(readTotal);
			sb.append(separator);
			System.out.println(sb.toString());
		}
	}

	public static void markRecordStart() {
		if (enabled) {
			recordStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markSendStart() {
		if (enabled) {
			sendStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markSendEnd() {
		if (enabled) {
			sendEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void markEncodeStart() {
		if (enabled) {
			encodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markEncodeEnd() {
		if (enabled) {
			encodeEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void markDecodeStart() {
		if (enabled) {
			decodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markDecodeEnd() {
		if (enabled) {
			decodeEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void markRecordEnd() {
		if (enabled) {
			count++;
			recordEnd = SystemClock.elapsedRealtime();
			// Each round's end becomes the end of the overall span measured from startTime.
			endTime = recordEnd;
			printDetailCost();
			printTotalCost();

			// Totals are cleared only after printing, so each report covers exactly one round.
			findTotal = 0;
			analyseTotal = 0;
			readTotal = 0;
			receiveTotal = 0;
		}
	}

	public static void markFindStart() {
		if (enabled) {
			findStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markFindEnd() {
		if (enabled) {
			findEnd = SystemClock.elapsedRealtime();
			// Example: finds of 4 ms and 6 ms in one round give 10.
			findTotal += findEnd - findStart;
		}
	}

	public static void markAnalyseStart() {
		if (enabled) {
			analyseStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markAnalyseEnd() {
		if (enabled) {
			analyseEnd = SystemClock.elapsedRealtime();
			analyseTotal += analyseEnd - analyseStart;
		}
	}

	public static void markReadStart() {
		if (enabled) {
			readStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markReadEnd() {
		if (enabled) {
			readEnd = SystemClock.elapsedRealtime();
			readTotal += readEnd - readStart;
		}
	}

	public static void markReceiveStart() {
		if (enabled) {
			receiveStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markReceiveEnd() {
		if (enabled) {
			receiveEnd = SystemClock.elapsedRealtime();
			receiveTotal += receiveEnd - receiveStart;
		}
	}
}
