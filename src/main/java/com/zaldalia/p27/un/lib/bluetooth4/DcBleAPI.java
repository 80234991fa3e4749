/*
 * Declares the BLE operations callers use: scan, connect, disconnect and characteristic write,
 * plus registering a DcBleListener.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import java.util.List;

public interface DcBleAPI {

    void startScan(List<String> uuids, long scanTimeout);

    void connect(String address);

    void disConnect(String adress);

    void stopScan();

    byte[] writeCharacteristic(byte[] data, int id);

    void setDcBleListener(DcBleListener listener);

}
