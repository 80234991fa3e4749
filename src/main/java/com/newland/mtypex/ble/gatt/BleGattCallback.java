/*
 * Relays Android GATT events to two collaborators: characteristic value changes and write results
 * go to an optional CharacteristicListener, while connection and service-discovery events go to
 * the ServiceCallback given at construction. On connect it marks itself connected and starts
 * service discovery on a new thread; the result later arrives through onServicesDiscovered and is
 * passed on with the default flag always true. On disconnect it clears the connected flag and
 * reports, also on a new thread, whether a connection had been up. The enabled flag starts true
 * and is only stored and read here.
 */
package com.newland.mtypex.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;

/**
 * 描述：蓝牙gatt连接回调
 */
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * May be null; value and write events are silently dropped until a listener is set.
     */
    private CharacteristicListener listener;
    private boolean enabled;
    /**
     * Set true by the connect event and false by the disconnect event, and can also be forced from
     * outside through setConnected.
     */
    private boolean connected;
    private ServiceCallback serviceCallback;
    private static Logger logger = LoggerFactory.getLogger(BleGattCallback.class);

    /**
     * 构造函数
     * @param serviceCallback 服务回调
     */
    public BleGattCallback(ServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
        enabled = true;
    }

    /**
     * 连接状态转为字串型
     * @param state 状态码
     * @return string
     */
    private String stateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                // Any other code is shown with its number, for example 7 gives "STATE_UNKNOWN(7)",
                // so the log line never fails on an unexpected value.
                return "STATE_UNKNOWN(" + state + ")";
        }
    }


    /**
     * 设置服务监听
     * @param listener 监听器
     */
    public void setListener(CharacteristicListener listener) {
        this.listener = listener;
    }

    /**
     * 设置服务是否可用
     * @param enabled 是否可用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 检查回调状态是否可用
     * @return 是否可用
     */
    public boolean isEnabled(){
        return this.enabled;
    }

    /**
     * 设置连接状态
     * @param connected 是否连接
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * 获取连接状态
     * @return 是否连接
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * 当特征值发生改变
     * @param gatt  BluetoothGatt
     * @param characteristic 对应的特征
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        //特征数据的改变
        if (listener != null) {
            // Passes the characteristic's UUID and the raw bytes it currently holds, so the
            // listener can tell which characteristic produced the data.
            listener.onValueChanged(characteristic.getUuid(), characteristic.getValue());
        }
    }

    /**
     * 特征值写入结果
     * @param gatt   BluetoothGatt
     * @param characteristic 特征对象
     * @param status 状态码
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (listener != null) {
            // Collapses the status code to a boolean: only GATT_SUCCESS gives true, and every
            // other code gives false.
            listener.onWriteResult(characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    /**
     * 连接状态改变
     * @param gatt  BluetoothGatt
     * @param status 状态码
     * @param newState  新状态
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        logger.debug("onConnectionStateChange from " + stateToString(status) + " to " + stateToString(newState));
        //当连接成功时，则触发发现服务的方法
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            connected = true;
            // Discovery is started off the callback thread; its outcome comes back later through
            // onServicesDiscovered, not from this call.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            });
            thread.start();
            // 当连接断开时触发事件
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // The old flag is captured before clearing so the callback learns whether a link had
            // been established; for example, a connection that drops before ever reaching
            // STATE_CONNECTED reports false. Connecting and disconnecting states fall through both
            // branches and are ignored.
            final boolean _connected = connected;
            connected = false;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serviceCallback.onDisconnected(_connected);
                }
            });
            thread.start();
        }
    }

    /**
     * 服务发现事件
     * @param gatt  BluetoothGatt对应的操作句柄
     * @param status 状态码
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        //发现服务
        serviceCallback.onServicesDiscovered(true, status == BluetoothGatt.GATT_SUCCESS, gatt);
    }


}
