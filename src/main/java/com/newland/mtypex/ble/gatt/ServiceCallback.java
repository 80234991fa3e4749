package com.newland.mtypex.ble.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * 描述：gatt服务回调
 */
public interface ServiceCallback {

    /**
     * 当服务发现后的回调
     *
     * @param isDefault 是否默认的UUID
     * @param success 是否执行成功
     * @param gatt gatt操作的handle
     */
    void onServicesDiscovered(boolean isDefault, boolean success, BluetoothGatt gatt);

    /**
     * 当设备断开连接时的回调
     *
     * @param isDefault 断开前是否处于连接状态
     */
    void onDisconnected(boolean isDefault);
}
