/*
 * Mutable holder of one active flag; only this package or subclasses can construct it.
 */
package com.ixvitix.audio.stream;

public class StateHolder {

	public boolean active = false;

	protected StateHolder() {
	}
}
