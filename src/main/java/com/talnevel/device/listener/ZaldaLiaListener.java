/*
 * Turns the swiper controller's events into AdapterCallback calls. Discovery follows the
 * list-based flow: keep-alive mode reports every distinct device name, otherwise only the device
 * named terminalNo is reported, and that match sets deviceFound so onDeviceScanStopped stays
 * silent. onReturnCardInfo parses the card map into the cardInfo field and then either delivers it
 * at once or leaves it for onReturnPinBlock. Library error constants are translated into message
 * strings, which are forwarded with code 100.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.inter.CDCSwiperController;
import com.zaldalia.p27.un.lib.inter.DCSwiperControllerListener;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapts the reader's events to AdapterCallback. model decides whether a PIN is requested after
 * a card read (P84) or the card is reported at once.
 */
public class ZaldaLiaListener implements DCSwiperControllerListener {

    private static String TAG = "ZaldaLiaListener";

    /**
     * Fixed at construction; onReturnCardInfo and onReturnPinBlock both compare it with
     * DeviceModel.P84, and must agree so that a PIN block is accepted only when a card was held
     * back for it.
     */
    private DeviceModel model;
    private AdapterCallback callback;
    /**
     * Last card parsed by onReturnCardInfo; for P84 it waits here until onReturnPinBlock attaches
     * the PIN block.
     */
    private CardInfo cardInfo;
    private String terminalNo;
    /**
     * Only ever set to true in this class; while true it keeps onDeviceScanStopped from reporting
     * a failed search.
     */
    private boolean deviceFound = false;

    public ZaldaLiaListener(AdapterCallback adapterCallback, DeviceModel model) {
        this.callback = adapterCallback;
        this.model = model;
    }

    // 设置终端号
    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        callback.onPowerChanged(true);
    }

    @Override
    public void onDeviceConnectedFailed() {
        Log.d(TAG, "onDeviceConnectedFailed");
        callback.onPowerChanged(false);
    }

    @Override
    public void onDeviceDisconnected() {
        Log.d(TAG, "onDeviceDisconnected");
        // A dropped connection is reported as an error with code 104, not as a power change.
        callback.onError(104, "蓝牙连接断开");
    }


    @Override
    public void onDeviceListRefresh(List<DcBleDevice> list) {
        Log.d(TAG, "onDeviceListRefresh");
        // Unlike the reader listener with an empty-list check, an empty list here is still
        // reported in keep-alive mode, as an empty device list.
        if (PosManager.getInstance().isKeepAlive()){
            List<BluetoothDeviceInfo> bluetoothDeviceInfos = new ArrayList<>();
            Set<String> nameSet = new HashSet<>();
            // Names are deduplicated in scan order and the first address wins: devices X@a, X@b,
            // Y@c give X@a and Y@c.
            for (DcBleDevice device : list) {
                if (!nameSet.contains(device.getDeviceName())) {
                    nameSet.add(device.getDeviceName());
                    bluetoothDeviceInfos.add(new BluetoothDeviceInfo(device.getDeviceName(), device.getAddress()));
                }
            }
            if (callback != null) {
                callback.onDevicesFound(bluetoothDeviceInfos);
            }
        } else {
            // 如果终端号不为空，则准备连接指定的终端
            if (TextUtils.isEmpty(terminalNo)) {
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                callback.onError(100, "连接终端失败，请重试");
                return;
            }
            // Each device whose name exactly equals terminalNo is reported as found; the failure
            // case is left to onDeviceScanStopped.
            for (DcBleDevice device : list) {
                if (terminalNo.equals(device.getDeviceName())) {
                    if (callback != null) {
                        deviceFound = true;
                        BluetoothDeviceInfo tmpDevice = new BluetoothDeviceInfo(device.getDeviceName(), device.getAddress());
                        callback.onSearchResult(true, tmpDevice);
                    }
                }
            }
        }
    }


    @Override
    public void onDeviceScanStopped() {
        Log.d(TAG,"onDeviceScanStopped");
        if (callback != null){
            if (!deviceFound) {
                // Failure is reported only while AdapterState.scanning is true and no device has
                // matched.
                if (AdapterState.scanning) {
                    callback.onSearchResult(false, null);
                }
            }
        }
    }

    @Override
    public void onDeviceScanning() {
        Log.d(TAG, "onDeviceScanning");
    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        Log.d(TAG, "onReturnCardInfo");
        // A null or empty map ends the read with code 101 and leaves any previously stored card in
        // place.
        if (cardInfo == null || cardInfo.size() <= 0) {
            if (callback != null) {
                callback.onError(101, "刷卡失败");
            }
            return;
        }
        if (cardInfo != null && cardInfo.size() > 0) {
            // Only the key names are collected for the log, one per line; values are not logged.
            Iterator iterator = cardInfo.entrySet().iterator();
            StringBuilder strb = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry e = (Map.Entry) iterator.next();
                strb.append(e.getKey() + "\n");
            }
            Log.d(TAG, "[onReadCard] start================");
            Log.d(TAG, "[onReadCard] = " + strb.toString());
            Log.d(TAG, "[onReadCard] end================");
            // ICCARDFLAG 1 磁条卡 ， 2 IC卡 ， 3.  NFC卡
            String cardType = cardInfo.get("ICCARDFLAG");
            String cardTrack, cardNo, cardHolder, cardIC;
            if (TextUtils.isEmpty(cardType)) {
                callback.onError(101, "刷卡失败");
                return;
            }
            if (cardType.equals("1")) {
                // 磁条卡
                cardTrack = cardInfo.get("TRACK2");
                String track3 = cardInfo.get("TRACK3");
                // A missing track 3 becomes empty so the concatenation does not append "null";
                // track 2 "AB" alone gives "AB".
                if (track3 == null) {
                    track3 = "";
                }
                cardNo = cardInfo.get("CARDNUMBER");
                this.cardInfo = new CardInfo(1, cardNo, null, cardTrack + track3);
            } else if (cardType.equals("2") || cardType.equals("3")) {
                // IC 卡
                int entryMode = 0;
                if (cardType.equals("2")) {
                    entryMode = 0;
                } else if (cardType.equals("3")) {
                    entryMode = 2;
                }
                cardTrack = cardInfo.get("TRACK2");
                cardNo = cardInfo.get("CARDNUMBER");
                cardIC = cardInfo.get("ICDATA");
                cardHolder = cardInfo.get("CRDSQN");
                this.cardInfo = new CardInfo(entryMode, cardNo, null, cardTrack, cardIC, cardHolder);
            }
            // For P84 delivery waits for onReturnPinBlock; every other model reports the card now,
            // with no PIN block set.
            if (model == DeviceModel.P84) {
                // 获取加密后的密码
                PosManager.getInstance().getBlockedPin();
            } else {
                if (callback != null) {
                    callback.onCardRead(this.cardInfo);
                }
            }
        }
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
        Log.d(TAG, "onReturnDeviceInfo");
        String sn;
        // A missing KSN is sent as an empty string, so the callback never receives null here.
        if (deviceInfo.get("KSN") == null) {
            sn = "";
        } else {
            sn = deviceInfo.get("KSN");
        }
        if (callback != null) {
            callback.onDeviceInfo(sn);
        }
    }

    @Override
    public void onReturnMoney(String s) {

    }

    @Override
    public void onReturnPinBlock(String pinBlock) {
        Log.d(TAG, "onReturnPinBlock");
        // PIN blocks are ignored for models other than P84 and when no card has been parsed; in
        // both cases onCardRead is not called.
        if (cardInfo != null && model == DeviceModel.P84) {
            cardInfo.setPin(pinBlock);
            if (callback != null) {
                callback.onCardRead(cardInfo);
            }
        }
    }

    @Override
    public void onPressCancleKey() {
        Log.d(TAG, "onPressCancleKey:");
        // 用户取消交易
        if (callback != null) {
            callback.onError(100, "用户取消交易");
        }
    }

    @Override
    public void onWaitingForCardSwipe() {
        Log.d(TAG, "onWaitingForCardSwipe: ");
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onWaitingForDevice() {
        Log.d(TAG, "onWaitingForDevice");
    }

    @Override
    public void onDetectedCard() {
        Log.d(TAG, "onDetectedCard: ");
    }

    @Override
    public void onNeedInsertICCard() {
        Log.d(TAG, "onNeedInsertICCard: ");
        if (callback != null) {
            // Insert-card and timeout events are both sent with code 102, unlike most other errors
            // here, which use 100.
            callback.onError(102, "请插入IC卡");
        }
    }

    @Override
    public void onTimeout() {
        Log.e(TAG, "onTimeout");
        if (callback != null) {
            callback.onError(102, "操作超时或设备异常");
        }
    }

    @Override
    public void onError(int errorCode) {
        Log.d(TAG, "onError:" + errorCode);
        String errorStr;
        if (callback == null) return;
        // The four read failures (card number and tracks 1–3) share one message; every known
        // constant is forwarded with code 100.
        if (errorCode == CDCSwiperController.DCSWIPER_ERROR_READ_CARDNUMBER ||
                errorCode == CDCSwiperController.DCSWIPER_ERROR_READ_TRACK1 ||
                errorCode == CDCSwiperController.DCSWIPER_ERROR_READ_TRACK2 ||
                errorCode == CDCSwiperController.DCSWIPER_ERROR_READ_TRACK3) {
            errorStr = "刷卡失败";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_SWIPER_IC) {
            errorStr = "请刷IC卡";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_TRANSMITING) {
            errorStr = "设备正在通信中";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_OPERATE_CARD) {
            errorStr = "卡操作错误";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_TRANS_REFUSE) {
            errorStr = "交易拒绝";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW) {
            errorStr = "服务不允许";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_TRANS_EXCEPTION) {
            errorStr = "交易异常";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_NOT_CARD) {
            errorStr = "暂不支持该卡";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else if (errorCode == CDCSwiperController.DCSWIPER_ERROR_BLT_SERVICE_DONT_USE) {
            errorStr = "请确认手机蓝牙是否打开";
            callback.onError(100, errorStr);
            Log.e(TAG, "onError:" + errorStr);
        } else {
            // Unknown codes keep the raw value in brackets after the generic text, e.g. 9999 is
            // sent as the unknown-error message followed by "[9999]".
            errorStr = "未知错误";
            callback.onError(100, errorStr + "[" + errorCode + "]");
            Log.e(TAG, "onError:" + errorStr + errorCode);
        }
    }
}
