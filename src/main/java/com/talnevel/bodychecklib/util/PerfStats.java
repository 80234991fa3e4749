/*
 * Process-wide static counters: markSegmentStart stamps a time, endSegment adds the time since
 * that stamp to totalElapsed and counts each call, incrementEvents counts events, and clear resets
 * the counters.
 */
package com.talnevel.bodychecklib.util;

/**
 * A simple set of static counters for segment counts, elapsed time
 * between segments and event counts.
 */
public class PerfStats {
	private static int count;
	private static int tally;
	private static long startTime = System.currentTimeMillis();
	private static long segmentStart = 0;
	private static long totalElapsed = 0;
	private static int eventCount = 0;
	
	public static int getCount() {
		return count;
	}
	
	public static void markSegmentStart() {
		segmentStart = System.currentTimeMillis();
	}
	
	public static void endSegment() {
		// The first call after clear only counts; segmentStart is zeroed so a repeated end without
		// a new start adds no time.
		if(PerfStats.count>0 && PerfStats.segmentStart>0) {
			long current = System.currentTimeMillis();
			totalElapsed += current-segmentStart;
			segmentStart = 0;
		}
		PerfStats.count++;
	}
	
	public static void incrementEvents() {
		PerfStats.eventCount++;
	}
	
	public static void clear() {
		PerfStats.count = 0;
		PerfStats.tally = 0;
		PerfStats.totalElapsed = 0;
		PerfStats.eventCount = 0;
		PerfStats.startTime = System.currentTimeMillis();
		System.gc();
	}
}
