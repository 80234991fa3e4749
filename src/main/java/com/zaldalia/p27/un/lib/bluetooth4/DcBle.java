/*
 * Carries one result to a DcBleListener: an int code, a message and an untyped payload in biz. The
 * int constants name the possible codes. The class only holds values, and whoever builds it
 * decides whether status or action carries a constant.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import java.io.Serializable;

public class DcBle implements Serializable {

    private static final long serialVersionUID = -6169690901799080326L;
    //连接成功
    public static final int ConnectOk = 1;
    //添加成功
    public static final int AddOk = 0;
    //写入成功
    public static final int WriteOk = 3;
    public static final int ReadOk = 2;
    public static final int DataChange = 4;
    public static final int DisConnect = 5;
    public static final int InitOk = 6;
    public static final int RssiOk = 7;
    public static final int BleServiceOk = 8;
    public static final int StopScan = 9;
    public static final int Error = 10;


    /**
     * Stays -1 until set, which is outside the 0 to 10 range of the constants, so an unset status
     * can be told apart from any real code.
     */
    private int status = -1;

    //数据回调,从这里看ACTION
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Defaults to 0, which equals AddOk, so an action that was never set looks the same as AddOk.
     */
    private int action = 0;

    private String msg = "系统内部错误，请稍后重试！";

    private Object biz;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getBiz() {
        return biz;
    }

    public void setBiz(Object biz) {
        this.biz = biz;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
