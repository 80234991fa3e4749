/*
 * Android Handler that turns the numeric message codes posted by the Bluetooth receiver and the
 * selection dialog into DeviceListener calls, so subclasses implement only the callbacks.
 */
package com.cylalix.bluetooth.manage.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.cylalix.bluetooth.manage.callback.DeviceListener;

public abstract class BaseDeviceHandler extends Handler implements
		DeviceListener {

	/**
	 * Overriding dispatchMessage without calling super means posted Runnables and any
	 * Handler.Callback never run, and unknown codes are ignored.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		
		switch(msg.what)
		{
		case 1:
			// A found message without a device object is dropped rather than reaching
			// onDeviceFound with null.
			if(msg.obj != null) {
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				this.onDeviceFound(device);
			}
			break;
		case 5:
			this.onDiscoveryDone();
			break;
		case 2:
			this.onConnected();
			break;
		case 3:
			this.onConnectFailed();
			break;
		case 4:
			this.onDeviceDisconnected();
			break;
		case 6:
			this.onConnecting();
			break;
		case 7:
			this.onDisconnecting();
			break;
		}
	}

}
