/*
 * Runs a card reader through the static Controller API, whose calls here block and whose answers
 * are handed straight to the AdapterCallback, with BluetoothProvider doing the device search.
 * searchByName finds a reader by exact name, connectDevice links to it and keeps its address,
 * updateWorkingKey loads the keys, and swipeCard reads the card, keeps its PAN and then
 * disconnects. calcMac and encryptPin relink through the stored address when the link is down, and
 * encryptPin uses the PAN from the last read. init must run first, since it sets up the Controller
 * and the context and callback the other methods use.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.mf.mpos.command.Controller;
import com.mf.mpos.command.PosEnums;
import com.mf.mpos.reply.CardResult;
import com.mf.mpos.reply.DeviceInfo2;
import com.mf.mpos.reply.ExtraData;
import com.mf.mpos.reply.Options;
import com.mf.mpos.reply.ResultInfo;
import com.mf.mpos.trade.request.TransRequest;
import com.mf.mpos.util.HexUtil;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MfPosAdapter implements DeviceAdapter {

    /**
     * Set once the target terminal is found, so later sightings in the same search are ignored. It
     * is reset each time a new search starts.
     */
    private boolean found;
    /**
     * Handed to Controller.init along with the Bluetooth connect type.
     */
    private final int searchTimeout = 15;
    private Context mContext;
    private AdapterCallback callback;
    /**
     * PAN of the last successful read, set by swipeCard and sent by encryptPin; release clears it.
     */
    private String pan;
    private DeviceConfig config;
    /** The reader's address, to link to it again after a card read ended the link. */
    private String address;

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        this.config = config;
        Controller.init(context, PosEnums.ConnectType.BLUETOOTH, searchTimeout);
        this.mContext = context;
        this.callback = callback;
        return true;
    }

    @Override
    public boolean isConnected() {
        return Controller.isConnected();
    }

    @Override
    public void searchByName(final Context context, final String deviceId) {
        // With Bluetooth off, the search waits for the state listener to report it open; otherwise
        // it starts at once.
        if (!BluetoothProvider.getInstance(context).isBluetoothOpened()) {
            BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean isOpen) {
                    if (isOpen) startSearch(context, deviceId);
                }
            });
            BluetoothProvider.getInstance(context).openBluetooth();
        } else startSearch(context, deviceId);
    }

    private void startSearch(Context context, final String deviceId) {
        found = false;
        // The request chains an LE phase, a classic phase and a second LE phase, run in that
        // order.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("MfPosAdapter", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d("MfPosAdapter", "onDeviceFounded--> " + device.getName() + " " + device.getAddress());
                String prefix = "";
                if (config != null && config.getPrefix() != null) {
                    prefix = config.getPrefix();
                }
                // A comma-separated prefix list filters on the start of the name: with "MP,MF" a
                // device named "MF01" passes on the second entry. An empty prefix lets every
                // device through.
                if (!TextUtils.isEmpty(prefix)) {
                    String[] split = prefix.split(",");
                    boolean containFlag = false;
                    for (int i = 0; i < split.length; i++) {
                        // A device without a name matches no prefix.
                        if (device.getName() != null && device.getName().startsWith(split[i])) {
                            containFlag = true;
                            break;
                        }
                    }
                    if (!containFlag) return;
                }
                // In keep-alive mode every device passing the filter is reported and deviceId is
                // not used; otherwise only an exact name match counts, once per search.
                if (PosManager.getInstance().isKeepAlive()) {
                    BluetoothDeviceInfo info = new BluetoothDeviceInfo(device.getName(), device.getAddress());
                    if (callback != null) callback.onDeviceFound(info);
                } else {
                    if (found) return;
                    // startScan passes a null deviceId, so outside keep-alive mode its search
                    // never matches and only the stop result reaches the caller.
                    if (device.getName() != null && device.getName().equals(deviceId)) {
                        Log.d("MfPosAdapter", "已找到匹配终端");
                        found = true;
                        // The search is stopped before the match is reported.
                        stopSearch();
                        if (callback != null) {
                            callback.onSearchResult(true, new BluetoothDeviceInfo(device.getName(), device.getAddress()));
                        }
                    }
                }

            }

            @Override
            public void onSearchStopped() {
                Log.d("MfPosAdapter", "onSearchStopped");
                // Outside keep-alive mode each stop reports a failed search through
                // onSearchResult.
                if (!PosManager.getInstance().isKeepAlive() && callback != null) {
                    callback.onSearchResult(false, null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d("MfPosAdapter", "onSearchCanceled");
            }
        });
    }

    @Override
    public void startScan(Context context) {
        startSearch(context, null);
    }

    @Override
    public void stopSearch() {
        BluetoothProvider.getInstance(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String deviceAddress) {
        // The address is kept even when the connect fails, so calcMac and encryptPin later relink
        // to it.
        address = deviceAddress;
        ResultInfo result = Controller.connect(deviceAddress);
        if (callback != null) {
            // The power status is queried only when a callback exists, after the connect attempt,
            // whatever its result.
            Controller.getPowerStatus();
            // The connect result, not the power status, is what reaches onPowerChanged.
            callback.onPowerChanged(result.success);
        }
    }

    @Override
    public void fetchDeviceInfo() {
        if (callback == null) return;
        if (!Controller.isConnected()) {
            callback.onError(100, "设备已断开");
        } else {
            final DeviceInfo2 info = Controller.getDeviceInfo();
            // Only a NOERROR header passes the serial number on; any other header gives an error,
            // and so does a lost link.
            if (info.header.equals(PosEnums.ResultCode.NOERROR)) {
                callback.onDeviceInfo(info.sn);
            } else {
                callback.onError(100, "获取ksn失败");
            }
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        // The first 16 hex digits are put in front: a 16-digit key becomes 32 digits, itself
        // twice, and a 32-digit key becomes 48. A key under 16 digits throws here.
        macKey = macKey.substring(0, 16) + macKey;
        byte[] bPinKey = hexToBytes(pinKey);
        byte[] bMacKey = hexToBytes(macKey);
        byte[] bDesKey = hexToBytes(desKey);
        // The key block is laid out pin, mac, des, end to end; 32, 32 and 32 hex digits give 16 +
        // 16 + 16 = 48 bytes.
        byte[] dataSource = new byte[bPinKey.length + bMacKey.length + bDesKey.length];
        System.arraycopy(bPinKey, 0, dataSource, 0, bPinKey.length);
        System.arraycopy(bMacKey, 0, dataSource, 0 + bPinKey.length, bMacKey.length);
        System.arraycopy(bDesKey, 0, dataSource,
                0 + bPinKey.length + bMacKey.length, bDesKey.length);
        Options options = Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, dataSource, dataSource.length);
        // onReadyChanged is called only on a NOERROR header; a failed load reports nothing.
        if (options.header.equals(PosEnums.ResultCode.NOERROR)) {
            if (callback != null) {
                callback.onReadyChanged(options.enabled);
            }
        }
    }

    public byte[] hexToBytes(String string) {
        int stringLength = string.length();
        // An odd-length string gets a trailing 0, so "ABC" becomes "ABC0" and yields 0xAB, 0xC0.
        if ((stringLength % 2) == 1) {
            string += '0';
            stringLength++;
        }
        byte[] byteValue = new byte[(stringLength + 1) / 2];
        for (int i = 0; i < stringLength; i += 2) {
            try {
                byteValue[i / 2] = (byte) Integer.decode("0x" + string.substring(i, i + 2)).intValue();
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }
        return byteValue;
    }

    @Override
    public void swipeCard(String amountText) {
        if (callback == null) return;
        // The reader's clock is set from the phone before each read.
        syncTime();
        long amount;
        try {
            // The digits are read as decimal, so leading zeros do not change the amount.
            amount = Long.parseLong(amountText.replace(".", ""));
        } catch (NumberFormatException e) {
            // A malformed amount is reported as error 101 and no read starts; a null amount throws
            // instead, since only NumberFormatException is caught.
            e.printStackTrace();
            callback.onError(101, "金额错误");
            return;
        }
        TransRequest request = new TransRequest();
        request.setAmount(amount);
        // A balance query uses the balance function; every other transaction type is sent as a
        // sale.
        if (AdapterState.transactionType.equals(TransactionType.BALANCE_QUERY)) {
            request.setFunction(PosEnums.TransFunc.FUNC_BALANCE);
        } else {
            request.setFunction(PosEnums.TransFunc.FUNC_SALE);
        }
        request.setKeyRequired(true);
        // The trade number of the current transaction, if there is one, goes in the memo.
        request.setMemo(PosManager.getInstance().getTransData() != null ? PosManager.getInstance().getTransData().getTradeNo() : null);
        request.setMerchantName("000001");
        request.setRetryCount((byte) 6);
        // Blocks until the reader answers; a non-NOERROR header is reported as a failed swipe.
        CardResult cardResult = Controller.executeCommand(request);
        switch (cardResult.header) {
            case NOERROR:
                // Card types 0, 4, 5 and 6 are failures with their own messages; any other type is
                // a read, which still fails when no PIN block came back.
                switch (cardResult.cardType) {
                    case 0:// 取消
                        callback.onError(101, "刷卡取消");
                        break;
                    case 4:// 超时
                        callback.onError(101, "超时");
                        break;
                    case 5:
                        callback.onError(101, "读卡错误");
                        break;
                    case 6:
                        callback.onError(101, "刷卡失败");
                        break;
                    default:
                        // 成功
                        if (cardResult.pinBlock == null) {
                            callback.onError(101, "未输入密码");
                            break;
                        }
                        CardInfo info = new CardInfo();
                        String pan = null;
                        String track2 = null;
                        String pin = null;
                        String exp = null;
                        String track3 = null;
                        if (cardResult.icData != null) {
                            // IC data takes this branch. Card type 3 maps to type 2 and all
                            // others to 0. The IC data is used as track 3.
                            if (cardResult.cardType == 3) {
                                info.setCardType(2);
                            } else {
                                info.setCardType(0);
                            }

                            pan = cardResult.pan;
                            // A track 2 shorter than 48 characters is padded with Z to exactly 48,
                            // so 37 characters get 11 Zs; a longer one is left as is. The MF
                            // prefix then makes a padded track 50 characters.
                            if (cardResult.track2.length() < 48) {
                                String append = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                                int endLen = 48 - cardResult.track2.length();
                                cardResult.track2 = cardResult.track2 + append.substring(0, endLen);
                            }

                            track2 = "MF" + cardResult.track2;
                            track3 = cardResult.icData;
                            // In this branch the expiry field carries panSeqNo.
                            exp = cardResult.panSeqNo;
                            pin = cardResult.pinBlock;
                            info.setCardNumber(pan);
                            info.setPin(pin);
                            info.setTrack2(track2);
                            info.setTrack3(track3);
                            info.setExpiry(exp);
                        } else {
                            info.setCardType(1);
                            pan = cardResult.pan;
                            // Same 48-character Z padding as the IC branch.
                            if (cardResult.track2.length() < 48) {
                                String append = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                                int endLen = 48 - cardResult.track2.length();
                                cardResult.track2 = cardResult.track2 + append.substring(0, endLen);
                            }
                            // Magnetic cards get type 1, and track 3, when present, is joined onto
                            // the end of the track 2 string instead of being set on its own.
                            track2 = "MF" + cardResult.track2 + (cardResult.track3 == null ? "" : cardResult.track3);
                            pin = cardResult.pinBlock;
                            info.setCardNumber(pan);
                            info.setPin(pin);
                            info.setTrack2(track2);
                        }
                        // The PAN is kept for encryptPin before the link is closed.
                        this.pan = cardResult.pan;
                        callback.onCardRead(info);
                        // The link is closed after the card data has been reported.
                        Controller.disconnect();
                }
                break;
            default:
                callback.onError(101, "刷卡失败");
                break;
        }
    }

    void syncTime() {
        Date date = new Date();
        // The time goes out as a 14-digit local yyyyMMddHHmmss string.
        Controller.syncTime(new SimpleDateFormat("yyyyMMddHHmmss").format(date), 5000);
    }


    @Override
    public void cancleTrans() {
        // Cancelling a transaction is done by resetting the Controller connection.
        Controller.resetConnection();
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public String getEncryptionData() {
        if (callback != null) {
            // No encryption data exists for this reader; the callback always gets null.
            callback.onEncryptionData(null);
        }
        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {
        // swipeCard ends the link after the card read; the MAC is the reader's, over a new one
        if (!Controller.isConnected() && address != null) {
            Controller.connect(address);
        }
        // The hex string becomes bytes, and the X9.19 MAC over them comes back as hex from the
        // result's desKey field through onWorkingKeyResult; the method itself returns null.
        byte[] temp = HexUtil.hexStringToBytes(data, data.length(), 0);
        String mac = HexUtil.toHexString(Controller.calcMac(PosEnums.MacAlgorithm2.ENCRYPTION_MAC_X919, temp, temp.length).desKey);
        if (callback != null) {
            callback.onWorkingKeyResult(mac);
        }
        return null;
    }

    @Override
    public String encryptPin(String pin,Map<String, String> params) {
        Log.d("MfPosAdapter", "encPin: ");
        if (callback == null) return null;
        if (!Controller.isConnected() && address != null) {
            Controller.connect(address);
        }
        // The pin argument is not sent: the reader is asked with the PAN from the last swipe,
        // which is null if no card was read or after release.
        ExtraData extraResult = Controller.loadKey(((byte) 6), (byte) 60, pan);
        String result = null;
        // Only a NOERROR header with an OK confirmation gives a hex result; every other case
        // reports null to onPinBlock.
        if (extraResult.header == PosEnums.ResultCode.NOERROR) {
            if (extraResult.cardInfo.equals(PosEnums.ConfirmResult.OK)) {
                result = byte2hex(extraResult.payload);
            }
        }
        callback.onPinBlock(result);
        return null;

    }

    public String bytesToHex(byte[] bytes, int start, int end) {
        String result = new String();
        // Each byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives "0aff".
        for (int i = start; i < end - start; i++) {
            result += String.format("%02x", bytes[i]);
        }
        return result;
    }    //converts byte to hex

    public String byte2hex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    @Override
    public void release() {
        // Both resetConnection and release are called even after the callback is cleared.
        callback = null;
        // Only callback and pan are cleared; the stored address stays.
        pan = null;

        Controller.resetConnection();
        Controller.release();
    }

    @Override
    public void handleStep(int step, Map<String, String> params) {

    }

    @Override
    public void setParams(Map<String, String> params) {

    }
}
