/*
 * Receives scan lifecycle events: start, each found device with its signal strength, errors, stop
 * and cancel.
 */
package com.newland.mtypex.bluetooth.adapter.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 描述：蓝牙设备扫描监听
 */
public interface DeviceListener {
    void onStart();

    void onDeviceFound(BluetoothDevice device, int rssi);

    void onError(int errorCode);

    void onStop();

    void onCancel();
}
