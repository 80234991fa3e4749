/*
 * Gives intermediate results of two-stage tasks fixed values: status CONTINUED, not finished, not
 * canceled and no error. Subclasses add the payload.
 */
package com.newland.mtypex.task;

/**
 * 描述：继续执行状态的返回结果
 */
public abstract class ContinuedResult implements TaskResult {

    private static final long SERIAL_VERSION = 0x01L;

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public ResultCode getStatus() {
        return ResultCode.CONTINUED;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public Throwable getError() {
        return null;
    }
}
