/*
 * Broadcast receiver that turns system Bluetooth broadcasts into handler messages and shared
 * static state. A device-found broadcast becomes message 1. An ACL connect for the address in
 * BluetoothUtil.currentAddress sets BluetoothState.connectSucceeded, which the connect thread in
 * BluetoothState polls. An ACL disconnect for that address, or the adapter turning off, clears
 * that state and calls BluetoothConnector.disconnectDevice. Broadcasts about any other address are
 * only logged.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cylalix.bluetooth.BluetoothConnector;

public class BlueToothReceiver extends BroadcastReceiver{

	private Handler mHandler;

	public BlueToothReceiver(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Logs every extra of every broadcast, using the extra's key as the log tag.
		if(true) {
			Bundle bundle = intent.getExtras();
	        Object[] objArray = bundle.keySet().toArray();
	        for (int i = 0; i < objArray.length; i++) {
	            String str = objArray[i].toString();
	            Log.d(str, String.valueOf(bundle.get(str)));
	        }
		}
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Message 1 reaches BaseDeviceHandler as onDeviceFound, which filters out a null
			// device.
			mHandler.obtainMessage(1, device).sendToTarget();
        }else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(device == null) {
				return;
			}
			String btAddress =  device.getAddress();
			String btName = device.getName();
			System.out.println("connect:btName = " + btName  + "  btAddress = " + btAddress);
			// Only the address currently being connected counts, so ACL events from other devices
			// cannot flag success.
			if(BluetoothUtil.currentAddress != null && BluetoothUtil.currentAddress.equals(btAddress)) {
				BluetoothState.connectSucceeded = true;
			} else {
				System.out.println("receive connected broadcast from other device");
				System.out.println("currentBtAddress = " +  BluetoothUtil.currentAddress + " btAddress = " + btAddress);
			}
        }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        	BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	if(device == null)
        		return;
        	String btAddress =  device.getAddress();
        	String btName = device.getName();
        	System.out.println("disconnect:btName = " + btName  + "  btAddress = " + btAddress);
        	if(BluetoothUtil.currentAddress != null && BluetoothUtil.currentAddress.equals(btAddress)) {
        		BluetoothState.connectSucceeded = false;
        		// Message 4 maps to onDeviceDisconnected, and clearing currentAddress sends later
        		// ACL events for this address into the other-device branch.
        		mHandler.obtainMessage(4).sendToTarget();
    			BluetoothUtil.currentAddress = null;
    			BluetoothConnector.disconnectDevice();
        	} else {
        		System.out.println("receive disconnected broadcast from other device");
        		System.out.println("currentBtAddress = " + BluetoothUtil.currentAddress + " btAddress = " + btAddress);
        	}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Reads the adapter's current state instead of the intent's extra, and posts no
            // message, so listeners are not told of this reset.
            if(BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            	BluetoothState.connectSucceeded = false;
        		BluetoothUtil.connected = false;
    			BluetoothUtil.currentAddress = null;
    			BluetoothConnector.disconnectDevice();
            }
        }

	}

}
