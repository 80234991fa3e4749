/*
 * Maps each named adapter event to a fixed pair of enabled flag and code and forwards it to the
 * ConnChangeListener given at construction. Only enable and restart report true; the other methods
 * report false, and no method here sends CODE_6. Every method calls the listener directly, so a
 * null listener makes each call throw NullPointerException.
 */
package com.newland.mtypex.bluetooth.adapter;

import com.newland.mtypex.bluetooth.adapter.listener.ConnChangeListener;

/**
 * 描述：状态变化
 */
public class BleConnChangeCallback {
    // 蓝牙失败
    public static final int CODE_0 = 0;
    // 蓝牙成功
    public static final int CODE_1 = 1;
    // 蓝牙扫描取消
    public static final int CODE_2 = 2;
    // 蓝牙扫描停止
    public static final int CODE_3 = 3;
    // SPP蓝牙启动
    public static final int CODE_4 = 4;
    // BLE蓝牙关闭
    public static final int CODE_5 = 5;
    // SPP蓝牙关闭
    public static final int CODE_6 = 6;

    private ConnChangeListener listener;

    public BleConnChangeCallback(ConnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 终止蓝牙设备
     */
    public void disable() {
        listener.onStateChanged(false, CODE_0);
    }

    /**
     * 启动蓝牙设备
     */
    public void enable() {
        listener.onStateChanged(true, CODE_1);
    }

    /**
     * 取消扫描设备
     */
    public void cancel() {
        listener.onStateChanged(false, CODE_2);
    }

    /**
     * 停止扫描设备
     */
    public void halt() {
        listener.onStateChanged(false, CODE_3);
    }

    /**
     * SPP重新激活
     */
    public void restart() {
        listener.onStateChanged(true, CODE_4);
    }

    /**
     * 释放BLE
     */
    public void release() {
        listener.onStateChanged(false, CODE_5);
    }
}
