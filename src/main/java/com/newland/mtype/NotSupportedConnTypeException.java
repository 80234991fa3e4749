/*
 * Unchecked failure with the fixed code -102 that also keeps the refused connection type, which a
 * handler can read through getConnType.
 */
package com.newland.mtype;

import com.newland.mtype.conn.DeviceConnType;

/**
 * A connector was asked for a connection type it does not offer.
 */
public class NotSupportedConnTypeException extends DeviceRTException {

    private final DeviceConnType connType;

    public NotSupportedConnTypeException(DeviceConnType connType, String message) {
        super(-102, message);
        this.connType = connType;
    }

    public DeviceConnType getConnType() {
        return connType;
    }
}
