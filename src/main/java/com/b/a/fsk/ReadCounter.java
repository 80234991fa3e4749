/*
 * Mutable count; StreamBuffer locks on it for writes and TimeoutThread resets it.
 */
package com.b.a.fsk;

final class ReadCounter {
	int count = 0;
}
