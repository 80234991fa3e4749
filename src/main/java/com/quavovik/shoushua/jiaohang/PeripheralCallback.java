/*
 * Defines the callback through which peripheral operations report results: beforeSend first, then
 * onSuccess or onFail, each carrying a Bundle. DATA, MESSAGE and CODE name the bundle keys, and
 * the integer and string constants are the result codes callers compare against.
 */
package com.quavovik.shoushua.jiaohang;

import android.os.Bundle;

public interface PeripheralCallback {
    public static final int ERROR_CODE_NO_DEVICE = 0;
    public static final int ERROR_CODE_WAIT = 1;
    public static final int ERROR_CODE_CONNECTING = 2;
    public static final int ERROR_CODE_TIMEOUT = 3;
    public static final int ERROR_CODE_PARSEERROR = 4;
    public static final int ERROR_CODE_OPERATEFAIL = 5;
    public static final int ERROR_CODE_OPERATECANCEL = 6;
    public static final int ERROR_CODE_ILLEGAL = 7;
    public static final int ERROR_CODE_DEVICE_LOST = 8;
    public static final String ERROR_DATA = "0000";
    public static final String ERROR_TLV = "0001";
    public static final String ERROR_ENCRYPT = "0002";
    /**
     * Bundle keys under which the payload, the text message and the result code are stored.
     */
    public static final String DATA = "data";
    public static final String MESSAGE = "message";
    public static final String CODE = "code";

    public static final int SYS_E_IC_WAITING_FOR_PWD = -67102;//密码输入时等待输入密码
    public static final int SYS_E_IC_TIME_OUT = -67105;//命令超时
    public static final int SYS_E_IC_OPTION_CANCLE = -67104;//操作取消
    public static final int SYS_E_IC_CONFIRM_IC_NUM = -67101;//IC卡取消刷卡
    public static final int SYS_E_IC_FIND_NO_CARD = -67100;//未刷卡
    public static final int SYS_E_IC_FINISH_WITH_PWD = -67103;//输入密码
    void beforeSend();
    void onFail(Bundle bundle);
    void onSuccess(Bundle bundle);
}
