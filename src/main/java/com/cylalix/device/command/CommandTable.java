/*
 * Interface for a keyed store of command strings that can apply a command format.
 */
package com.cylalix.device.command;

public interface CommandTable {
	boolean setCommandFormat(Object format);
	void putCommand(String key, String command);
	String getCommand(String key);
}
