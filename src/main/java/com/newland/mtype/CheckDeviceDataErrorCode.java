/*
 * Device data check outcomes, each keeping its code (0, 1, 2 or 4) narrowed to a byte.
 */
package com.newland.mtype;

public enum CheckDeviceDataErrorCode {
    Succ(0),
    PublicKeyFail(1),
    AIDFail(2),
    KeyFail(4);

    private final byte value;
    private CheckDeviceDataErrorCode(int value){
        this.value = (byte)value;
    }
    public byte getValue(){
        return value;
    }
}
