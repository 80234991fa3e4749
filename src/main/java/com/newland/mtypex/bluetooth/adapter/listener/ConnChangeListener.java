package com.newland.mtypex.bluetooth.adapter.listener;

/**
 * 描述：ConnChangeListener
 */
public interface ConnChangeListener {
    /**
     * 当连接状态改变
     *
     * @param enable 是否使能
     * @param code   状态代码
     */
    void onStateChanged(boolean enable, int code);
}
