/*
 * Unpacks a characteristic broadcast from DeviceService into the device address, the GATT service
 * and characteristic carried by the two profile extras, and a status. It then passes these, with
 * the characteristic's current value, to onCharacteristic; BlueService subclasses this for
 * changed, read and write events.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *          蓝牙特征值广播处理器
 */
public abstract class CharacteristicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String deviceAdress = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		BTServiceProfile serviceProfile = (BTServiceProfile)intent.getParcelableExtra(DeviceService.EXTRA_SERVICE);
		BTCharacteristicProfile characteristicProfile = (BTCharacteristicProfile)intent.getParcelableExtra(DeviceService.EXTRA_CHARACTERISTIC);
		// Status defaults to GATT_SUCCESS when the broadcast carries none.
		int status = intent.getIntExtra(DeviceService.EXTRA_STATUS, 
				BluetoothGatt.GATT_SUCCESS);
		// Both profile extras must be present, since they are dereferenced directly.
		BluetoothGattService service = serviceProfile.getService();
		BluetoothGattCharacteristic characterstic = characteristicProfile.getCharacteristic();
		onCharacteristic(deviceAdress, service, characterstic, 
				characterstic.getValue(), status);
	}
	
	public abstract void onCharacteristic(String deviceAdress, 
			BluetoothGattService service, 
			BluetoothGattCharacteristic characteristic, 
			byte[] value, int status);
}
