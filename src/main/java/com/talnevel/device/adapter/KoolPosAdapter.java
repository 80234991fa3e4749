/*
 * Forwards DeviceAdapter calls to a BluetoothCardReader that init builds around a KoolPosListener
 * wrapping the caller's callback, so init must run before anything else. Each method skips the SDK
 * when it is null, and several only log. The shared AdapterState.scanning flag is set by
 * searchByName and cleared by stopSearch. Key loading and the device query each wait one second on
 * the calling thread first, and release disconnects but keeps the SDK and listener references.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pos.bluetooth.BluetoothCardReader;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.device.listener.KoolPosListener;
import com.talnevel.core.model.DeviceConfig;

import java.util.Map;

/**
 * Adapter over the BluetoothCardReader Bluetooth SDK. Results come back through KoolPosListener, not return
 * values.
 */
public class KoolPosAdapter implements DeviceAdapter {

    private KoolPosListener listener;
    private BluetoothCardReader koolSdk;
    private AdapterCallback callback;

    private DeviceConfig config;


    @Override
    public boolean init(Context mContext, DeviceConfig config, AdapterCallback callback) {
        this.callback = callback;
        this.config = config;
        this.listener = new KoolPosListener(callback);
        koolSdk = new BluetoothCardReader(mContext, this.listener);
        return true;
    }

    @Override
    public boolean isConnected() {
        Log.d("KoolPosAdapter", "isConnected: ");
        // listener and koolSdk are set together in init, so this check stands for both; release
        // leaves them set, so the SDK is still asked afterwards.
        if (listener == null) {
            return false;
        }
        return koolSdk.isConnected();
    }

    @Override
    public void searchByName(Context context, String deviceId) {
        Log.d("KoolPosAdapter", "matchScanBtDeviceByName: " + deviceId);

        // An empty or null device id starts no scan and leaves the scanning flag as it was.
        if (koolSdk != null && listener != null && !TextUtils.isEmpty(deviceId)) {
            listener.setTerminalNo(deviceId);
            AdapterState.scanning = true;
            // Only this named search sets AdapterState.scanning; startScan leaves it untouched.
            koolSdk.startScan(new String[]{deviceId}, -1);
        }
    }

    @Override
    public void startScan(Context context) {
        Log.d("KoolPosAdapter", "searchBtDevice: ");
        if (koolSdk != null) {
            String prefix = "";
            if (config != null && config.getPrefix() != null) {
                prefix = config.getPrefix();
            }
            // The configured prefix, or an empty string, is the scan filter; this scan passes 60
            // where searchByName passes -1.
            koolSdk.startScan(new String[]{prefix}, 60);
        }
    }

    @Override
    public void stopSearch() {
        Log.d("KoolPosAdapter", "stopSearchDevice: ");
        if (koolSdk != null) {
            // No SDK stop call is made here: only the shared scanning flag is cleared.
            AdapterState.scanning = false;
        }
    }

    @Override
    public void connectDevice(String deviceAddress) {
        Log.d("KoolPosAdapter", "connectDevice: " + deviceAddress);
        if (koolSdk != null) {
            // 30 * 1000L hands the SDK the value 30000.
            koolSdk.connectDevice(deviceAddress, 30 * 1000L);
        }
    }

    @Override
    public void fetchDeviceInfo() {
        Log.d("KoolPosAdapter", "getDeviceId: ");
        if (koolSdk != null) {
            try {
                // Blocks the calling thread for one second before the query; an interrupt during
                // the wait skips the query and only prints the trace.
                Thread.sleep(1000);
                koolSdk.queryDeviceInfo();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        Log.d("KoolPosAdapter", "updateWorkingKey: ");
        if (koolSdk != null) {
            try {
                // Same one-second wait as fetchDeviceInfo; the keys go to the SDK as given, in
                // des, pin, mac order.
                Thread.sleep(1000);
                koolSdk.updateWorkingKey(desKey, pinKey, macKey);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void swipeCard(String amount) {
        Log.d("KoolPosAdapter", "swipeCard: " + amount);
        if (koolSdk != null) {
            // The dot is removed from the amount, so "1.00" becomes "100". A null amount
            // throws here.
            koolSdk.startConsume(amount.replace(".", ""), -1);
        }

    }

    @Override
    public void startPinEntry() {
        Log.d("KoolPosAdapter", "getBlockPin: ");
        return;
    }

    @Override
    public String encryptPin(String pin,Map<String, String> params) {
        // Always null: this adapter hands no PIN to the SDK.
        return null;
    }

    @Override
    public String getEncryptionData() {
        Log.d("KoolPosAdapter", "getTag59: ");
        if (koolSdk != null) {
            // The method returns null in every case; the query's answer is not read here.
            koolSdk.queryField59();
        }
        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {
        Log.d("KoolPosAdapter", "calMacData: " + data);
        if (koolSdk != null) {
            // The data string goes to the SDK as text, with no hex conversion; the return is null.
            koolSdk.requestMac(data);
        }
        return null;
    }

    @Override
    public void release() {
        Log.d("KoolPosAdapter", "destorySDK: ");
        if (koolSdk != null) {
            // Only disconnects; koolSdk, listener and callback stay set.
            koolSdk.disconnect();
        }
    }

    @Override
    public void cancleTrans() {
        Log.d("KoolPosAdapter", "cancleTrans: ");
        if (koolSdk != null) {
            koolSdk.cancelTransaction();
        }
    }

    @Override
    public void handleStep(int step, Map<String, String> params) {
        Log.d("KoolPosAdapter", "doExtraAction: ");
        return;
    }

    @Override
    public void setParams(Map<String, String> params) {
        Log.d("KoolPosAdapter", "setExtraInfo: ");
        return;
    }

}
