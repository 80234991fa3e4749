/*
 * Abstraction for triggering a signal-strength read; GattRSSI implements it over a BluetoothGatt.
 */
package com.melvelia.oaf.datahub.aio;

public interface RSSI {
    void getRSSI();
}
