package com.teltalor.het.control;

/**
 * 这个接口是通讯框架设定内部调试信息输出等级用的。
 */
public interface LogLevelSetter {
    /**
     * 设置框架内部的调试输出等级
     * @param logLevel 输出等级
     * @return 成功则为true，否则为false
     */
    boolean setLogLevel(int logLevel);
}
