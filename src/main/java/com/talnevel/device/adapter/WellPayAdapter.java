/*
 * Drives a card reader through MposReaderInstance to fill the DeviceAdapter contract, reporting
 * through the AdapterCallback passed to init. Discovery uses BluetoothProvider, turning Bluetooth
 * on first only for name searches, and filters devices by a comma-separated prefix list.
 * Keep-alive mode reports every device that passes the filter, while other modes report only the
 * first exact name match. Trades are started here, but their events go to the WellPayListener
 * built in init, whose packet getEncryptionData later forwards. Key loading, the serial fetch, MAC
 * and PIN-block calls run on the caller's thread, and init must run before any method that uses
 * mposManager.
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
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;
import com.talnevel.device.listener.WellPayListener;
import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.impl.MposReaderInstance;
import com.fennevia.xms.mpos.reader.ReaderTypes;

import java.util.Map;

/**
 * 微派蓝牙适配器实现
 */
public class WellPayAdapter implements DeviceAdapter {

    private Context mContext;

    private AdapterCallback callback;

    private MposReaderInstance mposManager;

    private WellPayListener readerListener;

    /**
     * matchFound is reset when each search starts, so every name search on this instance can
     * report its own match.
     */
    private boolean matchFound;

    private DeviceConfig config;

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        mContext = context;
        this.callback = callback;
        this.config = config;
        mposManager = MposReaderInstance.getInstance(context);
        // The listener shares this callback, so trade events reach the same receiver as the
        // adapter's own reports. It is created once per init and reused for every trade.
        readerListener = new WellPayListener(callback);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (mposManager == null) {
            return false;
        }
        return mposManager.isConnect();
    }

    @Override
    public void startScan(final Context context) {
        // Outside keep-alive mode no device name equals null, so the only result is
        // onSearchResult(false, null) when the search stops. Unlike searchByName, this does not
        // turn Bluetooth on first.
        searchDeviceByName(context, null);

    }

    @Override
    public void searchByName(final Context context, final String deviceName) {
        // If Bluetooth is off, the search waits for the state listener to see it turned on. A
        // report of off does nothing.
        if (!BluetoothProvider.getInstance(context).isBluetoothOpened()) {
            BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        searchDeviceByName(context, deviceName);
                    }
                }
            });
            BluetoothProvider.getInstance(context).openBluetooth();
        } else {
            searchDeviceByName(context, deviceName);
        }
    }

    private void searchDeviceByName(Context context, final String deviceName) {
        matchFound = false;
        // Three scan phases run in order: LE for 3000 repeated 3 times, classic for 5000, then LE
        // for 2000.
        SearchRequest request = new SearchRequest.Builder()
            .searchBluetoothLeDevice(3000,3)
            .searchBluetoothClassicDevice(5000)
            .searchBluetoothLeDevice(2000)
            .build();
        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("WellPayAdapter", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                Log.d("WellPayAdapter", "onDeviceFounded--> "+searchResult.getName()+" "+searchResult.getAddress());

                // A null config or null prefix leaves the prefix empty, which turns filtering off.
                // Otherwise each comma-separated entry is tried, and a device passes if its name
                // starts with any entry; WP,MP admits MP1234 but not XP1.
                String prefix = "";
                if (config!= null && config.getPrefix() != null) {
                    prefix = config.getPrefix();
                }

                if (!TextUtils.isEmpty(prefix)) {
                    String[] prefixs = prefix.split(",");
                    boolean ret = false;
                    for (int i = 0; i < prefixs.length; i++) {
                        // A device without a name matches no prefix.
                        if (searchResult.getName() != null && searchResult.getName().startsWith(prefixs[i])) {
                            ret = true;
                            break;
                        }
                    }

                    if (!ret) return;
                }


                // 查询所有带前缀的设备
                if (PosManager.getInstance().isKeepAlive()) {
                    // In keep-alive mode every device that passes the prefix filter is reported as
                    // found, and this code removes no repeats.
                    BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(searchResult.getName(), searchResult.getAddress());
                    if (callback != null)
                        callback.onDeviceFound(deviceInfo);
                } else {
                    // Outside keep-alive mode only the first device whose name equals deviceName
                    // exactly is reported. matchFound drops any later ones for the rest of this
                    // search.
                    if (matchFound) return;

                    if (searchResult.getName() != null && searchResult.getName().equals(deviceName)) {
                        Log.d("WellPayAdapter", "已找到匹配终端");
                        matchFound = true;
                        // The search is stopped once the exact name is found, so onSearchStopped
                        // fires afterwards and onSearchResult(false) follows the success.
                        stopSearch();
                        if (callback != null)
                            callback.onSearchResult(true, new BluetoothDeviceInfo(searchResult.getName(), searchResult.getAddress()));
                    }
                }


            }

            @Override
            public void onSearchStopped() {
                Log.d("WellPayAdapter", "onSearchStopped");
                if (!PosManager.getInstance().isKeepAlive()) {
                    if (callback != null)
                        callback.onSearchResult(false, null);
                }

            }

            @Override
            public void onSearchCanceled() {
                Log.d("WellPayAdapter", "onSearchCanceled");
            }
        });
    }

    @Override
    public void stopSearch() {
        BluetoothProvider.getInstance(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String device) {
        Log.d("WellPayAdapter", "connectDevice");
        // The listener carries the connection outcome. onStart reports error 100 with a disconnect
        // message, onFinish reports power on, and onMessage forwards any non-null text as error
        // 100.
        mposManager.connect(device, new ReaderTypes.PinEventListener() {
            @Override
            public void onStart() {
                Log.d("WellPayAdapter", "deviceDisconnect: ");
                if (callback == null) {
                    return;
                }
                callback.onError(100, "设备已断开");

            }

            @Override
            public void onFinish() {
                Log.d("WellPayAdapter", "connectSuccess: ");
                if (callback == null) return;
                callback.onPowerChanged(true);
            }

            @Override
            public void onMessage(String data) {
                if (callback != null && data !=null) {
                    callback.onError(100, data);
                }
            }
        });
    }

    public void disconnectDevice() {

    }

    @Override
    public void handleStep(int step, Map<String, String> params) {

    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public void fetchDeviceInfo() {
        Log.d("WellPayAdapter", "getDeviceId");
        if (callback == null) {
            return;
        }
        // The serial is read only while connected. A disconnected reader or an empty CSN gives
        // error 100 instead of onDeviceInfo.
        if (!mposManager.isConnect()) {
            callback.onError(100, "设备已断开");
            return;
        }
        String sn = mposManager.getReaderInfo().getCSN();
        if (TextUtils.isEmpty(sn)) {
            callback.onError(100, "获取sn失败");
        } else {
            callback.onDeviceInfo(sn);
        }
    }

    @Override
    public void updateWorkingKey(String tdk, String pinKey, String macKey) {
        Log.d("WellPayAdapter", "updateWorkingKey");

        if (callback == null) {
            return;
        }

        // Each key hex string must end in eight characters of check value, which are cut off and
        // loaded with the key; a 40-character TDK gives a 32-character key and an 8-character KCV.
        // Strings shorter than eight characters make substring throw.
        String kcvTDK = tdk.substring( tdk.length() - 8);
        String kcvPin = pinKey.substring(pinKey.length() - 8);
        String kcvMac = macKey.substring( macKey.length() - 8);

        tdk = tdk.substring(0, tdk.length() - 8);
        macKey = macKey.substring(0, macKey.length() - 8);
        pinKey = pinKey.substring(0, pinKey.length() - 8);

        // Keys load in the order TDK, MAC, PIN, although the parameters arrive as TDK, PIN, MAC.
        // Every load runs even when an earlier one fails.
        boolean tdkr = mposManager.loadKey(ReaderTypes.KeyType.TDK_KEY, ByteConverter.hexStringToBytes(tdk),
            ByteConverter.hexStringToBytes(kcvTDK));

        boolean macr = mposManager.loadKey(ReaderTypes.KeyType.MAC_KEY, ByteConverter.hexStringToBytes(macKey),
            ByteConverter.hexStringToBytes(kcvMac));

        boolean pinr = mposManager.loadKey(ReaderTypes.KeyType.PIN_KEY, ByteConverter.hexStringToBytes(pinKey),
            ByteConverter.hexStringToBytes(kcvPin));

        // Ready is reported only when all three loads succeed. The value passed is macr, which is
        // true on this branch.
        if (macr && tdkr && pinr) {
            Log.d("WellPayAdapter", "updateWorkingKey: 写入密钥成功");
            callback.onReadyChanged(macr);
        } else {
            Log.d("WellPayAdapter", "updateWorkingKey: 写入密钥失败");
            callback.onReadyChanged(false);
        }


    }

    @Override
    public void swipeCard(String amount) {
        Log.d("WellPayAdapter", "swipeCard");
        // The decimal point is removed before parsing, so 12.34 becomes 1234. An empty or null
        // amount trades 0, and text that is not a number after the dot is removed makes
        // Long.valueOf throw.
        Long amountFen = Long.valueOf(0);
        if (!TextUtils.isEmpty(amount)) {
            amountFen = Long.valueOf(amount.replace(".", ""));
        }
        String transMemo = "交易";
        ReaderTypes.TransactionType transType = ReaderTypes.TransactionType.GOODS_AND_SERVER;
        // AdapterState.transactionType must be non-null here. Any type other than a balance query
        // is sent as a goods-and-services trade.
        if (AdapterState.transactionType.equals(TransactionType.BALANCE_QUERY)) {
            transMemo = "余额查询";
            transType = ReaderTypes.TransactionType.BALANCE_INQUIRY;
        }
        // 60 and the two true flags go straight to startTrade, and results come back through
        // readerListener rather than from this method.
        mposManager.startTrade(transType, amountFen.longValue(), 60,transMemo, true, true, readerListener);
    }

    @Override
    public void cancleTrans() {
        mposManager.cancelTrade();
    }

    @Override
    public String getEncryptionData() {
        if (callback != null) {
            // The packet currently held by readerListener is passed on, and the method returns
            // null in every case.
            callback.onEncryptionData(readerListener.getPacket());
        }

        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {
        Log.d("WellPayAdapter", "calMacData");

        // data is a hex string. It is decoded and sent to the reader, and the reply is re-encoded
        // as hex and given both to onWorkingKeyResult and to the caller; params is ignored.
        byte[] result = mposManager.transmit(ByteConverter.hexStringToBytes(data));
        String resultStr = ByteConverter.bytesToHexString(result);
        if (callback != null) {
            callback.onWorkingKeyResult(resultStr);
        }
        return resultStr;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> params) {

        // The PAN is read from params under the key pan, so params must be non-null. The PIN block
        // is delivered only through onPinBlock, and the method returns null.
        String pan = params.get("pan");

        String pinBlock = mposManager.getPinBlock(pin, pan);

        if (callback != null) {
            callback.onPinBlock(pinBlock);
        }
        return null;
    }

    @Override
    public void release() {
        mposManager.release();
    }
}
