/*
 * Holds the reader's service and characteristic UUIDs as strings, in the form that DeviceService's
 * commands turn into UUIDs with UUID.fromString.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

/**
 * The reader's serial-over-BLE service: the phone writes to one characteristic and the reader
 * notifies on the other.
 */
public class BleUuid {
    public static final String SPP_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String SPP_READ_SERVICE = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String SPP_WRITE_SERVICE = "0000fff2-0000-1000-8000-00805f9b34fb";
}
