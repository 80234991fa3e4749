package com.newland.mtype.module.common.storage;

/**
 * The answer to a file write.
 */
public class WriteFileResult {

    /** Answer codes, in the order of the device's codes 00, 02, 03, 04, 05. */
    public enum WriteFileResultCode {
        SUCCESS, CMD_WRITE_FAILED, FILE_NOT_FOUND, NO_SPACE, OFFSET_ERROR
    }

    private final WriteFileResultCode resultCode;

    public WriteFileResult(WriteFileResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public WriteFileResultCode getResultCode() {
        return resultCode;
    }
}
