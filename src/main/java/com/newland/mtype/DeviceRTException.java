/*
 * Base of the unchecked device exceptions; the subclasses here fix the code at -100, -101 or -102,
 * and getCode returns it unchanged.
 */
package com.newland.mtype;

/**
 * An unchecked device failure with an error code; negative codes come from the host side
 * (-100 unknown, -103 key load refused, -105 bad argument).
 */
public class DeviceRTException extends RuntimeException {

    private final int code;

    public DeviceRTException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DeviceRTException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
