/*
 * Holds the settings for opening a BLE connection to one remote device: the device, a connect
 * timeout, the reconnect policy, the service and read/write characteristic UUIDs, and optional
 * callbacks. Both constructors resolve the hardware address through the default adapter and then
 * go through configure. configure applies the timeout floor and the reconnect policy, and resets
 * all three UUIDs to their defaults. The UUID setters parse strings and fall back to the defaults
 * on null. The lookup helpers read a BluetoothGatt's discovered services using the stored service
 * UUID, so any custom UUIDs should be set before those helpers are called.
 */
package com.newland.mtypex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtypex.ble.gatt.BleCheckUuidCallback;
import com.newland.mtypex.ble.gatt.BleSetUuidCallback;
import com.newland.mtypex.bluetooth.adapter.BleConnChangeCallback;
import com.newland.mtypex.bluetooth.adapter.listener.ConnChangeListener;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * BLE设备连接参数
 */

public class BleConnParams implements DeviceConnParams {

    /**
     * Serves both as the default timeout and as the floor that setConnectTimeout enforces: any
     * value at or below it is replaced by it.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = 5000;

    /**
     * 默认自动重连间隔
     */
    private static final long DEFAULT_RECONNECT_INTERVAL = 10 * 1000;

    /**
     * Becomes the service UUID whenever setServiceUuid receives null, which configure does during
     * construction.
     */
    private static final UUID DEFAULT_SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");

    /**
     * Fallback read characteristic, used when setReadCharacteristicUuid receives null.
     */
    private static final UUID DEFAULT_READ_CHARACTERISTIC_UUID = UUID
            .fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    /**
     * Fallback write characteristic, used when setWriteCharacteristicUuid receives null.
     */
    private static final UUID DEFAULT_WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");

    /**
     * Resolved from the address in the constructors and then passed through setDevice, which
     * rejects null.
     */
    private BluetoothDevice device;

    /**
     * 连接超时
     */
    private long connectTimeout;

    /**
     * 设置读特征UUID
     */
    private UUID readCharacteristicUuid;

    /**
     * 设置写特征UUID
     */
    private UUID writeCharacteristicUuid;

    /**
     * 设置服务UUID
     */
    private UUID serviceUuid;

    /**
     * 是否读取蓝牙服务UUID，特征UUID
     */
    private boolean uuidWhenConnect = false;

    /**
     * 检查UUID回调
     */
    private BleCheckUuidCallback bleCheckUuidCallback;

    /**
     * 设置UUID回调
     */
    private BleSetUuidCallback bleSetUuidCallback;

    /**
     * 是否自动重连
     */
    private boolean autoReconnect;

    /**
     * 自动重连间隔
     */
    private long reconnectInterval;

    /**
     * Stays null until setConnChangeCallback wraps a listener into it.
     */
    private BleConnChangeCallback bleConnChangeCallback;

    private final Logger logger = LoggerFactory.getLogger(BleConnParams.class);

    /**
     * @param address 蓝牙设备硬件地址
     */
    public BleConnParams(String address) {
        // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException when the address is not
        // a valid Bluetooth hardware address, so construction fails rather than storing a bad
        // device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        // Starts with auto-reconnect off and the default interval; configure also selects the
        // default UUIDs.
        configure(device, DEFAULT_CONNECT_TIMEOUT, false,
                DEFAULT_RECONNECT_INTERVAL);
    }

    /**
     * @param address        蓝牙设备硬件地址
     * @param connectTimeout 连接超时时间
     */
    public BleConnParams(String address, long connectTimeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        // The caller's timeout still passes through the floor, so for example 3000 becomes 5000
        // while 8000 is kept.
        configure(device, connectTimeout, false,
                DEFAULT_RECONNECT_INTERVAL);
    }

    /**
     * 设置服务器设备
     */
    private void setDevice(BluetoothDevice device) {
        // The check runs before the assignment, so a rejected call leaves the previous device in
        // place.
        if (device == null) {
            throw new IllegalArgumentException("server device can not be null");
        }
        this.device = device;
    }

    /**
     * 设置参数
     *
     * @param connectTimeout    连接超时
     * @param autoReconnect     是否自动重连
     * @param reconnectInterval 自动重连间隔
     */
    private void configure(BluetoothDevice server, long connectTimeout,
                           boolean autoReconnect, long reconnectInterval) {
        // Passing null to the three UUID setters selects the defaults and cannot hit the parse
        // failure path, so their return values are not needed here.
        setDevice(server);
        setConnectTimeout(connectTimeout);
        setReconnect(autoReconnect, reconnectInterval);
        setServiceUuid(null);
        setReadCharacteristicUuid(null);
        setWriteCharacteristicUuid(null);
    }

    /**
     * 打印获取到的蓝牙设备的服务和特征信息
     */
    public void debugAllServiceAndCharacteristic(BluetoothGatt bluetoothGatt) {
        // Logs every discovered service by index and UUID, then each of its characteristics with
        // the properties and permissions bitmasks printed as integers; it returns early when
        // discovery produced no services.
        List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
        if (gattServices == null || gattServices.size() == 0) {
            logger.debug("ble has no service");
            return;
        }
        for (int i = 0; i < gattServices.size(); i++) {
            BluetoothGattService gattService = gattServices.get(i);
            logger.debug("service_" + i + " : " + gattService.getUuid().toString());
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            // A service without characteristics is logged and skipped, and the loop moves on to
            // the next service.
            if (gattCharacteristics == null || gattCharacteristics.size() <= 0) {
                logger.debug("service_" + i + " has no characteristic");
                continue;
            }
            for (int j = 0; j < gattCharacteristics.size(); j++) {
                BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
                logger.debug("characteristic_" + j + " : " + gattCharacteristic.getUuid().toString()
                        + ", " + gattCharacteristic.getProperties() + ", " + gattCharacteristic.getPermissions());
            }
        }
    }

    public BleCheckUuidCallback getBleCheckUuidCallback() {
        return bleCheckUuidCallback;
    }

    public BleConnChangeCallback getBleConnChangeCallback() {
        return bleConnChangeCallback;
    }

    public BleSetUuidCallback getBleSetUuidCallback() {
        return bleSetUuidCallback;
    }

    /**
     * Looks up the configured service first, then picks the read or write UUID according to the
     * flag. A null gatt, a missing service or a missing characteristic yields null, and the
     * missing UUID is logged.
     */
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(BluetoothGatt bluetoothGatt,
                                                                      boolean isReadCharacteristic) {
        if (bluetoothGatt == null) {
            logger.debug("bluetoothGatt is null");
            return null;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
        if (gattService == null) {
            logger.debug("gattService not found " + serviceUuid.toString());
            return null;
        }
        UUID targetUuid = isReadCharacteristic ? readCharacteristicUuid : writeCharacteristicUuid;
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(targetUuid);
        if (gattCharacteristic == null) {
            logger.debug("gattCharacteristic not found " + targetUuid.toString());
        }
        return gattCharacteristic;
    }


    /**
     * Returns the UUID strings of the configured service's characteristics in the order the gatt
     * lists them; it returns null rather than an empty array when the service is absent or has no
     * characteristics.
     */
    public String[] getBluetoothGattCharacteristicUuids(BluetoothGatt bluetoothGatt) {
        BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
        if (gattService == null) {
            return null;
        }
        List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
        if (characteristicList == null || characteristicList.size() == 0) {
            return null;
        }
        String[] uuids = new String[characteristicList.size()];
        for (int i = 0; i < characteristicList.size(); i++) {
            BluetoothGattCharacteristic characteristic = characteristicList.get(i);
            uuids[i] = characteristic.getUuid().toString();
        }
        return uuids;
    }

    /**
     * Same shape as the characteristic listing, but over all discovered services; the result is
     * null when there are none.
     */
    public String[] getBluetoothGattServiceUuids(BluetoothGatt bluetoothGatt) {
        List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
        if (gattServices == null || gattServices.size() == 0) {
            logger.debug("ble has no service");
            return null;
        }
        String[] uuids = new String[gattServices.size()];
        for (int i = 0; i < uuids.length; i++) {
            BluetoothGattService gattService = gattServices.get(i);
            uuids[i] = gattService.getUuid().toString();
        }
        return uuids;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public DeviceConnType getConnectType() {
        // Marks this parameter set as the BLE_V100 connection type.
        return DeviceConnType.BLE_V100;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String getParam(String key) {
        // Parameters live in typed fields rather than a key map, so getParam returns null for
        // every key and getParamKeys returns null as well.
        return null;
    }

    @Override
    public Set<String> getParamKeys() {
        return null;
    }

    public UUID getReadCharacteristicUuid() {
        return readCharacteristicUuid;
    }

    public long getReconnectInterval() {
        return reconnectInterval;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getWriteCharacteristicUuid() {
        return writeCharacteristicUuid;
    }

    /**
     * 是否自动重连
     */
    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Set only through setUuidWhenConnect, together with the callback that supplies the UUIDs.
     */
    public boolean isSetUuidWhenConnect() {
        return uuidWhenConnect;
    }

    public void setBleCheckUuidCallback(BleCheckUuidCallback checkUuidCallback) {
        bleCheckUuidCallback = checkUuidCallback;
    }

    public void setConnChangeCallback(ConnChangeListener listener) {
        // Each call replaces any earlier callback with a new wrapper around the given listener.
        bleConnChangeCallback = new BleConnChangeCallback(listener);
    }

    /**
     * 设置连接超时时间
     */
    public void setConnectTimeout(long connectTimeout) {
        // The comparison is strict: 5000 keeps the default, 8000 is kept, and zero or negative
        // values become 5000.
        if (connectTimeout > DEFAULT_CONNECT_TIMEOUT) {
            this.connectTimeout = connectTimeout;
        } else {
            this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        }
    }

    /**
     * 设置读操作特征UUID
     *
     * @param readCharcUuid 读特征UUID
     * @return boolean
     */
    public boolean setReadCharacteristicUuid(String readCharcUuid) {
        // On a malformed string, UUID.fromString throws IllegalArgumentException; the method
        // prints the trace and returns false, and the previous UUID stays in place.
        if (readCharcUuid == null) {
            readCharacteristicUuid = DEFAULT_READ_CHARACTERISTIC_UUID;
        } else {
            try {
                readCharacteristicUuid = UUID.fromString(readCharcUuid);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public void setReconnect(boolean autoReconnect, long reconnectInterval) {
        this.autoReconnect = autoReconnect;
        // Intervals of 1 or less, including zero and negatives, fall back to 10000; 2 is kept as
        // is.
        if (reconnectInterval > 1) {
            this.reconnectInterval = reconnectInterval;
        } else {
            this.reconnectInterval = DEFAULT_RECONNECT_INTERVAL;
        }
    }

    /**
     * 设置蓝牙服务UUID
     *
     * @param serviceUuid 服务UUID
     * @return boolean
     */
    public boolean setServiceUuid(String serviceUuid) {
        // Null selects the default and a failed parse keeps the prior value, so the field is never
        // left null after construction.
        if (serviceUuid == null) {
            this.serviceUuid = DEFAULT_SERVICE_UUID;
        } else {
            try {
                this.serviceUuid = UUID.fromString(serviceUuid);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 是否在连接成功后查询特征UUID,设置用于读写的特征UUID
     */
    public void setUuidWhenConnect(boolean uuidWhenConnect, BleSetUuidCallback bleSetUuidCallback) {
        // Both values are stored together, so passing false also replaces the stored callback.
        this.uuidWhenConnect = uuidWhenConnect;
        this.bleSetUuidCallback = bleSetUuidCallback;
    }

    /**
     * 设置写操作特征UUID
     *
     * @param writeCharcUuid 写特征UUID
     * @return boolean
     */
    public boolean setWriteCharacteristicUuid(String writeCharcUuid) {
        // Follows the same rules as the read setter: null gives the default, and a malformed
        // string returns false and keeps the old value.
        if (writeCharcUuid == null) {
            writeCharacteristicUuid = DEFAULT_WRITE_CHARACTERISTIC_UUID;
        } else {
            try {
                writeCharacteristicUuid = UUID.fromString(writeCharcUuid);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

}
