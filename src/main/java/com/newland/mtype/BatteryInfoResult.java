/*
 * Immutable holder built once with the battery level text and the charge and USB states; the
 * getters return only what the constructor received.
 */
package com.newland.mtype;

/**
 * The battery level as decimal percent text ("85"), and the charge and USB states.
 */
public class BatteryInfoResult {

    /**
     * Kept as text, not a number, so callers parse it when they need arithmetic.
     */
    private final String electricBattery;
    private final BatteryChargeStatus chargeStatus;
    private final DeviceUsbStatus usbStatus;

    public BatteryInfoResult(String electricBattery, BatteryChargeStatus chargeStatus, DeviceUsbStatus usbStatus) {
        this.electricBattery = electricBattery;
        this.chargeStatus = chargeStatus;
        this.usbStatus = usbStatus;
    }

    public String getElectricBattery() {
        return electricBattery;
    }

    public BatteryChargeStatus getChargeStatus() {
        return chargeStatus;
    }

    public DeviceUsbStatus getUsbStatus() {
        return usbStatus;
    }
}
