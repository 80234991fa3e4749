package com.newland.mtypex.task;

import java.io.Serializable;

/**
 * 描述：任务结果接口
 */
public interface TaskResult extends Serializable {
    /**
     * 任务执行结果code是否为"USER_CANCELED"
     * @return true:code==USER_CANCELED;false:code!=USER_CANCELED
     */
    boolean isCanceled();

    /**
     * 获取任务执行结果code<br>
     * 成功-SUCCESS,失败-FAILED,用户取消-USER_CANCELED,继续执行-CONTINUED
     * @return ResultCode
     */
    ResultCode getStatus();

    /**
     * This is false only for CONTINUED results in the shown classes; success reports true.
     */
    boolean isFinished();

    /**
     * 获取系统异常，如果执行过程没有产生系统异常，则返回null
     * @return if system error NotNull
     */
    Throwable getError();

    /**
     * Whether the task succeeded; callers that read results under the name Response ask this.
     */
    default boolean isSuccess() {
        return getStatus() == ResultCode.SUCCESS;
    }
}
