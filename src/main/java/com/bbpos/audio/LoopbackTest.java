/*
 * Keeps one static flag for the whole process, which each setPassed call overwrites.
 */
package com.bbpos.audio;

/**
 * Outcome of the last loopback test: whether the reader echoed the data it was sent.
 */
final class LoopbackTest {
	protected static boolean passed;

	protected static void setPassed(boolean isPassed) {
		passed = isPassed;
	}
}
