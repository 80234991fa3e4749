/*
 * A serializable value holder for a BLE device's name, address and RSSI, with the RSSI kept as a
 * String rather than a number.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import java.io.Serializable;

/**
 * 蓝牙设备
 *
 */

public class DcBleDevice implements Serializable {
    private static final long serialVersionUID = -8395384722813322207L;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public DcBleDevice() {
        super();
    }

    /**
     * The arguments come in the order name, address, RSSI, which differs from the order the fields
     * are declared in, so check call sites if it changes.
     */
    public DcBleDevice(String deviceName, String address, String mRssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.mRssi = mRssi;
    }

    private String deviceName, mRssi, address;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getmRssi() {
        return mRssi;
    }

    public void setmRssi(String mRssi) {
        this.mRssi = mRssi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
