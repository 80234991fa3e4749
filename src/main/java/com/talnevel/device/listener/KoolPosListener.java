/*
 * Turns CardReaderCallback events from the reader SDK into AdapterCallback calls for scanning,
 * connecting, key results and card reads. Found devices arrive one at a time. In keep-alive mode
 * (PosManager) each one is forwarded. Otherwise only a device whose name equals the terminal
 * number from setTerminalNo is reported as a search hit. Card data with types 0 to 2 becomes a
 * CardInfo, type 3 is rejected, and anything else is reported as a failed swipe.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.pos.reader.callback.CardReaderCallback;
import com.pos.reader.model.CardData;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;

public class KoolPosListener implements CardReaderCallback {

    private AdapterCallback callback;
    private String terminalNo;

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public KoolPosListener(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDeviceFound(com.pos.reader.model.BluetoothDeviceInfo foundDevice) {
        Log.d("KoolPosListener", "onDeviceFound:" + foundDevice.getMac() + "," + foundDevice.getName());
        // Keep-alive mode forwards every device as it is found. Deduplication is left to the
        // receiver, since this class keeps no list.
        if (com.talnevel.core.PosManager.getInstance().isKeepAlive()) {
            BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(foundDevice.getName(), foundDevice.getMac());
            if (callback != null)
                callback.onDeviceFound(deviceInfo);
        } else {
            // Each found device repeats this check, so without a terminal number every discovery
            // produces another error 100.
            if(TextUtils.isEmpty(terminalNo)) {
                Log.d("KoolPosListener", "未获取到用户终端号，无法连接终端");
                callback.onError(100, "连接终端失败，请重试");
                return;
            }

            String deviceName = foundDevice.getName();
            // A device reported without a name does not match.
            if(terminalNo.equals(deviceName)) {
                // There is no break here: each device whose name matches during the scan produces
                // its own onSearchResult(true).
                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(foundDevice.getName(), foundDevice.getMac());
                if (callback != null)
                    callback.onSearchResult(true, deviceInfo);
            }
        }
    }

    @Override
    public void onScanStart() {
        Log.d("KoolPosListener", "onStartScanningDevice: ");
        if (callback != null)
            callback.onConnecting();
    }

    @Override
    public void onNoDeviceFound() {
        Log.d("KoolPosListener", "onNotFoundDevice: ");
        // "No device found" becomes a failed search result only while AdapterState.scanning is
        // set, so a report that arrives after scanning has stopped is dropped.
        if (callback != null && AdapterState.scanning)
            callback.onSearchResult(false, null);
    }

    @Override
    public void onConnected(boolean connected) {
        Log.d("KoolPosListener", "onConnectedDevice: " + connected);
        if (callback != null)
            callback.onPowerChanged(connected);
    }

    @Override
    public void onDeviceInfo(String info) {
        Log.d("KoolPosListener", "getDeviceId: " + info);
        if (callback != null)
            callback.onDeviceInfo(info);
    }

    @Override
    public void onWorkingKeyUpdated(boolean ok) {
        Log.d("KoolPosListener", "updateWorkingKeyResult: " + ok);
        if (callback != null)
            callback.onReadyChanged(ok);
    }

    @Override
    public void onCardSessionStart() {
        Log.d("KoolPosListener", "onWaitingCard: ");

        // The start of a card session is passed on through onDisconnected, the same event the
        // other reader listeners use for waiting for a card.
        if (callback != null)
            callback.onDisconnected();
    }

    @Override
    public void onCardData(CardData cardData) {
        Log.d("KoolPosListener", "onSwipeCardData: ");
        // Only types 0 to 3 go on. For example, -1 or 4 end with error 101 and no CardInfo.
        if (cardData == null || cardData.cardType < 0 || cardData.cardType > 3) {
            if (callback != null)
                callback.onError(101, "刷卡失败");
            return;
        }

        CardInfo cardInfo = new CardInfo();
        if (cardData.cardType == 0) {
            cardInfo.setCardType(1);
            String track2 = cardData.track2;
            String track3 = cardData.track3;
            String cardNumber = cardData.cardNum;
            String pin = cardData.pinBlock;
            // Magnetic type 0 maps to CardInfo type 1, and track 3 is appended to track 2 only
            // when it is non-empty.
            if(!TextUtils.isEmpty(track3)) {
                track2 = track2 + track3;
            } else {
                track2 = track2 + "";
            }

            cardInfo.setCardNumber(cardNumber);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
        } else if(cardData.cardType == 1 || cardData.cardType == 2) {
            // Type 1 maps to CardInfo type 0 and type 2 stays 2. Field 55 data is stored as track3
            // and the card serial as expiry, the same slots the other listeners fill.
            cardInfo.setCardType(cardData.cardType == 1 ? 0 : 2);
            String cardNumber = cardData.cardNum;
            String track2 = cardData.track2;
            String track3 = cardData.field55Data;
            String expiry = cardData.serials;
            String pin = cardData.pinBlock;

            cardInfo.setCardNumber(cardNumber);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
            cardInfo.setTrack3(track3);
            cardInfo.setExpiry(expiry);
        } else if(cardData.cardType == 3) {
            // Type 3 is rejected with error 102 rather than read as a magnetic swipe.
            callback.onError(102, "不允许降级交易,IC卡请插卡/NFC交易");
            return;
        }

        callback.onCardRead(cardInfo);
    }

    @Override
    public void onMacResult(String mac) {
        Log.d("KoolPosListener", "onReturnCalMac: ");
        if (callback != null)
            callback.onWorkingKeyResult(mac);
    }

    @Override
    public void onTag59Data(String tag59) {
        Log.d("KoolPosListener", "onReturnTag59: ");
        if (callback != null)
            callback.onEncryptionData(tag59);
    }

    @Override
    public void onError(int code, String message) {
        Log.d("KoolPosListener", "onError: " + message);
        if (callback != null)
            callback.onError(100, message);
    }
}
