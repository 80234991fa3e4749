/*
 * The two USB cable states a battery report can carry.
 */
package com.newland.mtype;

/**
 * Whether a USB cable is plugged in.
 */
public enum DeviceUsbStatus {
    NOT_INSERTED, INSERTED
}
