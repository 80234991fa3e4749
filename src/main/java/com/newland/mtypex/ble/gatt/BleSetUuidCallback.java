package com.newland.mtypex.ble.gatt;

import com.newland.mtypex.ble.BleConnParams;

/**
 * 描述：蓝牙UUID设置监听
 */
public interface BleSetUuidCallback {
    /**
     * The three stages are passed as the mode argument to notifyStatus and keep this numeric
     * order.
     */
    byte MODE_FIRST = 1;        // 设置UUID的第一个阶段
    byte MODE_SECOND = 2;       // 设置UUID的第二个阶段
    byte MODE_THIRD = 3;        // 设置UUID的第三个阶段

    /**
     * 通知结果
     *
     * @param success 是否执行成功
     * @param mode    执行阶段的代码
     */
    void notifyStatus(boolean success, byte mode);

    /**
     * 重连一次
     */
    void reconnect(BleConnParams params, String[] uuids);

    /**
     * It takes the same parameters as reconnect, the connection params and the UUID list.
     */
    void openChannel(BleConnParams params, String[] uuids);
}
