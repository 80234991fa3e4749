/*
 * Runs the BLE side of the reader link inside a bound Service. Clients call IDeviceCommand methods
 * on the binder. Each method starts an asynchronous Android call and returns, and the result comes
 * back through gattCallback or the scan callback as a broadcast built from the ACTION_ and EXTRA_
 * keys below. GATT objects leave this class only as profile keys. Connections and states per
 * address live in two maps that both commands and callbacks update.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the phone's BLE work for BlueService: scans, GATT connections, writes and notifications.
 * Commands come in through IDeviceCommand; every result goes out as a broadcast.
 */
public class DeviceService extends Service {
    /**
     * Every broadcast of this class carries one of these actions. All of them except scan results
     * and scan stops also carry EXTRA_DEVICE_ADDRESS.
     */
    public static final String ACTION_DEVICE_DISCOVERED = "com.zaldalia.p27.ble.DEVICE_DISCOVERED";
    public static final String ACTION_STOP_DEVICE_SCAN = "com.zaldalia.p27.ble.STOP_DEVICE_SCAN";
    public static final String ACTION_SERVICES_DISCOVERED = "com.zaldalia.p27.ble.SERVICES_DISCOVERED";
    public static final String ACTION_CONNECTION_STATE = "com.zaldalia.p27.ble.CONNECTION_STATE";
    public static final String ACTION_READ_RSSI = "com.zaldalia.p27.ble.READ_RSSI";
    public static final String ACTION_CHARACTERISTIC_CHANGED = "com.zaldalia.p27.ble.CHARACTERISTIC_CHANGED";
    public static final String ACTION_CHARACTERISTIC_READ = "com.zaldalia.p27.ble.CHARACTERISTIC_READ";
    public static final String ACTION_CHARACTERISTIC_WRITE = "com.zaldalia.p27.ble.CHARACTERISTIC_WRITE";
    public static final String ACTION_ERROR = "com.zaldalia.p27.ble.ERROR";

    /**
     * EXTRA_SERVICE and EXTRA_CHARACTERISTIC hold profile wrappers, EXTRA_SERVICES holds an
     * ArrayList of BTServiceProfile, and EXTRA_DEVICE holds a BluetoothDevice.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_DEVICE_ADDRESS = "address";
    public static final String EXTRA_RSSI = "rssi";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_SERVICES = "services";
    public static final String EXTRA_CHARACTERISTIC = "characteristic";
    public static final String EXTRA_CHARACTERISTICS = "characteristics";
    public static final String EXTRA_DESCRIPTOR = "descriptor";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    /** Client Characteristic Configuration: turns notifications on at the reader. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Codes sent in EXTRA_ERROR_CODE; ERROR_NO_CONNECTION also covers a write or a discovery that
     * the stack refused.
     */
    private static final int ERROR_NO_CONNECTION = 101;
    private static final int ERROR_CONNECT_TIMEOUT = 102;
    private static final int ERROR_NO_CHARACTERISTIC = 103;

    /**
     * Main-thread handler, so the connect and scan timeouts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One BluetoothGatt per address, kept from connectDevice until disconnectDevice or a newer
     * connectDevice for that address.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
    /**
     * Last known state per address. connectDevice and disconnectDevice set it at once;
     * onConnectionStateChange sets it when the stack reports.
     */
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    /**
     * Non-null exactly while a scan runs; stopScan uses it both to stop the scan and as its
     * already-stopped guard.
     */
    private ScanCallback scanCallback;
    private Runnable scanTimeout;

    private final IDeviceCommand.Stub binder = new IDeviceCommand.Stub() {
        @Override
        public void scanDevices(String[] serviceUuids, int timeoutMs) {
            startScan(serviceUuids, timeoutMs);
        }

        @Override
        public void stopDeviceScan() {
            stopScan();
        }

        @Override
        public int getConnectionState(String address) {
            Integer state = states.get(address);
            return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
        }

        @Override
        public void connectDevice(final String address, long timeoutMs) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // Set before connecting, so the timeout below sees CONNECTING unless a callback has
            // changed it.
            states.put(address, BluetoothProfile.STATE_CONNECTING);
            // autoConnect is false, which makes this a direct connection attempt. An older GATT
            // for the same address is closed, so only one client stays open per address.
            BluetoothGatt old = gatts.put(address, device.connectGatt(DeviceService.this, false, gattCallback));
            if (old != null)
                old.close();
            // Fires once after timeoutMs. If no state change arrived in between, the attempt is
            // dropped and reported as ERROR_CONNECT_TIMEOUT. A connected or disconnected state by
            // then makes it do nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConnectionState(address) == BluetoothProfile.STATE_CONNECTING) {
                        disconnectDevice(address);
                        error(ERROR_CONNECT_TIMEOUT, "连接超时", address);
                    }
                }
            }, timeoutMs);
        }

        @Override
        public void disconnectDevice(String address) {
            // Removed first, so later commands for this address find no GATT and report an error.
            // The state turns DISCONNECTED without waiting for the stack.
            BluetoothGatt gatt = gatts.remove(address);
            states.put(address, BluetoothProfile.STATE_DISCONNECTED);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        @Override
        public void discoverServices(String address) {
            BluetoothGatt gatt = gatts.get(address);
            // Covers both a missing connection and a request the stack refused; on success the
            // answer arrives as ACTION_SERVICES_DISCOVERED.
            if (gatt == null || !gatt.discoverServices())
                error(ERROR_NO_CONNECTION, "服务发现失败", address);
        }

        // Takes two steps. The local setCharacteristicNotification lets Android pass notifications
        // to gattCallback, and writing the CCCD asks the reader to send them. A characteristic
        // without a CCCD gets only the local step.
        @Override
        public void setCharacteristicNotification(String address, String serviceUuid, String characteristicUuid,
                                                  boolean enable) {
            BluetoothGatt gatt = gatts.get(address);
            // A null here has already been broadcast as ERROR_NO_CHARACTERISTIC by
            // characteristic().
            BluetoothGattCharacteristic ch = characteristic(gatt, serviceUuid, characteristicUuid, address);
            if (ch == null)
                return;
            gatt.setCharacteristicNotification(ch, enable);
            BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
            if (cccd != null) {
                cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(cccd);
            }
        }

        @Override
        public void writeCharacteristicByteArray(String address, String serviceUuid, String characteristicUuid,
                                                 byte[] value) {
            BluetoothGatt gatt = gatts.get(address);
            BluetoothGattCharacteristic ch = characteristic(gatt, serviceUuid, characteristicUuid, address);
            if (ch == null)
                return;
            // The value is stored on the GATT's own characteristic object before the write; the
            // echo arrives as ACTION_CHARACTERISTIC_WRITE.
            ch.setValue(value);
            if (!gatt.writeCharacteristic(ch))
                error(ERROR_NO_CONNECTION, "写入失败", address);
        }

        @Override
        public void readRemoteRSSI(String address) {
            BluetoothGatt gatt = gatts.get(address);
            if (gatt == null || !gatt.readRemoteRssi())
                error(ERROR_NO_CONNECTION, "设备未连接", address);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every state change is stored and broadcast; the GATT status is not passed on.
            String address = gatt.getDevice().getAddress();
            states.put(address, newState);
            Intent intent = new Intent(ACTION_CONNECTION_STATE);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(EXTRA_STATE, newState);
            sendBroadcast(intent);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Broadcast whatever the status. The ArrayList goes into the Intent as a Serializable,
            // so it comes back through getSerializableExtra and BTServiceProfile.getServiceList.
            ArrayList<BTServiceProfile> services = new ArrayList<BTServiceProfile>();
            for (BluetoothGattService s : gatt.getServices())
                services.add(new BTServiceProfile(s));
            Intent intent = new Intent(ACTION_SERVICES_DISCOVERED);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());
            intent.putExtra(EXTRA_SERVICES, services);
            intent.putExtra(EXTRA_STATUS, status);
            sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            // the value is copied now: the next notification reuses the characteristic
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(ch.getUuid(), ch.getProperties(),
                    ch.getPermissions());
            copy.setValue(ch.getValue());
            // The copy was never added to a service, so the original's service is passed
            // separately.
            characteristicBroadcast(ACTION_CHARACTERISTIC_CHANGED, gatt, ch.getService(), copy,
                    BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            // Passes the live characteristic; its value is read into the Intent when
            // characteristicBroadcast runs.
            characteristicBroadcast(ACTION_CHARACTERISTIC_READ, gatt, ch.getService(), ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            characteristicBroadcast(ACTION_CHARACTERISTIC_WRITE, gatt, ch.getService(), ch, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Intent intent = new Intent(ACTION_READ_RSSI);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());
            intent.putExtra(EXTRA_RSSI, rssi);
            intent.putExtra(EXTRA_STATUS, status);
            sendBroadcast(intent);
        }
    };

    /**
     * Builds the shared characteristic broadcast: the address, the service and characteristic as
     * profile keys, the raw value bytes and the GATT status.
     */
    private void characteristicBroadcast(String action, BluetoothGatt gatt, BluetoothGattService service,
                                         BluetoothGattCharacteristic ch, int status) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());
        // The cast picks putExtra's Parcelable overload. The profiles are also Serializable, so
        // without the cast the call would be ambiguous.
        intent.putExtra(EXTRA_SERVICE, (Parcelable) new BTServiceProfile(service));
        intent.putExtra(EXTRA_CHARACTERISTIC, (Parcelable) new BTCharacteristicProfile(ch));
        intent.putExtra(EXTRA_VALUE, ch.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String serviceUuid,
                                                       String characteristicUuid, String address) {
        // A missing GATT, service or characteristic all end in null with one error broadcast; a
        // malformed UUID string makes UUID.fromString throw instead.
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic ch = service == null ? null
                : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (ch == null)
            error(ERROR_NO_CHARACTERISTIC, "蓝牙服务不可用", address);
        return ch;
    }

    private void error(int code, String message, String address) {
        Intent intent = new Intent(ACTION_ERROR);
        intent.putExtra(EXTRA_ERROR_CODE, code);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        sendBroadcast(intent);
    }

    /**
     * Replaces any running scan. stopScan first ends it and broadcasts its stop, so a client sees
     * that stop before the new results.
     */
    private void startScan(String[] serviceUuids, int timeoutMs) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // There is no scanner when there is no adapter or Bluetooth is off; the stop broadcast
        // tells the client at once that the scan is over.
        if (scanner == null) {
            sendBroadcast(new Intent(ACTION_STOP_DEVICE_SCAN));
            return;
        }
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        // One filter per UUID, and a device matching any filter is reported. An empty list, which
        // is what null gives, reports every device.
        if (serviceUuids != null) {
            for (String uuid : serviceUuids)
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Intent intent = new Intent(ACTION_DEVICE_DISCOVERED);
                intent.putExtra(EXTRA_DEVICE, result.getDevice());
                intent.putExtra(EXTRA_RSSI, result.getRssi());
                sendBroadcast(intent);
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        };
        // Ends the scan after timeoutMs, unless stopScan runs first and removes this runnable.
        handler.postDelayed(scanTimeout, timeoutMs);
    }

    private void stopScan() {
        // Makes a second stop, whether from the timeout or from a client, a no-op with no second
        // broadcast.
        if (scanCallback == null)
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        scanCallback = null;
        handler.removeCallbacks(scanTimeout);
        sendBroadcast(new Intent(ACTION_STOP_DEVICE_SCAN));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
