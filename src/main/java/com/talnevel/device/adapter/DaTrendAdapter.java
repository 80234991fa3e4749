/*
 * Drives readers through the DQSwiperController singleton, whose events go to a DaTrendListener
 * built around the AdapterCallback in init. searchByName gives the terminal name to the listener
 * and scans for it, startScan scans by the configured prefix, and stopSearch ends either scan.
 * Device calls are fire-and-forget requests, and the methods that return String always return
 * null. AdapterState.transactionType chooses the swipe type.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.util.Log;

import com.melvelia.youen.DQSwiperController;
import com.melvelia.youen.DQTransType;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;
import com.talnevel.device.listener.DaTrendListener;

import java.util.Map;

public class DaTrendAdapter implements DeviceAdapter {

    private DQSwiperController dqSwiperController;
    private Context mContext;
    private AdapterCallback callback;
    private DaTrendListener listener;
    private DeviceConfig config;

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        this.mContext = context;
        this.callback = callback;
        this.config = config;
        listener = new DaTrendListener(this.callback);
        dqSwiperController = DQSwiperController.getInstance(mContext);
        dqSwiperController.setDCSwiperControllerListener(listener);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (dqSwiperController == null) {
            return false;
        }
        return dqSwiperController.isConnected();
    }

    @Override
    public void searchByName(Context context, String name) {
        Log.d("DaTrendAdapter", "matchScanBtDeviceByName: "+name);
        if (dqSwiperController == null) {
            return;
        }
        // The listener gets the name as its terminal number before the scan starts.
        listener.setTerminalNo(name);
        AdapterState.scanning = true;
        // Scans only for this name with a 10 timeout; AdapterState.scanning stays true until
        // stopSearch.
        dqSwiperController.startScan(new String[]{name},10L);
    }

    @Override
    public void startScan(Context context) {
        Log.d("DaTrendAdapter", "searchBtDevice: ");
        if (dqSwiperController != null) {
            String prefix = "";
            // A null config or prefix falls back to an empty string, so the scan starts with an
            // empty filter; this path leaves AdapterState.scanning unchanged.
            if (this.config != null && config.getPrefix() != null) {
                prefix = config.getPrefix();
            }

            dqSwiperController.startScan(new String[]{prefix},10L);
        }
    }

    @Override
    public void stopSearch() {
        Log.d("DaTrendAdapter", "stopSearchDevice: ");
        if (dqSwiperController != null) {
            // Clears the shared flag that searchByName set, whichever scan is running.
            AdapterState.scanning = false;
            dqSwiperController.stopScan();
        }
    }

    @Override
    public void connectDevice(String mac) {
        Log.d("DaTrendAdapter", "connectDevice: "+mac);
        if (dqSwiperController != null) {
            dqSwiperController.connectDevice(mac,10L);
        }
    }

    @Override
    public void setParams(Map<String, String> paramsMap) {

    }

    @Override
    public void fetchDeviceInfo() {
        if (dqSwiperController != null) {
            // A disconnected reader is reported through the callback as error 100, without
            // requesting info.
            if (!dqSwiperController.isConnected()) {
                callback.onError(100, "设备已断开");
                return;
            }
            dqSwiperController.getDeviceInfo();
        }
    }

    @Override
    public void updateWorkingKey(String mainKey, String pinKey, String macKey) {
        Log.d("DaTrendAdapter", "updateWorkingKey");

        if (dqSwiperController != null) {
            // The SDK call takes the keys in mac, main, pin order, unlike this method's main, pin,
            // mac parameters, so keep that mapping when changing either side.
            dqSwiperController.updateWorkingKey(macKey, mainKey, pinKey);
        }
    }

    @Override
    public void swipeCard(String amount) {
        Log.d("DaTrendAdapter", "swipeCard: "+amount);

        if (dqSwiperController != null) {

            // A balance query starts the swiper as QUERY_AMOUNT; every other type, NONE included,
            // uses TRANS_AMOUNT. Both pass the amount unchanged with 60 as the last argument.
            if (AdapterState.transactionType == TransactionType.BALANCE_QUERY) {
                dqSwiperController.startSwiper(DQTransType.QUERY_AMOUNT, amount, 60L);
            } else {
                dqSwiperController.startSwiper(DQTransType.TRANS_AMOUNT, amount, 60L);
            }
        }
    }

    @Override
    public void handleStep(int stepType, Map<String, String> data) {

    }

    @Override
    public void cancleTrans() {
        if (dqSwiperController != null) {
            dqSwiperController.cancelSwiper();
        }
    }

    @Override
    public String getEncryptionData() {
        if (dqSwiperController != null) {
            dqSwiperController.getEncryptionData();
        }
        return null;
    }

    @Override
    public String calcMac(String macData, Map<String, Object> macMeta) {
        // Only the first argument reaches the controller; the map is ignored and null is returned.
        if (dqSwiperController != null) {
            dqSwiperController.calcMac(macData);
        }
        return null;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> data) {
        // No encryption happens here: the pin is handed to onPinBlock unchanged, so the caller
        // receives it as the PIN block.
        if (callback != null) {
            callback.onPinBlock(pin);
        }
        return null;
    }

    @Override
    public void startPinEntry() {
        if (dqSwiperController != null) {
            // Requests a PIN block, passing 60 as its argument.
            dqSwiperController.getPinBlock(60);
        }
    }

    @Override
    public void release() {
        // Disconnects only while connected, so calling release before a connection or after a drop
        // does nothing; the controller and listener stay in place.
        if (dqSwiperController != null && dqSwiperController.isConnected()) {
            dqSwiperController.disconnectDevice();
        }
    }
}
