/*
 * Sends byte arrays to a BLE peripheral over a service with one write and one notify
 * characteristic, and looks both up when the connection is set up. Callers should check
 * hasRequiredCharacteristics before initCharacteristics, because initCharacteristics reads the
 * service without a null check. send stores the whole payload and an offset. sendNextChunk writes
 * the next slice of up to 20 bytes. release drops the characteristic references.
 */
package com.mf.mpos.message.comm.ble.uart;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mf.mpos.message.comm.ble.BleTransport;
import com.mf.mpos.message.comm.ble.GattRequest;

import java.util.Queue;
import java.util.UUID;

public class UartGatt extends BleTransport {

    private static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID WRITE_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    private int sendOffset;
    private byte[] pendingData;

    /**
     * Returns true only when the service and both characteristics are all present.
     */
    public static boolean hasRequiredCharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        return ((service != null)
                && (service.getCharacteristic(NOTIFY_UUID) != null)
                && (service.getCharacteristic(WRITE_UUID) != null));
    }

    @Override
    protected Queue<GattRequest.WriteItem> initCharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
        writeCharacteristic = service.getCharacteristic(WRITE_UUID);
        // Sets the write type to the default (acknowledged) mode only when the characteristic has
        // the PROPERTY_WRITE bit; otherwise its existing type is kept.
        int charaProp = writeCharacteristic.getProperties();
        boolean write =(charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
        if(write){
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        // No setup writes are queued for this transport.
        return null;
    }

    @Override
    protected void release() {
        notifyCharacteristic = null;
        writeCharacteristic = null;
    }

    /**
     * Starts sending data; each completed write sends the next chunk of at most 20 bytes.
     */
    public void send(byte[] data) {
        // A new send replaces any payload still in progress and restarts at offset 0.
        pendingData = data;
        sendOffset = 0;
        sendNextChunk(getGatt(), writeCharacteristic);
    }

    @Override
    protected void sendNextChunk(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Works from the field state and ignores its parameters. Example for a 45-byte payload:
        // writes of 20, 20 and 5 bytes, then offset equals 45 and pendingData is cleared.
        if (sendOffset == pendingData.length) {
            pendingData = null;
            return; // All data sent
        }

        // Send more data
        int size = Math.min(pendingData.length - sendOffset, 20);
        byte[] value = new byte[size];
        System.arraycopy(pendingData, sendOffset, value, 0, size);
        sendOffset += size;

        writeCharacteristic.setValue(value);
        getGatt().writeCharacteristic(writeCharacteristic);
    }

    @Override
    protected void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

}
