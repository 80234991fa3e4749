/*
 * Runs one GATT connection. Once connected, the callback discovers services, then asks the
 * subclass for its characteristics and a queue of setup writes. Each write completion first drains
 * that queue, one item at a time. Only when the queue is empty does a completion reach
 * onWriteComplete and sendNextChunk. A disconnect, or a new connect, closes the old GATT and calls
 * release.
 */
package com.mf.mpos.message.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Queue;

/**
 * A GATT link to the reader. Once the services are found the subclass picks its characteristics
 * and may hand back setup writes; those run one after the other, and every completed write lets
 * the subclass send its next chunk.
 */
public abstract class BleTransport {
    private BluetoothGatt gatt;
    private Queue<GattRequest.WriteItem> setupWrites;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A null queue from the subclass means there are no setup writes. Otherwise the
                // first item is sent right away, and the rest wait for write callbacks, because
                // GATT runs one write at a time.
                setupWrites = initCharacteristics(g);
                writeNextSetup(g);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // While setup items remain, write completions belong to the setup, so the subclass's
            // chunk sending waits until the setup is done.
            if (writeNextSetup(g))
                return;
            onWriteComplete(g, characteristic);
            sendNextChunk(g, characteristic);
        }
    };

    public void connect(Context context, BluetoothDevice device) {
        // Any earlier link is closed first, so release runs for it before the new GATT replaces
        // it.
        close();
        gatt = device.connectGatt(context, false, callback);
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
            // release runs only when a GATT was open, so a second close does nothing.
            release();
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Writes the next setup item; false once none is left. */
    private boolean writeNextSetup(BluetoothGatt g) {
        if (setupWrites == null || setupWrites.isEmpty())
            return false;
        GattRequest.WriteItem item = setupWrites.poll();
        item.characteristic.setValue(item.value);
        // The status of the previous write is not checked; the next item is sent either way.
        g.writeCharacteristic(item.characteristic);
        return true;
    }

    protected abstract Queue<GattRequest.WriteItem> initCharacteristics(BluetoothGatt gatt);

    protected abstract void release();

    protected abstract void sendNextChunk(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
