/*
 * Turns a DeviceService broadcast into a callback: it reads the device address and a serialized
 * list of service descriptions, converts that list through BTServiceProfile.getServiceList into
 * BluetoothGattService objects, and passes both to the subclass's onServicesDiscovered.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

abstract public class ServicesDiscoveredReceiver extends BroadcastReceiver {
	public abstract void onServicesDiscovered(String address, List<BluetoothGattService> list);

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onReceive(Context context, Intent intent) {
		String address = intent.getStringExtra(DeviceService.EXTRA_DEVICE_ADDRESS);
		// The extra is cast to a raw ArrayList, which is why the unchecked warning is suppressed.
		List<BluetoothGattService> serviceList = BTServiceProfile
				.getServiceList((ArrayList) intent.getSerializableExtra(DeviceService.EXTRA_SERVICES));
		onServicesDiscovered(address, serviceList);
	}
}
