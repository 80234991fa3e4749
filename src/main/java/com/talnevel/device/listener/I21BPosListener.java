/*
 * Forwards discovery, connection and error events from a combined Bluetooth callback to
 * AdapterCallback. Devices arrive one at a time. In keep-alive mode (PosManager.isKeepAlive())
 * each device goes to onDeviceFound. Otherwise only a device whose name equals terminalNo is
 * reported through onSearchResult, and that match sets deviceFound so onDiscoverComplete does not
 * report a failed search. Outside keep-alive mode, setTerminalNo must be called before discovery.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.mpos.core.discovery.DeviceInfo2;
import com.b.bluetooth.CombinedCallback;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.BluetoothDeviceInfo;

/**
 *  i21b 监听器
 */

public class I21BPosListener implements CombinedCallback {
    private AdapterCallback callback;
    /**
     * Set only on a name match and never reset here, so after one match this instance never
     * reports a failed search.
     */
    private boolean deviceFound = false;
    private String terminalNo;


    public I21BPosListener(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    @Override
    public void onDebug(int code, String message) {
        Log.d("I21BPosListener", "onRemoveCard: ");
    }

    @Override
    public void onTimeout() {
        Log.e("I21BPosListener", "onTimeout");
        if (callback != null) {
            callback.onError(100, "设备操作超时");
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.e("I21BPosListener", "onError: code = " + code + " type = " + message);
        if (callback != null) {
            // The device's own code goes only to the log; the callback always receives 100
            // together with the device's message.
            callback.onError(100, message);
        }
    }

    @Override
    public void onDeviceDiscovered(DeviceInfo2 deviceInfo2) {
        Log.d("I21BPosListener", "discoverOneDevice 发现设备:" + deviceInfo2.name + " MAC:" + deviceInfo2.mac);
        if (PosManager.getInstance().isKeepAlive()) {
            // No deduplication happens here: a device delivered again is reported again, with its
            // identifier used as the address.
            BluetoothDeviceInfo tmpDevice = new BluetoothDeviceInfo(deviceInfo2.getName(), deviceInfo2.getIdentifier());
            if (callback != null) {
                callback.onDeviceFound(tmpDevice);
            }
        } else {
            // 如果终端号不为空，则准备连接指定的终端
            if (TextUtils.isEmpty(terminalNo)) {
                Log.d("I21BPosListener", "未获取到用户终端号，无法连接终端");
                callback.onError(100, "连接终端失败，请重试");
                return;
            }

            // The match is an exact, case-sensitive name comparison; other devices are ignored and
            // the failure case waits for onDiscoverComplete.
            if (terminalNo.equals(deviceInfo2.getName())) {
                if (callback != null) {
                    deviceFound = true;
                    BluetoothDeviceInfo tmpDevice = new BluetoothDeviceInfo(deviceInfo2.getName(), deviceInfo2.getIdentifier());
                    callback.onSearchResult(true, tmpDevice);
                }
            }
        }

    }

    @Override
    public void onDiscoverComplete() {
        Log.d("I21BPosListener", "discoverComplete: ");
        if (callback != null) {
            // Unlike onDeviceScanStopped in the list-based listeners, no AdapterState.scanning
            // check is made, so any completion without a match reports failure.
            if (!deviceFound) {
                callback.onSearchResult(false, null);
            }
        }
    }

    @Override
    public void onConnectionLost() {
        Log.d("I21BPosListener", "disConnected: ");
        if (callback != null) {
            callback.onPowerChanged(false);
        }
    }

    @Override
    public void onConnected() {
        Log.d("I21BPosListener", "onWaitingPin: ");
    }

    @Override
    public void onDisconnected() {
        Log.d("I21BPosListener", "onWaitingOper: ");
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onReady() {
        Log.d("I21BPosListener", "onICWaitingOper: ");
    }

    @Override
    public void onMessage(String message) {
        Log.d("I21BPosListener", "onShowMessage: " + message);
    }
}
