/*
 * Reacts to three system Bluetooth broadcasts for the owning BluetoothCardReader, reading and
 * updating its fields directly. Found devices are de-duplicated by address in the owner's
 * discoveredDevices list and reported to searchListener as DeviceInfo2. Discovery end and ACL link
 * loss are also passed to searchListener. Link loss additionally raises an error on cardCallback
 * when the lost device is the one the owner has open.
 */
package com.b.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mpos.core.discovery.DeviceInfo2;

class BluetoothReceiver extends BroadcastReceiver {

	final BluetoothCardReader owner;

	BluetoothReceiver(BluetoothCardReader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			owner.LOG.debug("ACTION_FOUND");
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			owner.LOG.debug("Marlo device: " + device);

			// With no list to collect into, found devices are dropped.
			if (owner.discoveredDevices == null)
				return;
			// 列表里不包含此mac
			if (owner.discoveredDevices.indexOf(device.getAddress()) == -1) {
				owner.LOG.debug("找到一个蓝牙设备  " + device.getName() + "--"
						+ device.getAddress());
				// The address is recorded before the name checks, so a nameless device is
				// remembered and skipped on every later broadcast too.
				owner.discoveredDevices.add(device.getAddress());

				// 去除无名称设备
				if (device.getName() == null 
						|| device.getAddress() == null
						|| device.getAddress().length() <= 0) {
					return;
				}
				// Names of three characters or fewer are never reported; for example "ABC" is
				// skipped and "ABCD" is passed on.
				if (device.getName().length() > 3) {
					DeviceInfo2 mInfo = new DeviceInfo2();
					if (owner.searchListener != null) {
						mInfo.setNameAndAddress(device.getName(),
								device.getAddress());
						owner.searchListener.onDeviceDiscovered(mInfo);
					}
				}
			}

		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			owner.LOG.debug("ACTION_DISCOVERY_FINISHED");

			if (owner.searchListener != null)
				owner.searchListener.onDiscoverComplete();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			owner.LOG.debug("ACTION_ACL_DISCONNECTED");
			if (owner.searchListener != null)
				owner.searchListener.onConnectionLost();

			if (owner.cardCallback != null) {
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				owner.LOG.debug("Marlo 蓝牙设备  " + device.getName() + "--"
						+ device.getAddress());
				owner.LOG.debug("Marlo currentMac: "
						+ owner.openedDeviceAddress);

				// Only a drop of the currently opened device is reported, as error -200. Other
				// devices disconnecting reach searchListener only.
				if (owner.openedDeviceAddress != null
						&& device.getAddress().equals(
								owner.openedDeviceAddress))
					owner.cardCallback.onError(-200, "蓝牙连接断开");
			}

		}
	}
}
