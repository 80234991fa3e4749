/*
 * Passes each DeviceAdapter call on to a NexgoSdk created in init together with an XgdPosListener
 * that holds the same callback. Most methods return null or nothing, leaving replies to that
 * listener. Name searches also set AdapterState.scanning, which stopSearch clears. After release,
 * nexgoSdk is null and every method that uses it returns early.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.util.Log;

import com.nexgo.sdk.NexgoSdk;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;
import com.talnevel.device.listener.XgdPosListener;

import java.util.Map;

public class XgdPosAdapter implements DeviceAdapter {

    private AdapterCallback callback;

    private NexgoSdk nexgoSdk;

    private DeviceConfig config;

    private XgdPosListener nexgoListener;

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        this.callback = callback;
        this.config = config;

        nexgoListener = new XgdPosListener(callback);
        nexgoSdk = NexgoSdk.create(context, nexgoListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        // False when the SDK has been released or reports no connection.
        return !(nexgoSdk == null || !nexgoSdk.isConnected());
    }

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public void startScan(Context context) {
        if (nexgoSdk == null) return;

        // Without a configured prefix, an empty string is passed; 60 goes straight to startSearch.
        String prefix = "";
        if (config != null && config.getPrefix() != null) {
            prefix = config.getPrefix();
        }

        nexgoSdk.startSearch(prefix, 60);
    }

    @Override
    public void searchByName(Context context, String deviceName) {
        if (nexgoListener == null || nexgoSdk == null) return;

        // The name is handed to the listener before the search starts, and AdapterState.scanning
        // stays set until stopSearch.
        nexgoListener.setSerialNumber(deviceName);
        AdapterState.scanning = true;

        nexgoSdk.startSearch(deviceName, 60);

    }

    @Override
    public void stopSearch() {
        if (nexgoSdk == null) return;
        AdapterState.scanning = false;
        nexgoSdk.stopSearch();
    }

    @Override
    public void connectDevice(String device) {
        if (nexgoSdk == null) return;
        nexgoSdk.connectDevice(device);
    }

    @Override
    public void startPinEntry() {}

    @Override
    public void handleStep(int step, Map<String, String> params) {

    }

    @Override
    public void fetchDeviceInfo() {
        if (nexgoListener == null || nexgoSdk == null) return;
        Log.d("XgdPosAdapter", "getDeviceId: ");
        // nexgoSdk is null-checked here as well, since release clears it while nexgoListener
        // stays set.
        nexgoSdk.fetchDeviceId();
    }

    @Override
    public void updateWorkingKey(String tdk, String pinKey, String macKey) {
        if (nexgoSdk == null) return;
        nexgoSdk.updateWorkingKey(tdk, pinKey, macKey);
    }

    @Override
    public void swipeCard(String amount) {
        if (nexgoSdk == null) return;
        if (AdapterState.transactionType == TransactionType.BALANCE_QUERY) {
            // Only the decimal point is removed, so 12.34 becomes 1234. A balance query still
            // sends the amount, with mode query instead of consume, and amount must be non-null.
            nexgoSdk.startTrade(amount.replace(".", ""), "query", 30);
        } else {
            nexgoSdk.startTrade(amount.replace(".", ""), "consume", 30);
        }

        // onDisconnected is sent after the trade has been started.
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public String getEncryptionData() {
        if (nexgoSdk == null || nexgoListener == null) return null;

        // The card number the listener holds is sent back to the SDK.
        nexgoSdk.sendCardNumber(nexgoListener.getCardNum());
        return null;
    }

    @Override
    public void cancleTrans() {}

    @Override
    public String encryptPin(String pin, Map<String, String> params) {
        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {
        if (nexgoSdk == null) {
            return null;
        }
        // The MAC is not returned here, and this method returns null in every case.
        nexgoSdk.calcMac(data);

        return null;
    }

    @Override
    public void release() {
        Log.d("XgdPosAdapter", "destorySDK: ");
        if (nexgoSdk == null || nexgoListener == null) return;
        // The listener is switched off before the SDK is destroyed, and a second release returns
        // at once.
        nexgoListener.enabled = false;
        nexgoSdk.destroy();
        nexgoSdk = null;
    }
}
