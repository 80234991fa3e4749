/*
 * Asks whichever BluetoothGatt was last set to read the remote RSSI; Android delivers the reading
 * later through the GATT callback, not as a return value.
 */
package com.melvelia.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

public class GattRSSI implements RSSI {
    private BluetoothGatt mBluetoothGatt;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void getRSSI() {
        mBluetoothGatt.readRemoteRssi();
    }

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }
}
