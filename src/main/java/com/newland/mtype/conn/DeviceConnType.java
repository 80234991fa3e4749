/*
 * Connection types; BLE_V100 is the only one defined.
 */
package com.newland.mtype.conn;

/**
 * The links a device can be reached over.
 */
public enum DeviceConnType {
    BLE_V100
}
