/*
 * Unchecked link failure whose code is always -101, with or without a cause attached.
 */
package com.newland.mtype;

/**
 * The device is not connected, or the link to it failed.
 */
public class DeviceOutofLineException extends DeviceRTException {

    public DeviceOutofLineException(String message) {
        super(-101, message);
    }

    public DeviceOutofLineException(String message, Throwable cause) {
        super(-101, message, cause);
    }
}
