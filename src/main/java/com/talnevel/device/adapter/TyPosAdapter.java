/*
 * Adapts a TY terminal reached through PosApi to the DeviceAdapter contract. init creates PosApi,
 * attaches a Ty711Listener that wraps the callback, marks PosManager busy and opens the Bluetooth
 * link, returning whether that link came up. Most operations call PosApi synchronously and pass
 * the returned value to a callback method: the serial number, the key-write result, the PIN block
 * and the MAC. getEncryptionData does the same on a new thread, and every String-returning method
 * returns null. Discovery reports prefix matches in keep-alive mode; otherwise the first exact
 * name match ends the search.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.device.listener.Ty711Listener;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.cylalix.ccid.HexUtil;
import com.cylalix.tymposapi.PosApi;
import com.cylalix.tymposapi.PosCallback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter that drives a TY terminal through the PosApi SDK. Some calls return their results
 * synchronously and are then forwarded to the callback.
 */
public class TyPosAdapter implements DeviceAdapter {

    private AdapterCallback callback;
    private PosApi tySdk;
    private PosCallback sdkListener;
    private Context mContext;
    private DeviceConfig deviceConfig;
    /**
     * Set once a one-shot search has matched so later results are dropped; startSearch clears it
     * for each new search.
     */
    private boolean searchDone = false;

    @Override
    public boolean init(Context mContext, DeviceConfig deviceConfig, AdapterCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        this.deviceConfig = deviceConfig;

        sdkListener = new Ty711Listener(callback);
        tySdk = new PosApi(mContext);
        tySdk.setCallback(sdkListener);

        // Busy is set before the connect attempt and stays set whichever way the attempt ends.
        PosManager.getInstance().setBusy(true);

        // init's return value is whatever this connect call reports.
        boolean isConnected = tySdk.connectDevice("BlueToothDevice");
        if (isConnected) {
            Log.d("Ty711PosAdapter","TY711 初始化成功！");
            return true;
        } else {
            Log.e("Ty711PosAdapter","TY711 初始化失败！");
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        // Returns false before init rather than throwing.
        if (tySdk == null) return false;
        return tySdk.isConnected();
    }

    @Override
    public void setParams(Map<String, String> param) {

    }

    @Override
    public void searchByName(Context context, String devName) {
        // the advertised name lacks the fourth and fifth characters of the given name
        final String target = devName.substring(0,3) + devName.substring(5);

        if (BluetoothProvider.getInstance(context).isBluetoothOpened()) {
            startSearch(context,target);
        } else {
            // Registered before openBluetooth so the open event starts the deferred search.
            BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean isOpen) {
                    if (isOpen) {
                        startSearch(context,target);
                    }
                }
            });
            BluetoothProvider.getInstance(context).openBluetooth();
        }
    }

    @Override
    public void stopSearch() {
        BluetoothProvider.getInstance(mContext).stopSearch();
    }

    private void startSearch(Context context,String targetDevName) {
        searchDone = false;
        // Runs three BLE passes of 3000 ms, then a classic pass of 5000 ms, then one BLE pass of
        // 2000 ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();

        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("Ty711PosAdapter","onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d("Ty711PosAdapter","onDeviceFounded--> " + device.getName() + " "+device.getAddress());

                if (PosManager.getInstance().isKeepAlive()) {
                    // The configured prefix is matched as one whole string, not split on commas.
                    // If the name or the prefix is null, the device reaches the end of the method
                    // without being reported.
                    if (device.getName()!=null&&deviceConfig.getPrefix() != null) {
                        if(device.getName().startsWith(deviceConfig.getPrefix())) {
                            BluetoothDeviceInfo info = new BluetoothDeviceInfo(device.getName(), device.getAddress());
                            if (callback != null) {
                                callback.onDeviceFound(info);
                            }
                        }
                       return;
                    }
                } else {
                    if (searchDone) return;
                    // startScan passes a null target, so outside keep-alive mode no device matches
                    // and only onSearchStopped ends the scan.
                    if (device.getName() != null && device.getName().equals(targetDevName)) {
                        Log.d("Ty711PosAdapter","已找到匹配终端");
                        // Set before stopSearch so results still in flight cannot report a second
                        // success.
                        searchDone = true;
                        stopSearch();
                        if (callback != null) {
                            BluetoothDeviceInfo info = new BluetoothDeviceInfo(device.getName(), device.getAddress());
                            callback.onSearchResult(true,info);
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d("Ty711PosAdapter","onSearchStopped");
                // Reports a failed search whenever keep-alive mode is off.
                if (!PosManager.getInstance().isKeepAlive()&&callback!=null) {
                    callback.onSearchResult(false,null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d("Ty711PosAdapter","onSearchCanceled");
            }
        });
    }

    @Override
    public void connectDevice(String address) {
        if (tySdk == null) return;
        // An empty or null address is ignored, and no error is reported.
        if (!TextUtils.isEmpty(address)) {
            tySdk.openDevice(address);
        }
    }

    @Override
    public void fetchDeviceInfo() {
        if (tySdk == null) return;
        String deviceSerialNumber = tySdk.getSerialNumber();
        // The serial number is read synchronously and passed to the callback as returned, null
        // included.
        callback.onDeviceInfo(deviceSerialNumber);
    }

    @Override
    public void updateWorkingKey(String psamMasterKeyCipher, String psamWorkingKeyCipher, String psamWorkingKeyCheckValue) {
        if (tySdk == null) return;
        // All three returned flags must be true for the callback to get ready=true; any false flag
        // reports not ready and logs the whole array.
        boolean[] results = tySdk.checkCard(psamMasterKeyCipher,psamWorkingKeyCipher,psamWorkingKeyCheckValue);
        if (results[0] && results[1] && results[2]) {
            Log.d("Ty711PosAdapter", "updateWorkingKey: 写入密钥成功");
            if (callback != null) {
                callback.onReadyChanged(true);
            }
        } else {
            Log.e("Ty711PosAdapter", "updateWorkingKey: 写入密钥失败--->" + Arrays.toString(results));
            if (callback != null) {
                callback.onReadyChanged(false);
            }
        }
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public void handleStep(int step, Map<String, String> data) {

    }

    @Override
    public String encryptPin(String pin, Map<String, String> data) {
        if (tySdk == null || callback == null) return null;
        // The PIN block goes to onPinBlock, or null when the SDK returns no map. The error code
        // and the random value are only logged, and the method returns null in every case.
        HashMap<String,String> extras = tySdk.encryptPin(pin,(byte)0x00);
        if (extras!=null) {
            String pinErrorCode = extras.get("pinErrorCode");
            String pinBlock = extras.get("encPinblock");
            String random = extras.get("generalRandom");

            Log.d("Ty711PosAdapter", "pinErrorCode:" + pinErrorCode + "\nrandom:" + random);
            callback.onPinBlock(pinBlock);
        } else {
            callback.onPinBlock(null);
        }
        return null;
    }

    @Override
    public void swipeCard(String amount) {
        // Nothing happens when no model is configured.
        if (tySdk == null || deviceConfig.getModel() == null) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // curTime.substring(2) drops the two century digits, so the SDK gets the 12-character
        // yyMMddHHmmss form.
        String curTime = sdf.format(new Date());
        Log.d("Ty711PosAdapter","terminalTime:"+curTime);
        HashMap<String,String> trackData;
        // QR10 uses readCardWithExtra and every other model uses readCard. Both get the amount
        // with its dot removed.
        if (deviceConfig.getModel() == DeviceModel.QR10) {
            trackData = tySdk.readCardWithExtra(amount.replace(".",""),curTime.substring(2),(byte)0,(byte)100,"www.baidu.com",(byte)0x04);
        } else {
            trackData = tySdk.readCard(amount.replace(".",""),curTime.substring(2),(byte)0,(byte)60,(byte)0x07);
        }

        // The read result is used only for logging: when errorCode equals "9000", the icData
        // length is logged, and nothing is passed to the callback here.
        if (trackData != null) {
            String errorCode = trackData.get("errorCode");
            if ("9000".equals(errorCode)) {
                String icData = trackData.get("icData");
                Log.d("Ty711PosAdapter","icData length="+(icData == null ? 0 : icData.length()));
            }
        }
    }

    @Override
    public void cancleTrans() {
        if (tySdk == null) return;
        tySdk.cancel();
    }

    @Override
    public String getEncryptionData() {
        if (tySdk == null) return null;
        // the result is delivered asynchronously through the callback
        new Thread() {
            @Override
            public void run() {
                String encryptionData = tySdk.buildDeviceInfoString();
                callback.onEncryptionData(encryptionData);
            }
        }.start();

        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> param) {
        if (tySdk == null) return null;
        // The data and param arguments are not used; the MAC is computed over PosManager's
        // transaction data and delivered through onWorkingKeyResult.
        String trans = PosManager.getInstance().buildTransData();
        // hexToBytes needs whole byte pairs, so an odd-length string is padded: "ABC" becomes
        // "ABC0", which is two bytes.
        if(trans.length()%2 != 0){
            trans += "0";
        }
        String mac = tySdk.getMac(0,HexUtil.hexToBytes(trans));
        callback.onWorkingKeyResult(mac);
        return null;
    }

    @Override
    public void release() {
        if (tySdk == null) return;
        // Cancels any pending operation before the link is dropped.
        tySdk.cancel();
        tySdk.disconnectDevice();
    }

    @Override
    public void startScan(final Context context) {
        Log.d("Ty711PosAdapter","searchBtDevice: 111");
        // The null target means that, outside keep-alive mode, the scan can only end with
        // onSearchStopped reporting failure.
        startSearch(context,null);
    }
}
