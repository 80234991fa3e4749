/*
 * Declares DeviceService's command set as a Binder interface with no proxy class. The Stub is the
 * service's implementation, and asInterface hands a client that same object back. DeviceService's
 * methods return before the outcome is known, except getConnectionState.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The commands DeviceService takes from a client bound to it in the same process; results come
 * back as DeviceService's broadcasts.
 */
public interface IDeviceCommand extends IInterface {
    /**
     * A null or empty UUID array scans without a filter; the scan stops by itself after timeoutMs.
     */
    void scanDevices(String[] serviceUuids, int timeoutMs) throws RemoteException;

    void stopDeviceScan() throws RemoteException;

    int getConnectionState(String address) throws RemoteException;

    void connectDevice(String address, long timeoutMs) throws RemoteException;

    void disconnectDevice(String address) throws RemoteException;

    void discoverServices(String address) throws RemoteException;

    void setCharacteristicNotification(String address, String serviceUuid, String characteristicUuid,
                                       boolean enable) throws RemoteException;

    void writeCharacteristicByteArray(String address, String serviceUuid, String characteristicUuid,
                                      byte[] value) throws RemoteException;

    void readRemoteRSSI(String address) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceCommand {
        private static final String DESCRIPTOR = "com.zaldalia.p27.un.lib.bluetooth4.IDeviceCommand";

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface find
            // it in asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's command interface; null for a binder of another kind. */
        public static IDeviceCommand asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it also gives null.
            return local instanceof IDeviceCommand ? (IDeviceCommand) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
