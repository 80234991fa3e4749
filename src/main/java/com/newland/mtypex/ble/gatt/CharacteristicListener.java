package com.newland.mtypex.ble.gatt;

import java.util.UUID;

/**
 * 描述：特征数据收发监听
 */
public interface CharacteristicListener {
    /**
     * 对应特征的写回调
     *
     * @param uuid   对应的UUID
     * @param status 状态码
     */
    void onWriteResult(UUID uuid, boolean status);

    /**
     * 对应特征的值改变
     *
     * @param uuid 特征UUID
     * @param data 接收到的数据
     */
    void onValueChanged(UUID uuid, byte[] data);
}
