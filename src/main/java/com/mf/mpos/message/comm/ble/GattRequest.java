/*
 * Holds value objects for GATT work. WriteItem pairs a characteristic with the bytes BleTransport
 * sets on it before writing it, as one entry of the setup queue.
 */
package com.mf.mpos.message.comm.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A request a BleTransport runs on its GATT connection, one at a time.
 */
public class GattRequest {

    /** A value to write to a characteristic, such as a setup command after the link opens. */
    public static class WriteItem {
        public final BluetoothGattCharacteristic characteristic;
        public final byte[] value;

        public WriteItem(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }
}
