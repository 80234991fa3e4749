package com.newland.mtypex.task;

/**
 * 描述：任务返回码定义
 */
public enum  ResultCode {
    SUCCESS,        // 成功
    FAILED,         // 失败
    USER_CANCELED,  // 用户取消
    /**
     * This is used by ContinuedResult for the middle stage of a two-step task, and it is the only
     * unfinished status.
     */
    CONTINUED       // 双阶段的中间状态
}
