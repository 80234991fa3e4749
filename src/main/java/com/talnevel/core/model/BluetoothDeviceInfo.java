/*
 * Immutable pair of a scanned device's name and address, set once in the constructor without
 * checks, so either may be null.
 */
package com.talnevel.core.model;

/**
 * A reader seen in a Bluetooth scan: its advertised name and its MAC address.
 */
public class BluetoothDeviceInfo {
    private final String name;
    private final String address;

    public BluetoothDeviceInfo(String name, String address) {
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
