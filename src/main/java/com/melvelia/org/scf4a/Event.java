/*
 * Plain event holders exchanged on the EventBus, which delivers each one to the handlers that take
 * its class. They carry data only, each built complete in its constructor; the classes with no
 * fields are markers whose arrival is the whole message.
 */
package com.melvelia.org.scf4a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.OutputStream;

/**
 * Connection events posted on the EventBus between the API layer, the connection session and the
 * data hub.
 */
public class Event {

    /**
     * ConnSession serves only SPP; a Connect with any other type is answered with Disconnected
     * carrying ConnectFailed.
     */
    public enum ConnectType {
        SPP, BLE, USB, SPI
    }

    /** the kind of reader at the other end */
    public enum ConnectMachine {
        M2, D101
    }

    /**
     * ConnectFailed when no link was made; DeviceDisConnected when an open link ended, through a
     * failed read or a DisConnect.
     */
    public enum ErrorCode {
        ConnectFailed, DeviceDisConnected
    }

    /** asks for a link to the reader at address */
    public static class Connect {
        /**
         * Passed to BluetoothAdapter.getRemoteDevice, so it must be a colon-separated hardware
         * address in upper case; anything else ends in ConnectFailed.
         */
        private final String address;
        private final ConnectType type;
        private final boolean ble;

        public Connect(String address, ConnectType type, boolean ble) {
            this.address = address;
            this.type = type;
            this.ble = ble;
        }

        public String getAddress() {
            return address;
        }

        public ConnectType getType() {
            return type;
        }

        public boolean isBle() {
            return ble;
        }
    }

    public static class DisConnect {
        /**
         * ConnSession closes whatever socket it holds, whatever this type says.
         */
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    /**
     * StartScanner starts discovery; StopScanner cancels it and drops the found-device receiver.
     */
    public static class StartScanner {
    }

    public static class StopScanner {
    }

    /** a device found by the scan */
    public static class BackScanResult {
        /**
         * Posted once for each ACTION_FOUND broadcast, so the same device can arrive more than
         * once in a scan.
         */
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * Posted just before the blocking connect begins.
     */
    public static class Connecting {
    }

    /** the link is up and the reader accepted it */
    public static class BTConnected {
        /**
         * Taken from BluetoothDevice.getName, which can be null.
         */
        private final String name;
        private final String address;

        public BTConnected(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Disconnected {
        /**
         * The code tells a failed attempt from a link that was lost.
         */
        private final ErrorCode code;

        public Disconnected(ErrorCode code) {
            this.code = code;
        }

        public ErrorCode getCode() {
            return code;
        }
    }

    /** a serial (SPP) link is up: frames go out on this stream */
    public static class SPPInitOutStream {
        /**
         * Belongs to the open socket and stops working once a later connect or a DisConnect closes
         * that socket.
         */
        private final OutputStream outStream;

        public SPPInitOutStream(OutputStream outStream) {
            this.outStream = outStream;
        }

        public OutputStream getOutStream() {
            return outStream;
        }
    }

    /** a BLE link is up: frames go out through this characteristic */
    public static class BLEInit {
        private final BluetoothDevice device;
        private final BluetoothGatt bluetoothGatt;
        private final BluetoothGattCharacteristic writeChara;
        private final int connectedMachine;

        public BLEInit(BluetoothDevice device, BluetoothGatt bluetoothGatt,
                       BluetoothGattCharacteristic writeChara, int connectedMachine) {
            this.device = device;
            this.bluetoothGatt = bluetoothGatt;
            this.writeChara = writeChara;
            this.connectedMachine = connectedMachine;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public BluetoothGatt getBluetoothGatt() {
            return bluetoothGatt;
        }

        public BluetoothGattCharacteristic getWriteChara() {
            return writeChara;
        }

        public int getConnectedMachine() {
            return connectedMachine;
        }
    }
}
