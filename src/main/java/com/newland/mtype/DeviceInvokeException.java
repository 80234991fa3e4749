/*
 * Unchecked failure that always carries code -100, the same code as EmvTransferException.
 */
package com.newland.mtype;

/**
 * A request that could not be built or sent as asked.
 */
public class DeviceInvokeException extends DeviceRTException {

    public DeviceInvokeException(String message) {
        super(-100, message);
    }
}
