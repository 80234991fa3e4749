/*
 * Unpacks a broadcast carrying a device address, a serialized list of characteristics and a
 * service profile. The list is converted through BTCharacteristicProfile.getCharacteristicList,
 * and the results go to the subclass's onCharacteristicList.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class CharactertisticListReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String deviceAdress = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		// The extra is read as a raw ArrayList, so the unchecked conversion is suppressed.
		@SuppressWarnings("unchecked")
		List<BluetoothGattCharacteristic> characterstics = BTCharacteristicProfile.getCharacteristicList(
				(ArrayList)intent.getSerializableExtra(DeviceService.EXTRA_CHARACTERISTICS));
		// The service profile must be present, as getService is called on it directly.
		BTServiceProfile serviceProfile = (BTServiceProfile)intent.getParcelableExtra(DeviceService.EXTRA_SERVICE);
		BluetoothGattService service = serviceProfile.getService();
		onCharacteristicList(deviceAdress, service, characterstics);
	}
	
	public abstract void onCharacteristicList(String deviceAdress, BluetoothGattService service, 
			List<BluetoothGattCharacteristic> characteristicList); 
}
