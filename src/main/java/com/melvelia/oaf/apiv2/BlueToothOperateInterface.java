/*
 * Lists the Bluetooth operations a client calls: start and stop scanning, connect using a
 * connection type, value and machine, disconnect, and ask whether a connection is up.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.org.scf4a.Event;

public interface BlueToothOperateInterface {
    void requestStartScannerBlueTooth();
    void requestStopScannerBlueTooth();
    void requestConnectBlueTooth(Event.ConnectType type, String value, Event.ConnectMachine ConnectMachine);
    void requestDisConnectBlueTooth(Event.ConnectType type);
    boolean requestBlueToothConnectedState();

}
