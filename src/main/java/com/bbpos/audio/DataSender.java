package com.bbpos.audio;

/**
 * Base class for sending data to a device.
 */
abstract class DataSender
{
	/**
	 * Writes one complete framed message to the device.
	 */
	protected abstract void send(byte[] data);
	/**
	 * Prepares the sender before use; some subclasses do nothing here.
	 */
	protected abstract void open();
}
