/*
 * EMV step failure that keeps the step result in processCode, separate from getCode, which stays
 * -100 from EmvTransferException.
 */
package com.newland.mtype.module.common.emv;

/**
 * An EMV step that ended with a result code the flow does not know.
 */
public class ProcessEmvStepException extends EmvTransferException {

    private final int processCode;

    public ProcessEmvStepException(int processCode, String message) {
        super(message);
        this.processCode = processCode;
    }

    public int getProcessCode() {
        return processCode;
    }
}
