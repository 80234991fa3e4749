/*
 * Turns Android GATT type codes and bit masks into short, space-separated words for log lines.
 * Each method tests only the bits it knows and ignores the rest. The two permission methods share
 * one helper and pass in the read and write constants of their own class.
 */
package com.zaldalia.p27.un.lib.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * Readable names of GATT service types, permissions and properties, for the log.
 */
public class UUIDUtils {
    public static String getServiceType(int type) {
        // Any value other than SERVICE_TYPE_PRIMARY is reported as "secondary".
        return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "primary" : "secondary";
    }

    public static String getCharPermission(int permission) {
        return permissions(permission, BluetoothGattCharacteristic.PERMISSION_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    public static String getDescPermission(int permission) {
        return permissions(permission, BluetoothGattDescriptor.PERMISSION_READ,
                BluetoothGattDescriptor.PERMISSION_WRITE);
    }

    private static String permissions(int permission, int read, int write) {
        StringBuilder sb = new StringBuilder();
        if ((permission & read) != 0)
            sb.append("read ");
        if ((permission & write) != 0)
            sb.append("write ");
        // The trim drops the trailing space, so with neither bit set the result is an empty
        // string, never null.
        return sb.toString().trim();
    }

    public static String getCharPropertie(int property) {
        StringBuilder sb = new StringBuilder();
        if ((property & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
            sb.append("read ");
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
            sb.append("write ");
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
            sb.append("write-no-response ");
        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            sb.append("notify ");
        if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
            sb.append("indicate ");
        // Words follow the order of the tests, so PROPERTY_READ | PROPERTY_NOTIFY gives "read
        // notify".
        return sb.toString().trim();
    }
}
