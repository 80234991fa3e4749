package com.newland.mtypex.ble.gatt;

/**
 * 描述：蓝牙校验UUID回调
 */
public interface BleCheckUuidCallback {
    /**
     * Hands the characteristic UUIDs the device offers to the UUID callback, which reconnects with
     * them.
     */
    void notifyCharacteristicUuids();

    /**
     * Looks up the read and write characteristics and enables notification on the read one.
     *
     * @return 是否准备状态
     */
    boolean setupCharacteristics();
}
