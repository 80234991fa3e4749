package com.zaldalia.p27.un.lib.bluetooth4;

//A device with the specified name that was not found
public class DeviceNameNotFoundException extends Exception {

	static final long serialVersionUID = 0l;

	/**
	 * message should name the device that was not found.
	 */
	public DeviceNameNotFoundException(String message) {
		super(message);
	}
}
