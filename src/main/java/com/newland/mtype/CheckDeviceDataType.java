/*
 * Kinds of device data to check, each keeping its code (1, 2 or 4) as a byte.
 */
package com.newland.mtype;

public enum CheckDeviceDataType {
    PublicKey(1),
    AID(2),
    Key(4);

    private final byte value;
    private CheckDeviceDataType(int value){
        this.value = (byte)value;
    }
    public byte getValue() {
        return value;
    }
}
