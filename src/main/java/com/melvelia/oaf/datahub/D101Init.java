/*
 * Wraps one GattRSSI for a BLE connection: setRssi passes it the BluetoothGatt carried by a
 * BLEInit event, and getRssi returns that same instance so callers can request signal-strength
 * reads on it.
 */
package com.melvelia.oaf.datahub;

import android.bluetooth.BluetoothGatt;

import com.melvelia.oaf.datahub.aio.GattRSSI;
import com.melvelia.org.scf4a.Event;

public class D101Init {
    private GattRSSI rssi;

    public D101Init() {
        rssi = new GattRSSI();
    }

    public GattRSSI getRssi() {
        return rssi;
    }

    public void initD101ota(BluetoothGatt mBluetoothGatt) {
    }

    public void onEventMainThread(BluetoothGatt gatt) {
        this.initD101ota(gatt);
    }

    public void setRssi(Event.BLEInit init) {
        rssi.setBluetoothGatt(init.getBluetoothGatt());
    }
}
