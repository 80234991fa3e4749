/*
 * Unchecked EMV flow failure; both constructors fix the code at -100, so getCode alone does not
 * tell it apart from DeviceInvokeException.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;

/**
 * An EMV transaction that could not go on.
 */
public class EmvTransferException extends DeviceRTException {

    public EmvTransferException(String message) {
        super(-100, message);
    }

    public EmvTransferException(String message, Throwable cause) {
        super(-100, message, cause);
    }
}
