/*
 * Writes the notification descriptor in the background up to three times, stopping early once
 * onDescriptorWrite reports success through manager.servicesReady.
 */
package com.cylalix.ble;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.SystemClock;
import android.util.Log;

class DescriptorWriter extends Thread {
	final BleGattCallback callback;
	final BluetoothGattDescriptor descriptor;

	DescriptorWriter(BleGattCallback callback, BluetoothGattDescriptor descriptor) {
		this.callback = callback;
		this.descriptor = descriptor;
	}
	
	@Override
	public void run() {
		int i = 3;
		callback.manager.reserved = false;
		// Each attempt sets reserved, then spins until onDescriptorWrite clears it, 4000 ms pass,
		// or the connection drops. A connection that is already gone ends all attempts.
		while (!callback.manager.servicesReady && i > 0) {
			callback.manager.reserved = true;
			if (callback.manager.gattConnected && callback.manager.gatt != null) {
				callback.manager.gatt.writeDescriptor(descriptor);
				long waitStartTime = SystemClock
						.elapsedRealtime();
				while (callback.manager.reserved) {
					long waitCost = SystemClock
							.elapsedRealtime()
							- waitStartTime;
					if (waitCost > 4000l) {
						Log.d(callback.manager.logTag,
								"连接的时候等待writeDescriptor回复超时");
						break;
					}
					if (!callback.manager.gattConnected
							|| callback.manager.gatt == null) {
						break;
					}
				}
			} else {
				break;
			}
			i--;
		}
	}
}
