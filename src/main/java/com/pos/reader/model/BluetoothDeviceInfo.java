/*
 * Plain mutable holder with getters and setters; both values stay null until they are set, and
 * nothing checks the MAC format.
 */
package com.pos.reader.model;

/** A reader seen in a scan: its name and MAC address. */
public class BluetoothDeviceInfo {
    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
