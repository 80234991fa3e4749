package com.newland.mtypex.ble.gatt;

/**
 * 描述：蓝牙校验UUID回调
 */
public interface BleCheckUuidCallback {
    /**
     * 重置状态
     */
    void reset();

    /**
     * 是否已准备好
     *
     * @return 是否准备状态
     */
    boolean isReady();
}
