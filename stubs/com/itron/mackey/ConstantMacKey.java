/*
 * Stand-in for the reader maker's MAC key table (com.itron.mackey), which is not in this tree:
 * the factory session keys of its readers can't be had, so every vendor ordinal gets the one
 * double-length key that the stand-in readers (stubs/standin/reader/i21b, itron) check frames with.
 */
package com.itron.mackey;

public class ConstantMacKey {

	/** the reader MAC key of a vendor, as 32 hex digits */
	public static String getMacKey(int vendor) {
		return "0123456789ABCDEFFEDCBA9876543210";
	}
}
