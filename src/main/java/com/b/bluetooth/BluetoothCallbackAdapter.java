/*
 * Bridges ProtocolListener events into the owning BluetoothCardReader. Send timeouts and received
 * packets are only logged, while errors go to its cardCallback.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

final class BluetoothCallbackAdapter implements ProtocolListener {
	final BluetoothCardReader owner;

	BluetoothCallbackAdapter(BluetoothCardReader owner) {
		this.owner = owner;
	}

	@Override
	public final void onSendTimeout() {
		owner.LOG.debug("Bluetooth send timeout");
	}

	@Override
	public final void onError(int errorCode, String errorMessage) {
		owner.cardCallback.onMessage(errorMessage);
		owner.LOG.debug(errorMessage);
		// Every error reaches the app as a message, but only code -2 is also raised through
		// onError.
		if (errorCode == -2) {
			owner.cardCallback.onError(errorCode, errorMessage);
		}
	}

	@Override
	public final void onDataReceived(byte[] data) {
		owner.LOG.debug("------acme"
				+ " Bluetooth onReceive :"
				+ ByteUtils2.toHexString(data, 0,
						data.length));
	}
}
