/*
 * Record of a reader's reported state: CSN, device id, model, vendor, hardware version, signal
 * strength, battery level and status text. Of these, only the CSN has a getter, so it is the one
 * field callers can read back.
 */
package com.fennevia.xms.mpos.reader;

public class ReaderStatus {

    private String csn;
    private String deviceId;
    private String model;
    private String vendor;
    private String hardwareVersion;
    private String signalStrength;
    /**
     * Unlike the other fields this is an int, so it reads 0 until setBatteryLevel is called.
     */
    private int batteryLevel;
    private String status;

    public void setCSN(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return this.csn;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setHardwareVersion(String ver) {
        this.hardwareVersion = ver;
    }

    public void setSignalStrength(String strength) {
        this.signalStrength = strength;
    }

    public void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
