package com.b.a.audio;

/**
 * boolean flag class, also used as a lock
 */
public class Flag {
	
	/**
	 * Some callers synchronize on the Flag instance itself. value is a volatile field.
	 */
	public volatile boolean value = false;
	/**
	 * Only this package and subclasses can create flags.
	 */
	protected Flag() {
		
	}
}
