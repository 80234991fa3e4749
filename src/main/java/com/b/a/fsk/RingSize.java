/*
 * A single non-final, package-visible count field, so any code in the package can read or change
 * it after construction.
 */
package com.b.a.fsk;

/**
 * <HR>
 * Holds the number of nodes in ByteQueue's ring; ByteQueue also locks on it.<BR>
 * 
 */
final class RingSize {
	int nodeCount = 0;

	/**
	 * input and length are ignored; nodeCount is always 8.
	 */
	public RingSize(ByteQueue input, int length) {
		this.nodeCount = 8;
	}
	
}
