/*
 * Adapts one card terminal to the generic device-adapter contract: Bluetooth discovery goes
 * through BluetoothProvider, and every terminal command goes through the PeripheralInterface
 * obtained in init. init must run first, because it stores the context, config and callback that
 * the other methods read and starts the status listener. Discovery filters found devices by the
 * config's comma-separated name prefixes, then either reports each one (keep-alive mode) or stops
 * on the first exact name match. Every terminal result arrives asynchronously through the
 * callback, so calcMac, encryptPin and getEncryptionData return null and deliver their values
 * through callback methods. Loaded working keys and the last swiped card number are kept in fields
 * that later calls check.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.jiaohang.PeripheralCallback;
import com.quavovik.shoushua.jiaohang.PeripheralInterface;
import com.quavovik.shoushua.jiaohang.PeripheralInterfaceFactory;
import com.talnevel.core.bluetooth.BluetoothProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class XinChenPosAdapter implements com.talnevel.core.adapter.DeviceAdapter {

    private PeripheralInterface mPeripheralInterface;
    private Context mContext;
    /**
     * Receives every asynchronous result; most paths check it for null before use.
     */
    private com.talnevel.core.adapter.AdapterCallback callback;

    private String workKey1 = null;
    /**
     * Only this key is read elsewhere: calcMac does nothing until a key load has succeeded and set
     * it.
     */
    private String workKey3 = null;
    private String workKey2 = null;
    /**
     * Set by a successful swipe and required by encryptPin, so a PIN can only be encrypted after a
     * card has been read.
     */
    private String cardNumber = null;
    private com.talnevel.core.model.DeviceConfig config;
    /**
     * Reset at the start of each scan so that repeated onDeviceFounded events for the same device
     * report only one match.
     */
    private boolean matchFound;

    @Override
    public boolean init(Context context, com.talnevel.core.model.DeviceConfig config,
                        com.talnevel.core.adapter.AdapterCallback callback) {
        // Keeps the context so that stopSearch, which takes no argument, can reach the provider.
        mContext = context;
        this.config = config;
        mPeripheralInterface = PeripheralInterfaceFactory.getInstance(context);
        this.callback = callback;
        // The listener is registered once per init; a second init registers another one.
        startStatusListener();
        return true;
    }

    @Override
    public boolean isConnected() {
        // Before init the interface is null, so this reports false rather than throwing.
        if (mPeripheralInterface == null) {
            return false;
        }
        return mPeripheralInterface.isConnected();
    }

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public void searchByName(final Context context,final String deviceName) {
        //检查蓝牙是否开启
        if (!BluetoothProvider.getInstance(context).isBluetoothOpened()) {
            // A listener is added on each call made while Bluetooth is off, and it scans only on
            // the transition to on, not on the transition to off.
            BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        scanForDevice(context,deviceName);
                    }
                }
            });
            BluetoothProvider.getInstance(context).openBluetooth();
        } else {
            scanForDevice(context,deviceName);
        }
    }

    /**
     * Shared by searchByName and startScan; deviceName may be null, as startScan passes it.
     */
    private void scanForDevice(Context context, final String deviceName) {
        matchFound = false;
        // The request chains three phases: an LE search of 3000 ms repeated 3 times, a classic
        // search of 5000 ms, then an LE search of 2000 ms.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000).searchBluetoothLeDevice(2000).build();
        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("XinChenPosAdapter", "onSearchStarted");
                if (callback != null) {
                    callback.onConnecting();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d("XinChenPosAdapter", "onDeviceFounded--> " +
                        device.getName() + " " + device.getAddress());
                //inuker 扫到设备
                String prefix =
                        "";
                // A missing config or prefix leaves the prefix empty, which disables the filter so
                // every device passes.
                if (config != null && config.getPrefix() != null) {
                    prefix = config.getPrefix();
                }
                if (!TextUtils.isEmpty(prefix)) {
                    // For example, the prefix "AB,CD" accepts "ABX1" and "CD9" and rejects "XY1";
                    // an empty element left by a trailing comma matches any named device.
                    String[] prefixArr = prefix.split(",");
                    boolean foundPrefix = false;
                    for (int i = 0; i < prefixArr.length; i++) {
                        // A device advertising no name matches no prefix.
                        if (device.getName() != null && device.getName().startsWith(prefixArr[i])) {
                            foundPrefix = true;
                            break;
                        }
                    }
                    if (!foundPrefix) return;
                }
                // In keep-alive mode every device that passes the prefix filter is reported, and
                // name matching and matchFound are skipped entirely.
                if (com.talnevel.core.PosManager.getInstance().isKeepAlive()) {

                    com.talnevel.core.model.BluetoothDeviceInfo deviceInfo = new com.talnevel.core.model.BluetoothDeviceInfo(device.getName(), device.getAddress());
                    if (callback != null) {
                        callback.onDeviceFound(deviceInfo);
                    }
                    return;
                }

                if (matchFound) {
                    return;
                }

                // Exact, case-sensitive comparison; with the null name from startScan, equals
                // never succeeds, so only keep-alive mode reports anything from that path.
                if (device.getName() != null && device.getName().equals(deviceName)) {
                    Log.d("XinChenPosAdapter", "已找到匹配终端");
                    matchFound = true;
                    // Stopping here keeps the remaining scan phases from running after the target
                    // is found.
                    stopSearch();
                    if (callback != null) {
                        callback.onSearchResult(true,
                                new com.talnevel.core.model.BluetoothDeviceInfo(device.getName(), device.getAddress()));
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d("XinChenPosAdapter", "onSearchStopped");
                // The outcome is reported as a failure without checking matchFound, so after a
                // match the receiver can see both a true and a false result.
                if (!com.talnevel.core.PosManager.getInstance().isKeepAlive()) {
                    if (callback != null) {
                        callback.onSearchResult(false, null);
                    }
                }

            }

            @Override
            public void onSearchCanceled() {
                Log.d("XinChenPosAdapter", "onSearchCanceled");
            }
        });
    }

    @Override
    public void startScan(Context context) {
        // Passing null means devices are only surfaced in keep-alive mode, as explained at the
        // name check.
        scanForDevice(context, null);
    }

    @Override
    public void stopSearch() {
        BluetoothProvider.getInstance(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String mac) {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.connectDevice(mac);
    }

    @Override
    public void fetchDeviceInfo() {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.getTerminalInfo(new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void onSuccess(Bundle info) {
                // An empty or missing serial produces no callback at all on the success path.
                if (info != null) {
                    String serial = info.getString("serial");
                    if (!TextUtils.isEmpty(serial) && callback != null) {
                        callback.onDeviceInfo(serial);
                    }
                }
            }

            // A failure with a message becomes error code 100; a failure without one is reported
            // as device info with a null serial.
            @Override
            public void onFail(Bundle bundle) {
                String msg = bundle.getString("message");
                if (!TextUtils.isEmpty(msg)) {
                    callback.onError(100, "获取设备ID失败:" + msg);
                } else {
                    callback.onDeviceInfo(null);
                }
            }
        }, 4000);
    }

    @Override
    public void updateWorkingKey(final String key1, final String key2, final String key3) {
        if (mPeripheralInterface == null) {
            return;
        }
        // The keys are recorded only after the terminal accepts them, so a failed load leaves the
        // previous values in place.
        mPeripheralInterface.loadWorkKey(1, key1, key2, key3, new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void onSuccess(Bundle info) {
                info.getString("data");
                workKey1 = key1;
                workKey3 = key3;
                workKey2 = key2;
                if (callback != null) {
                    // Readiness is signalled before onDisconnected; both fire on every successful
                    // load when a callback is set.
                    callback.onReadyChanged(true);
                    callback.onDisconnected();
                }
            }

            // A message turns into error code 100; a failure without a message only reports
            // not-ready.
            @Override
            public void onFail(Bundle bundle) {
                String msg = bundle.getString("message");
                if (!TextUtils.isEmpty(msg)) {

                    callback.onError(100, "写入秘钥失败:" + msg);
                } else {
                    callback.onReadyChanged(false);
                }
            }
        }, 4000);
    }

    @Override
    public void swipeCard(String amount) {
        if (mPeripheralInterface == null) {
            return;
        }
        // Twelve digits in yyMMddHHmmss form are sent with the read request.
        String dateAndTime = getDateAndTime();
        Log.d("XinChenPosAdapter", "swipeCard: amount-->" +
                amount + " dateAndTime-->" + dateAndTime);

        byte readCardTransType = 0x00;
        int wantCardType = 07;
        //余额查询时交易类型为 0x31
        if (com.talnevel.core.adapter.AdapterState.transactionType == com.talnevel.core.model.TransactionType.BALANCE_QUERY) {
            readCardTransType = 0x31;
        }
        // The amount is sent without its decimal point, so "12.50" becomes "1250"; an input of "."
        // becomes "" and is then sent as "0". A null amount throws here.
        String amountStr = amount.replace(".", "");
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        // This read uses a 20000 timeout, five times the 4000 used by the other terminal commands.
        mPeripheralInterface.readCardInfo(wantCardType, amountStr,
                dateAndTime, readCardTransType, new PeripheralCallback() {
                    @Override
                    public void beforeSend() {

                    }

                    @Override
                    public void onSuccess(Bundle info) {
                        Log.d("XinChenPosAdapter", "onSuccess: ");
                        info.getString("response");
                        String readMode = info.getString("readMode");
                        String transDate = info.getString("transDate");
                        String transTime = info.getString("transTime");
                        info.getString("transAmount");
                        String cardNum = info.getString("cardNum");
                        String arpc = info.getString("arpc");
                        String cardSn = info.getString("cardSn");
                        String expDate = info.getString("expDate");
                        String track2 = info.getString("encyTrack2");
                        String track3 = info.getString("encyTrack3");
                        String encryptPin = info.getString("encryptPin");

                        // Track 2 is right-padded with 'Z' to 48 characters, then prefixed with
                        // "MF": a 40-character track gains 8 'Z's and ends up 50 characters long.
                        int t2length = track2.length();
                        if (t2length < 48) {
                            String padding =
                                    "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ".substring(0,(48 - track2.length()));
                            track2 = track2 + padding;
                        }
                        track2 = "MF" + track2;

                        com.talnevel.core.model.CardInfo cardInfo = new com.talnevel.core.model.CardInfo();
                        // Mode "02" gives card type 1; its track 3 is appended to track 2 when
                        // present. Modes "05" and "07" give types 0 and 2, with the ARPC placed in
                        // the track3 field and the card sequence number in the expiry field. Any
                        // other mode leaves the type, number and tracks unset.
                        if (readMode.equals("02")) {
                            cardInfo.setCardType(1);
                            if (TextUtils.isEmpty(track3)) {
                                cardInfo.setCardNumber(cardNum);
                                cardInfo.setTrack2(track2);
                            } else {
                                cardInfo.setCardNumber(cardNum);
                                cardInfo.setTrack2(track2 + track3);
                            }
                        } else if (readMode.equals("05") || readMode.equals("07")) {
                            cardInfo.setCardType("05".equals(readMode)? 0 : 2);
                            cardInfo.setCardNumber(cardNum);
                            cardInfo.setTrack2(track2);
                            cardInfo.setTrack3(arpc);
                            cardInfo.setExpiry(cardSn);
                        }
                        // The encrypted PIN is set regardless of the read mode.
                        cardInfo.setPin(encryptPin);

                        // Stored even when the mode matched none of the cases, so a later
                        // encryptPin uses this number.
                        XinChenPosAdapter.this.cardNumber = cardNum;
                        if (callback != null) {
                            callback.onCardRead(cardInfo);
                        }

                        Log.d("XinChenPosAdapter", "开始交易"
                                + "\n读卡方式：" + readMode
                                + "\n交易日期: " + transDate
                                + "\n交易时间: " + transTime);
                    }

                    @Override
                    public void onFail(Bundle bundle) {
                        Log.e("XinChenPosAdapter", "onFail: 刷卡失败：" +
                                bundle.getString("message"));
                        if (callback != null) {
                            String msg = bundle.getString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                callback.onError(100, "刷卡失败:" + msg);
                            } else {
                                callback.onError(100, "刷卡失败");
                            }
                        }
                    }
                }, 20000);
    }

    /**
     * Formats the current time in the device's default time zone, with a two-digit year.
     */
    public static String getDateAndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public void cancleTrans() {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.cancelOperation();
    }

    @Override
    public void handleStep(int step, Map<String, String> params) {

    }

    /**
     * No data is produced: the callback receives an empty string and the method returns null.
     */
    @Override
    public String getEncryptionData() {
        callback.onEncryptionData("");
        return null;
    }

    @Override
    public String calcMac(String macData, Map<String, Object> params) {
        if (mPeripheralInterface == null) {
            return null;
        }
        // Without loaded key 3 or with empty data, nothing is sent to the terminal and no callback
        // fires.
        if (TextUtils.isEmpty(macData) || TextUtils.isEmpty(workKey3)) {
            return null;
        }
        // The MAC comes back later through onWorkingKeyResult; the return value is always null.
        calculateMac(macData);
        return null;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> params) {
        if (TextUtils.isEmpty(pin) && callback != null) {
            callback.onError(100, "未输入密码");
            return null;
        }
        // Depends on the card number stored by the last successful swipe; release clears it.
        if (TextUtils.isEmpty(cardNumber)&& callback != null) {
            callback.onError(100,"卡号信息为空");
            return null;
        }

        // The PIN block is delivered through onPinBlock; this method returns null on every path.
        calculatePinBlock(pin, cardNumber);
        return null;
    }

    @Override
    public void release() {
        // Clears keys and card number before disconnecting, so after release calcMac and
        // encryptPin stop before reaching the terminal until new keys are loaded and a card is
        // read.
        workKey1 = workKey2 = workKey3 = cardNumber = null;
        mPeripheralInterface.disConnectDevice();
    }

    public void startStatusListener() {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.listenDeviceStatus(new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            // Any success report from the status stream is read as power being sufficient.
            @Override
            public void onSuccess(Bundle info) {
                if (callback != null) {
                    callback.onPowerChanged(true);
                }
            }

            @Override
            public void onFail(Bundle info) {
                int statusCode = info.getInt("code");
                Log.e("XinChenPosAdapter", "onFail: CODE=" + statusCode);
                // Codes other than 0 and 8 are only logged.
                if (statusCode == 0) { //低电量
                    if (callback != null) {
                        callback.onPowerChanged(false);
                    }
                } else if (statusCode == 8) { //断开连接
                    // The shared connection flag is cleared before the callback asks for scanning,
                    // so a handler that checks the flag sees the disconnected state.
                    com.talnevel.core.PosManager.getInstance().setConnected(false);
                    if (callback != null) {
                        callback.onScanStateChanged(true);
                    }
                }

                String msg = null;
                if (!TextUtils.isEmpty(msg) && callback != null) {
                    callback.onError(100, msg);
                }
            }
        });
    }

    private void calculateMac(String macData) {
        // The hex string is converted to bytes and sent with key index 1; an odd or invalid hex
        // string depends on HexTools' handling.
        mPeripheralInterface.calculateMac(1, HexTools.hexStringToBytes(macData), new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            // An empty MAC is reported as null through the same callback rather than as an error.
            @Override
            public void onSuccess(Bundle info) {
                String mac = info.getString("data");
                if (!TextUtils.isEmpty(mac)) {
                    if (callback != null) {
                        callback.onWorkingKeyResult(mac);
                    }
                } else {
                    if (callback != null) {
                        callback.onWorkingKeyResult(null);
                    }
                }
            }

            // A message gives error code 100; without one the caller gets a null MAC, which
            // matches the empty-success case.
            @Override
            public void onFail(Bundle bundle) {
                if (callback != null) {
                    String msg = bundle.getString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        callback.onError(100, "mac计算失败:" + msg);
                    } else {
                        callback.onWorkingKeyResult(null);
                    }
                }
            }
        }, 4000);
    }

    private void calculatePinBlock(String pinBlock, String cardNo) {
        // The card number and PIN go to the terminal with fixed "1", "" and 1 arguments; the
        // "data" value of the reply is passed on unchanged as the PIN block.
        mPeripheralInterface.calculatePinBlock(cardNo, "1", pinBlock,
                "", 1, new PeripheralCallback() {
                    @Override
                    public void beforeSend() {

                    }

                    @Override
                    public void onSuccess(Bundle info) {
                        String msg = info.getString("data");
                        if (callback != null) {
                            callback.onPinBlock(msg);
                        }
                    }

                    // Unlike the other failure handlers, this one always raises an error,
                    // appending the message even when it is null.
                    @Override
                    public void onFail(Bundle bundle) {
                        if (callback != null) {
                            String msg = bundle.getString("message");
                            callback.onError(100, "pin加密失败:" + msg);
                        }
                    }
                }, 4000);
    }
}
