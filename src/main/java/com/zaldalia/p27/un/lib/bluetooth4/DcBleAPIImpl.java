/*
 * Forwards each DcBleAPI call, with its arguments unchanged, to a BlueService built from the
 * Context given to the constructor, so all Bluetooth behaviour lives in BlueService.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.Context;

import java.util.List;

public class DcBleAPIImpl implements DcBleAPI {

    /**
     * Held per instance, so each instance drives only its own service.
     */
    private BlueService blueService;

    /**
     * The service is created once per instance and never replaced, so every later call reaches the
     * same BlueService.
     */
    public DcBleAPIImpl(Context context) {
        blueService = new BlueService(context);
    }

    @Override
    public void startScan(List<String> uuids, long scanTimeout) {
        blueService.StartScan(uuids, scanTimeout);
    }

    @Override
    public void stopScan() {
        blueService.StopScan();
    }

    @Override
    public void connect(String adress) {
        blueService.Connect(adress);
    }

    @Override
    public void disConnect(String adress) {
        blueService.disConnect(adress);
    }

    @Override
    public byte[] writeCharacteristic(byte[] data, int id) {
       return blueService.WriteCharacteristic(data, id);
    }

    @Override
    public void setDcBleListener(DcBleListener listener) {
        blueService.setDcBleListener(listener);
    }


}
