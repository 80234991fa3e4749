/*
 * Collects Bluetooth devices reported by discovery broadcasts into the owner's foundDevices list,
 * keeping one entry per address compared case-insensitively. A repeated address replaces the
 * stored entry only when that entry has no usable name.
 */
package com.cylalix.device.config;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalix.codec.AppLog;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {

    final BaseDevice owner;

    BluetoothDiscoveryReceiver(BaseDevice device) {
        owner = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.d(owner.tag, "found Device:" + device.getName());
            // When the owner's list is null, the found device is logged and otherwise ignored.
            if (owner.foundDevices != null) {
                int deviceNum = owner.foundDevices.size();
                boolean isExist = false;
                int tempDeviceIndex = 0;
                for (int i = 0; i < deviceNum; i++) {
                    if (owner.foundDevices.get(i).getAddress()
                            .equalsIgnoreCase(device.getAddress())) {
                        isExist = true;
                        tempDeviceIndex = i;
                        break;
                    }
                }
                if (!isExist) {
                    owner.foundDevices.add(device);
                } else {
                    BluetoothDevice tempDevice = owner.foundDevices
                            .get(tempDeviceIndex);
                    String tempDeviceName = tempDevice.getName();
                    // For example, an entry first stored with a null name is swapped for a later
                    // report of the same address. An entry whose name is non-blank is kept even if
                    // the later report differs.
                    if (tempDeviceName == null
                            || tempDeviceName.trim().length() == 0) {
                        owner.foundDevices.set(tempDeviceIndex, device);
                    }
                }
            }
        }
    }
}
