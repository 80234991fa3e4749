/*
 * Translates events from the JHL Bluetooth reader into calls on AdapterCallback, covering
 * connection, scanning, key loading and card reads. Scan results are handled in one of two ways,
 * chosen by PosManager's keep-alive flag on every batch. With keep-alive on, devices are collected
 * into a list without duplicates and that list is reported. With it off, the reader looks for the
 * one device whose name equals the terminal number, so setTerminalNo must be called before
 * scanning. A card read arrives as a loosely typed map, is turned into a CardInfo, and its card
 * number goes to CardNumberCallback just before onCardRead.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.renritec.bluetooth.ibridge.ScannedBluetoothDevice;
import com.renritec.jhlblueconn.JhlEventListener;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JhlPosListener implements JhlEventListener {
    private AdapterCallback callback;
    private String terminalNo;
    private CardNumberCallback cardNumberCallback;
    /**
     * Devices collected across every keep-alive scan batch and only cleared in the constructor;
     * the same list instance is passed to onDevicesFound each time, so it keeps growing with each
     * new device name.
     */
    private List<BluetoothDeviceInfo> list = new ArrayList<>();
    /**
     * Names already added to the list; a device is keyed by name alone, so a second device with
     * the same name but a different address is dropped.
     */
    private Set<String> seenDeviceNames = new HashSet<>();

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public JhlPosListener(AdapterCallback callback, CardNumberCallback cardNumberCallback) {
        this.callback = callback;
        this.cardNumberCallback = cardNumberCallback;
        list.clear();
        seenDeviceNames.clear();
    }

    @Override
    public void onBluetoothConnected() {
        Log.d("JhlPosListener", "onBluetoothConected");
        // A successful connection is reported as power on and a failed one as power off, so the
        // adapter learns of both through onPowerChanged.
        callback.onPowerChanged(true);
    }

    @Override
    public void onWaitingForCardSwipe() {
        Log.d("JhlPosListener", "onWaitingForCardSwipe");
        // Waiting for a swipe is passed on through onDisconnected, and a scan timeout through
        // onConnected below; the adapter relies on this mapping.
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onScanTimeout() {
        Log.d("JhlPosListener", "onScanTimeout");
        if (callback != null) {
            callback.onConnected();
        }
    }

    @Override
    public void onBluetoothConnecting() {
        Log.d("JhlPosListener", "onBluetoothIng");
    }

    @Override
    public void onBluetoothConnectFail() {
        Log.d("JhlPosListener", "onBluetoothConectedFail");
        if (callback != null) {
            callback.onPowerChanged(false);
        }
    }

    @Override
    public void onBluetoothDisconnected() {
        Log.d("JhlPosListener", "onBluetoothDisconnected");
        if (callback != null) {
            // A dropped Bluetooth link is reported as error 104, not through onDisconnected, which
            // this class uses for the wait-for-swipe event.
            callback.onError(104, "蓝牙连接断开");
        }
    }

    @Override
    public void onBluetoothPowerOff() {
        Log.d("JhlPosListener", "onBluetoothPowerOff");
    }

    @Override
    public void onBluetoothPowerOn() {
        Log.d("JhlPosListener", "onBluetoothPowerOn");
    }

    @Override
    public void onScanResult(ArrayList<ScannedBluetoothDevice> arrayList) {
        // A null or empty batch returns at once, so neither onDevicesFound nor onSearchResult is
        // called for it.
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        if (com.talnevel.core.PosManager.getInstance().isKeepAlive()) {
            for (ScannedBluetoothDevice scannedBluetoothDevice : arrayList) {
                if (!TextUtils.isEmpty(scannedBluetoothDevice.getDeviceName())) {
                    // Skips names already seen. For example, batches [A, B] and then [B, C] give a
                    // list of A, B, C, and onDevicesFound receives the whole list after each
                    // batch.
                    if (seenDeviceNames.contains(scannedBluetoothDevice.getDeviceName())) {
                        continue;
                    }
                    seenDeviceNames.add(scannedBluetoothDevice.getDeviceName());
                    BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(scannedBluetoothDevice.getDeviceName(), scannedBluetoothDevice.getDeviceAddress());
                    list.add(deviceInfo);
                }
            }
            // This runs once for every non-empty batch, even if the batch added nothing new
            // because all of its names were empty or already seen.
            if (callback != null) {
                callback.onDevicesFound(list);
            }
        } else {
            // Outside keep-alive mode a terminal number is required; without one, the scan result
            // becomes error 100 and no device is matched.
            if (TextUtils.isEmpty(terminalNo)) {
                Log.d("JhlPosListener", "未获取到用户终端号，无法连接终端");
                if (callback != null) {
                    callback.onError(100, "连接终端失败，请重试");
                }
                return;
            }

            for (ScannedBluetoothDevice scannedBluetoothDevice : arrayList) {
                String deviceName = scannedBluetoothDevice.getDeviceName();
                if (!TextUtils.isEmpty(deviceName)) {
                    // The name must match exactly, including case. The first match is reported and
                    // the loop stops. If nothing matches, the callback is not called for this
                    // batch.
                    if (deviceName.equals(terminalNo)) {
                        BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(scannedBluetoothDevice.getDeviceName(), scannedBluetoothDevice.getDeviceAddress());
                        if (callback != null) {
                            callback.onSearchResult(true, deviceInfo);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceInfo(Map<String, String> stringStringMap) {
        Log.d("JhlPosListener", "onDeviceInfo");
        if (callback == null)
            return;
        // The serial number is read from the "SN" key; if the map lacks it, Map.get yields null
        // and that null is passed on.
        String deviceNo = stringStringMap.get("SN");
        callback.onDeviceInfo(deviceNo);
    }

    @Override
    public void onDeviceParam(Map<String, String> deviceParam) {
        // Device parameters and device info both report the "SN" value through the same
        // onDeviceInfo callback.
        String deviceNo = deviceParam.get("SN");
        Log.d("JhlPosListener", "onDeviceParam SN = " + deviceNo);
        if (callback != null) {
            callback.onDeviceInfo(deviceNo);
        }
    }

    @Override
    public void onProgressCode(int result) {
    }

    @Override
    public void onStatusCode(int result) {
    }

    @Override
    public void onGetMacSuccess(String checkValue) {
        Log.d("JhlPosListener", "getMacSucess");
        callback.onWorkingKeyResult(checkValue);
    }

    @Override
    public void onError(int code, String msg) {
        Log.d("JhlPosListener", "onError code：" + code + " reason :" + msg);
        if (callback != null) {
            // The reader's own error code is only logged; the adapter always receives code 100
            // together with the reader's message.
            callback.onError(100, msg);
        }
    }

    @Override
    public void onLoadWorkKeySuccess(Boolean flag) {
        Log.d("JhlPosListener", "onLoadWorkKeySucc :" + flag);
        if (callback == null)
            return;
        // Only the working-key result changes readiness; loading the master key below is just
        // logged.
        callback.onReadyChanged(flag);
    }

    @Override
    public void onLoadMasterKeySuccess(Boolean flag) {
        Log.d("JhlPosListener", "onLoadMasterKeySucc :" + flag);
    }

    @Override
    public void onSwipeCardSuccess(String barcode) {
        Log.d("JhlPosListener", "swipCardSucess s:" + barcode);
    }

    @Override
    public void onDetectIC() {
        Log.d("JhlPosListener", "onDetectIC");
    }

    @Override
    public void onReadCardData(Map cardInfo) {
        Log.d("JhlPosListener", "onReadCardData map:" + cardInfo.keySet());
        // When "Downgrad" is "1", the read is rejected with error 102, and neither CardInfo nor
        // the card-number callback is produced.
        if ("1".equals(cardInfo.get("Downgrad").toString())) {
            if (callback != null) {
                callback.onError(102, "请插入IC卡");
            }
            return;
        }

        CardInfo bluetoothDeviceCardInfo = new CardInfo();
        Object object = cardInfo.get("CardType");
        String cardType = object.toString();
        String cardNumber = null;
        String ic55Data = null;
        String expiry = null;
        String track2 = null;
        String track3 = null;
        String pin = null;

        // Magnetic branch: device type "0" maps to CardInfo type 1. A missing track becomes "", so
        // joining tracks "AB" and missing gives "AB", and two missing tracks give "".
        if("0".equals(cardType)) { //磁条卡
            bluetoothDeviceCardInfo.setCardType(1);
            cardNumber = cardInfo.get("PAN") == null ? null : cardInfo.get("PAN").toString();
            pin = cardInfo.get("Pinblock") == null ? null : cardInfo.get("Pinblock").toString();

            track2 = cardInfo.get("Encrytrack2") == null ? "" : cardInfo.get("Encrytrack2").toString();
            track3 = cardInfo.get("Encrytrack3") == null ? "" : cardInfo.get("Encrytrack3").toString();
            // Track 3 is appended to track 2 and stored only in the track2 field; the CardInfo's
            // track3 field stays unset for this type.
            track2 = track2 + track3;

            bluetoothDeviceCardInfo.setCardNumber(cardNumber);
            bluetoothDeviceCardInfo.setTrack2(track2);
            bluetoothDeviceCardInfo.setPin(pin);
        } else if("1".equals(cardType) || "2".equals(cardType)) { //cardType==1 IC卡， cardType==2 非接触式IC卡
            if("1".equals(cardType))
                bluetoothDeviceCardInfo.setCardType(0);
            else
                bluetoothDeviceCardInfo.setCardType(2);

            // Unlike the magnetic branch, PAN and Encrytrack2 are read here without a null check,
            // so IC reads are expected to carry both keys.
            cardNumber = cardInfo.get("PAN").toString();
            track2 = cardInfo.get("Encrytrack2").toString();
            ic55Data = cardInfo.get("Track55") == null ? null : cardInfo.get("Track55").toString();
            expiry = cardInfo.get("PanSeqNo") == null ? null : cardInfo.get("PanSeqNo").toString();
            pin = cardInfo.get("Pinblock") == null ? null : cardInfo.get("Pinblock").toString();
            bluetoothDeviceCardInfo.setCardNumber(cardNumber);
            bluetoothDeviceCardInfo.setTrack2(track2);
            // For IC cards the Track55 data goes into the track3 slot and PanSeqNo into the expiry
            // slot, and downstream code reads them from there.
            bluetoothDeviceCardInfo.setTrack3(ic55Data);
            bluetoothDeviceCardInfo.setExpiry(expiry);
            bluetoothDeviceCardInfo.setPin(pin);
        }

        // Tag59 is added to the extras under the key "tag59" only when present and non-empty;
        // otherwise the extras are left as CardInfo's default.
        if (cardInfo != null && cardInfo.get("Tag59") != null && !TextUtils.isEmpty(cardInfo.get("Tag59").toString())) {
            Map<String, String> tag59Map = new HashMap<>();
            tag59Map.put("tag59", cardInfo.get("Tag59").toString());
            bluetoothDeviceCardInfo.setExtras(tag59Map);
        }

        // The card number is sent before onCardRead, and may be null when the card type matched
        // neither branch.
        if (cardNumberCallback != null) {
            cardNumberCallback.onCardNumber(cardNumber);
        }

        if (callback != null) {
            callback.onCardRead(bluetoothDeviceCardInfo);
        }
    }

    @Override
    public void onGetEncPinComplete(String pinBlock) {
        Log.d("JhlPosListener", "onGetEncPINComplete");
        if (callback != null) {
            callback.onPinBlock(pinBlock);
        }
    }

    /**
     * Receives the raw card number from each accepted card read, apart from the full CardInfo
     * delivered to AdapterCallback.
     */
    public interface CardNumberCallback {
        void onCardNumber(String value);
    }
}
