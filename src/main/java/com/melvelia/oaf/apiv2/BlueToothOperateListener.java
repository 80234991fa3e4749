/*
 * Receives Bluetooth events: each discovered device, and notices of connect and disconnect.
 */
package com.melvelia.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

public interface BlueToothOperateListener {
    void onReceiveDiscoveredDevice(BluetoothDevice bluetoothDevice);

    void onReceiveDeviceConnected();

    void onReceiveDeviceDisConnected();

}
