/*
 * Receives each found device with its signal strength as a short, or else a ScanError.
 */
package com.zalratec.core.callback;

import android.bluetooth.BluetoothDevice;

import com.pos.device.ScanError;

/** Scan results of DeviceDriver.sendCommand. */
public interface ScanCallback {
    void onDeviceFound(BluetoothDevice device, short rssi);

    void onScanError(ScanError error);
}
