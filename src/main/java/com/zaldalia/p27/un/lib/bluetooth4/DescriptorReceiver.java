package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a <code>BroadcastReceiver</code> implementation for reading descriptor values from remote BLE devices. Create a subclass if you wish to handle the result of a descriptor being read.
 * 
 */
public abstract class DescriptorReceiver extends BroadcastReceiver {
	/**
	 * Unpacks the descriptor broadcast and hands the platform objects to onDescriptor.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		String address = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS); 
		BTServiceProfile serviceProfile = intent.getParcelableExtra(DeviceService.EXTRA_SERVICE);
		BTCharacteristicProfile characteristicProfile = intent.getParcelableExtra(DeviceService.EXTRA_CHARACTERISTIC);
		BTDescriptorProfile descriptorProfile = intent.getParcelableExtra(DeviceService.EXTRA_DESCRIPTOR);
		// Status defaults to 0 when the extra is absent.
		int status = intent.getIntExtra(DeviceService.EXTRA_STATUS, 0);
		byte[] value = intent.getByteArrayExtra(DeviceService.EXTRA_VALUE);
		// The three profile extras are dereferenced without checks, so a broadcast missing any of
		// them throws NullPointerException. The value passed on is EXTRA_VALUE, the descriptor
		// value that was read.
		onDescriptor(address, 
				serviceProfile.getService(), 
				characteristicProfile.getCharacteristic(), 
				descriptorProfile.getDescriptor(), 
				value, 
				status);
	}
	
	public abstract void onDescriptor( String address, BluetoothGattService service, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, byte value[], int status );
}
