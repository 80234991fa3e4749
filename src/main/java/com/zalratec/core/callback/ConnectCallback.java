/*
 * Receives either a connected signal or a ConnectionError, and returns nothing to the caller.
 */
package com.zalratec.core.callback;

import com.pos.device.ConnectionError;

/** Outcome of DeviceDriver.connectDevice. */
public interface ConnectCallback {
    void onDeviceConnected();

    void onConnectFailed(ConnectionError error);
}
