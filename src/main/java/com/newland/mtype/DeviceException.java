/*
 * Checked counterpart of DeviceRTException: both keep an int error code beside the message, fixed
 * at construction, so handlers can branch on getCode.
 */
package com.newland.mtype;

/**
 * A checked device failure that carries the device's error code.
 */
public class DeviceException extends Exception {

    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DeviceException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
