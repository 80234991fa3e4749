/*
 * Declares control of a POS device link: SDK setup, scanning, selection, binding and connecting,
 * plus two boolean checks for readiness and connection.
 */
package com.talnevel.welriren.data.api;

import android.content.Context;

import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.DeviceConfig;

public interface PosConnectionApi {
    /**
     * Connecting returns a boolean and also takes an AdapterCallback.
     */
    boolean connectPos(Context context, DeviceConfig deviceConfig, AdapterCallback callback);

    void initPosSdk(Context context);

    void selectPosDevice(String deviceId);

    void startPosScan();

    void disconnectPos();

    void stopPosScan();

    void bindPosDevice(Context context, String deviceId);

    boolean isPosReady();

    boolean isPosConnected();
}
