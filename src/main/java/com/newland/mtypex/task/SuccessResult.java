/*
 * Gives successful results fixed values: status SUCCESS, finished, not canceled and no error, so
 * isSuccess returns true. Subclasses add the response fields.
 */
package com.newland.mtypex.task;

/**
 * 描述：执行成功的返回结果
 */
public abstract class SuccessResult implements TaskResult {
    private static final long SERIAL_VERSION = 7538547496642736070L;

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public ResultCode getStatus() {
        return ResultCode.SUCCESS;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public Throwable getError() {
        return null;
    }
}
