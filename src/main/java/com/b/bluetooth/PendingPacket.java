/*
 * Pairs a data buffer with a retry counter that starts at BluetoothCardReader.ACK_FAILED.
 */
package com.b.bluetooth;

class PendingPacket {

	byte[] data;
	final BluetoothCardReader owner;
	int retryCount;

	PendingPacket(BluetoothCardReader owner) {
		this.owner = owner;
		retryCount = BluetoothCardReader.ACK_FAILED;
	}
}
