/*
 * Wraps one BluetoothDevice, set at construction and returned unchanged by getBluetoothDevice,
 * with no other state.
 */
package com.melvelia.youen;

import android.bluetooth.BluetoothDevice;



public class DQBleDevice {

    private BluetoothDevice bluetoothDevice;

    public DQBleDevice(BluetoothDevice bluetoothDevice){
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice(){
        return this.bluetoothDevice;
    }
}
