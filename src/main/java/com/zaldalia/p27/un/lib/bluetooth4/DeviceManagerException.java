package com.zaldalia.p27.un.lib.bluetooth4;

/**
 * The <code>DeviceManagerException</code> is thrown whenever 
 * a device operation has encountered a problem.
 * 
 */
public class DeviceManagerException extends Exception {
	
	static final long serialVersionUID = 0l;

	/**
	 * Create a new DeviceManagerException with text explaining the problem
	 * @param message - An explanation of the problem
	 */
	public DeviceManagerException( String message ) {
		super(message);
	}
	
	/**
	 * Create a new DeviceManagerException, combining two strings together.
	 * @param message1 - First message to include in the exception
	 * @param message2 - Second message to include in the exception 
	 */
	public DeviceManagerException( String message1, String message2 ) {
		// Joins both parts with one space; a null part is written as "null", e.g. ("Connect",
		// null) gives "Connect null".
		super(String.format("%s %s", message1, message2));
	}
}
