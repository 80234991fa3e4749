/*
 * Callback interface through which an adapter reports back to its caller: scan results, card
 * reads, connection, power and readiness changes, device info, key results, encrypted data, PIN
 * blocks and errors. BbposAdapter calls onDeviceInfo and onEncryptionData itself, DaTrendAdapter
 * calls onError and onPinBlock itself, and both also hand the callback to their listener in init.
 */
package com.talnevel.core.adapter;

import android.bluetooth.BluetoothDevice;

import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;

import java.util.List;

public interface AdapterCallback {

    void onEvent(int eventType, String msg, Object extra);

    /** 扫描结果 */
    void onDevicesFound(List<BluetoothDeviceInfo> devices);

    void onBluetoothDevicesFound(List<BluetoothDevice> devices);

    void onDeviceFound(BluetoothDeviceInfo device);

    /** 刷卡成功 */
    void onCardRead(CardInfo card);

    void onError(int code, String errorMessage);

    void onConnecting();

    void onConnected();

    void onDisconnected();

    void onSearchResult(boolean connected, BluetoothDeviceInfo device);

    void onPowerChanged(boolean on);

    void onReadyChanged(boolean ready);

    void onDeviceInfo(String deviceInfo);

    void onWorkingKeyResult(String result);

    void onEncryptionData(String data);

    void onPinBlock(String data);

    void onScanStateChanged(boolean isScanning);

}
