/*
 * Translates the card reader's swiper-controller callbacks into AdapterCallback events for the POS
 * layer. Discovery has two modes, picked by PosManager.isKeepAlive(): either every distinct device
 * name is reported as a list, or only the device whose Bluetooth name equals terminalNo is
 * reported through onSearchResult. A match sets deviceFound, so onDeviceScanStopped does not also
 * report a failed search. A card read takes two steps: onReturnCardInfo builds and stores a
 * CardInfo and asks PosManager for the PIN, then onEncryptPin adds the PIN block to that stored
 * card and delivers it through onCardRead. Reader error codes are mapped to message strings before
 * they are forwarded.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.melvelia.youen.DQBleDevice;
import com.melvelia.youen.DQSwiperControllerListener;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DaTrendListener implements DQSwiperControllerListener {
    private final String TAG = "DaTrendListener";
    /**
     * Card built by onReturnCardInfo and held until onEncryptPin adds the PIN block; each read
     * replaces it, and nothing here clears it.
     */
    private CardInfo cardInfo;
    private AdapterCallback callback;
    /**
     * Only ever set to true in this class, on a name match; while true it keeps
     * onDeviceScanStopped from reporting a failed search.
     */
    private boolean deviceFound = false;
    /**
     * Bluetooth name of the terminal to connect to outside keep-alive mode; setTerminalNo must be
     * called before a scan in that mode, or onDeviceListRefresh reports an error instead of a
     * result.
     */
    private String terminalNo;


    public DaTrendListener(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    @Override
    public void onDeviceScanning() {
        Log.d(TAG, "onDeviceScanning: ");
        if (callback != null) {
            callback.onConnecting();
        }
    }

    @Override
    public void onDeviceScanStopped() {
        Log.d(TAG, "onDeviceScanStopped ");
        if (callback != null) {
            // A failed search is reported only when no matching device was seen and
            // AdapterState.scanning is still true, so a stop after a match, or outside a scan,
            // stays silent.
            if (!deviceFound) {
                if (AdapterState.scanning) {
                    callback.onSearchResult(false, null);
                }
            }

        }
    }

    @Override
    public void onDeviceListRefresh(List<DQBleDevice> list) {
        Log.d(TAG, "onDeviceListRefresh: " + list.toString());
        // An empty refresh returns before either mode runs, so it neither reports an empty list
        // nor raises the missing-terminal error.
        if (list.size() == 0) {
            return;
        }

        // Keep-alive mode reports every device, deduplicated by Bluetooth name in scan order: for
        // names A, B, A only the first A (with its address) and B are kept, giving two entries.
        if (PosManager.getInstance().isKeepAlive()){
            List<BluetoothDeviceInfo> bluetoothDeviceInfos = new ArrayList<>();
            Set<String> nameSet = new HashSet<>();
            for (DQBleDevice device : list) {
                if (!nameSet.contains(device.getBluetoothDevice().getName())) {
                    nameSet.add(device.getBluetoothDevice().getName());
                    bluetoothDeviceInfos.add(new BluetoothDeviceInfo(device.getBluetoothDevice().getName(), device.getBluetoothDevice().getAddress()));
                }
            }
            if (callback != null) {
                callback.onDevicesFound(bluetoothDeviceInfos);
            }
        } else {
            // 如果终端号不为空，则准备连接指定的终端
            if (TextUtils.isEmpty(terminalNo)) {
                // With no terminal number nothing can be matched, so the refresh ends with an
                // error instead of a search result.
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                callback.onError(100, "连接终端失败，请重试");
                return;
            }
            // Each device whose name exactly equals terminalNo is reported, so two such devices in
            // one refresh give two onSearchResult(true, …) calls; unmatched devices are ignored
            // and the failure case is left to onDeviceScanStopped.
            for (DQBleDevice device : list) {
                if (terminalNo.equals(device.getBluetoothDevice().getName())) {
                    if (callback != null) {
                        deviceFound = true;
                        BluetoothDeviceInfo tmpDevice = new BluetoothDeviceInfo(device.getBluetoothDevice().getName(), device.getBluetoothDevice().getAddress());
                        callback.onSearchResult(true, tmpDevice);
                    }
                }
            }

        }
    }

    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        if (callback != null) {
            callback.onPowerChanged(true);
        }

    }

    @Override
    public void onDeviceConnectedFailed() {
        Log.d(TAG, "onDeviceConnectedFailed:");
        if (callback != null) {
            callback.onPowerChanged(false);
        }
    }

    @Override
    public void onDeviceDisconnected() {
        Log.d(TAG, "onDeviceDisConnected");
    }

    @Override
    public void onDetectedCard() {
        Log.d(TAG, "onDetectedCard: ");
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
        Log.d(TAG, "onReturnDeviceInfo" + deviceInfo.toString());
        if (callback != null) {
            if (deviceInfo.size() > 0) {
                // Only the TERMINALSN entry is forwarded; a non-empty map without that key passes
                // null, and an empty map produces no callback at all.
                String deviceNumber = deviceInfo.get("TERMINALSN");
                callback.onDeviceInfo(deviceNumber);
            }
        }

    }

    @Override
    public void onWaitingForCardSwipe() {
        Log.d(TAG, "onWaitingForCardSwipe:");
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        Log.d(TAG, "onReturnCardInfo:" + cardInfo.keySet());
        // CARDTYPE selects how the map is read: "0" and "1" as chip data with entry types 0 and 2,
        // "2" as magnetic stripe with entry type 1.
        if (cardInfo.size() > 0) {
            int cardType;
            String cardTypeStr = cardInfo.get("CARDTYPE");
            String cardIC, cardHolder, cardNo, cardTrack;
            if (TextUtils.isEmpty(cardTypeStr)) {
                callback.onError(101, "刷卡失败");
                return;
            }
            if (cardTypeStr.equals("0") || cardTypeStr.equals("1")) {
                // IC 卡
                if (cardTypeStr.equals("0")) {
                    cardType = 0;
                } else {
                    cardType = 2;
                }
                cardTrack = cardInfo.get("TRACK2");
                cardNo = cardInfo.get("CARDNUMBER");
                cardIC = cardInfo.get("ICDATA");
                cardHolder = cardInfo.get("CRDSQN");
                // Chip reads keep track 2, card number, IC data and the CRDSQN value as separate
                // fields; the PIN is added only later, in onEncryptPin.
                this.cardInfo = new CardInfo(cardType, cardNo, null, cardTrack, cardIC, cardHolder);
            } else if (cardTypeStr.equals("2")) {
                // 磁条卡
                cardType = 1;
                cardTrack = cardInfo.get("TRACK2");
                String cardTrack2 = cardInfo.get("TRACK3");
                // A missing track 3 becomes empty so the concatenation below does not append the
                // text "null"; track 2 "AB" with no track 3 gives "AB".
                if (cardTrack2 == null) cardTrack2 = "";
                cardNo = cardInfo.get("CARDNUMBER");
                this.cardInfo = new CardInfo(cardType, cardNo, null, cardTrack + cardTrack2);
            }
            // The stored card is not passed to the callback here; it is delivered only from
            // onEncryptPin, once a PIN block is attached.
            PosManager.getInstance().getBlockedPin();
        } else if (callback != null) {
            callback.onError(101, "刷卡失败");
        }

    }

    @Override
    public void onTimeout() {
        Log.d(TAG, "onTimeout:");
        if (callback != null) {
            callback.onError(100, "交易超时");
        }
    }
    @Override
    public void onError(int errorCode) {
        Log.d(TAG, "onError: " + errorCode);
        if (callback == null) return;

        // Each listed reader code gets a fixed message, and any other code gets the generic
        // unknown-error text; the original code is passed through unchanged, e.g. 2000 is
        // forwarded as 2000 with the cancel message.
        String errorInfo = "";
        if (errorCode == 1006) {
            errorInfo = "请插入IC卡";
        } else if (errorCode == 102) {
            errorInfo = "设置传输密钥失败";
        } else if (errorCode == 104) {
            errorInfo = "设置主密钥失败";
        } else if (errorCode == 105) {
            errorInfo = "PBOC交易终止";
        } else if (errorCode == 107) {
            errorInfo = "PBOC交易拒绝";
        } else if (errorCode == 106) {
            errorInfo = "PBOC第二次GAC请求成功,但是卡拒绝";
        } else if (errorCode == 2000) {
            errorInfo = "交易取消";
        } else if (errorCode == 2004) {
            errorInfo = "密码输入为空";
        } else if (errorCode == 1008) {
            errorInfo = "读卡失败";
        } else {
            errorInfo = "未知错误：";
        }
        callback.onError(errorCode, errorInfo);
    }

    @Override
    public void onNeedInsertICCard() {
        Log.d(TAG, "onNeedInsertICCard:");
        if (callback != null) {
            callback.onError(100, "请插入IC卡");
        }
    }

    @Override
    public void onEncryptPin(String pinBlock) {
        Log.d(TAG, "onEncryptPin");

        // A PIN block that arrives when no card is stored is dropped, with no callback.
        if (cardInfo != null) {
            cardInfo.setPin(pinBlock);
            if (callback != null) {
                callback.onCardRead(cardInfo);
            }
        }
    }

    @Override
    public void onPinMac(String pinMac) {
        Log.d(TAG, "onPinMac: " + pinMac);
        if (callback != null) {
            callback.onWorkingKeyResult(pinMac);
        }
    }

    @Override
    public void onPressCancelKey() {
        Log.e(TAG, "onPressCancelKey:");
        if (callback != null) {
            callback.onError(100, "交易取消");
        }
    }

    @Override
    public void onOTAProgress(double v) {
        Log.d(TAG, "onOTAProgress:");
    }

    @Override
    public void onUpdateWorkingKey(boolean isSuccess) {
        Log.e(TAG, "onUpdateWorkingKey: isSuccess = " + isSuccess);
        // The working-key update result is reported as the adapter's ready state, true or false.
        if (callback != null) {
            callback.onReadyChanged(isSuccess);
        }
    }

    @Override
    public void onSetBleName(boolean b) {
        Log.d(TAG, "onSetBleName: " + b);
    }

    @Override
    public void onSetSN(boolean b) {
        Log.d(TAG, "onSetSN: " + b);
    }

    @Override
    public void onEncryptionData(String s, String s1, String s2, String s3, String s4) {
        // Of the five values only the fourth, s3, is logged and forwarded; the others are ignored.
        Log.d(TAG, "onEncryptionData: result = " + s3);
        if (callback != null) {
            callback.onEncryptionData(s3);
        }
    }

    @Override
    public void onSetPinpadID(boolean b) {
        Log.d(TAG, "onSetPinpadID: " + b);
    }

    @Override
    public void onBatteryElectricity(String s) {
        Log.d(TAG, "onBatteryElectricity: " + s);
    }

    @Override
    public void onDevQrcode(boolean b) {
        Log.d(TAG, "onDevQrcode: " + b);
    }

    @Override
    public void onBackMposHome(boolean b) {
        Log.d(TAG, "onBackMposHome: " + b);
    }

    @Override
    public void onUpdateTMK(boolean b) {
        Log.e(TAG, "onUpdateTMK: " + b);
    }

    @Override
    public void onUpdateAID(boolean b) {
        Log.e(TAG, "onUpdateAID: " + b);
    }

    @Override
    public void onUpdateRID(boolean b) {
        Log.e(TAG, "onUpdateRID: " + b);
    }

    @Override
    public void onPBOCSecondResult(String s) {
        Log.e(TAG, "onPBOCSecondResult: " + s);
    }
}
