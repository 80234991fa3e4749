/*
 * Process-wide registry that hands out one ScannedBluetoothDevice per platform device and
 * connection type, so every caller shares the same status and buffer fields. Entries are created
 * on first request and never removed.
 */
package com.renritec.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

final class DeviceManager {
    private List<ScannedBluetoothDevice> mList;
    private static DeviceManager instance;
    private static byte[] lock = new byte[0];

    private DeviceManager() {
        mList = new ArrayList<>();
    }

    /**
     * The instance is created lazily under a static lock, so concurrent first calls get the same
     * instance.
     */
    public static DeviceManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceManager();
            }
        }
        return instance;
    }

    public ScannedBluetoothDevice getConnection(BluetoothDevice device, int connectionType) {
        if (device != null) {
            for (ScannedBluetoothDevice btDeviceInfo : mList) {
                if (btDeviceInfo != null) {
                    // The first entry that matches() the device and type is reused; otherwise a
                    // new entry with its channel set to the type is appended.
                    if (btDeviceInfo.matches(device, connectionType)) {
                        return btDeviceInfo;
                    }
                }
            }
            ScannedBluetoothDevice btDeviceInfo = new ScannedBluetoothDevice(device);
            btDeviceInfo.setChannel(connectionType);
            mList.add(btDeviceInfo);
            return btDeviceInfo;
        }
        return null;
    }

    public ScannedBluetoothDevice getConnectionByAddress(String macAddress, int connectionType) {
        final BluetoothAdapter btAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // Returns null when the platform has no Bluetooth adapter; an invalid address makes
        // getRemoteDevice throw IllegalArgumentException.
        if (btAdapter != null) {
            final BluetoothDevice btDevice = btAdapter
                    .getRemoteDevice(macAddress);
            return getConnection(btDevice, connectionType);
        }
        return null;
    }

}
