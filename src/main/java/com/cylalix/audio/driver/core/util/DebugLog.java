/*
 * Keeps the 20 most recent strings in a shared queue guarded by its own lock; dumpLog drains it,
 * so each entry is returned once, space-separated after a "stack:" prefix.
 */
package com.cylalix.audio.driver.core.util;

import java.util.LinkedList;
import java.util.Queue;

public class DebugLog {
	private static Queue entries = new LinkedList();

	public static String dumpLog() {
		final StringBuffer b = new StringBuffer();
		synchronized (entries) {
			while (!entries.isEmpty()) {
				b.append((String) entries.poll());
				b.append(" ");
			}
		}
		return "stack:" + b.toString();

	}

	public static void appendLog(final String log) {
		synchronized (entries) {
			entries.add(log);
			// Adding a 21st entry drops the oldest one.
			if (entries.size() > 20) {
				entries.poll();
			}
		}
	}
}
