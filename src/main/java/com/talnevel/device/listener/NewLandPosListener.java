/*
 * Implements the Newland PosManagerDelegate and forwards the events the adapter uses to
 * AdapterCallback. These are connect and disconnect, the KSN as device info, working-key success,
 * MAC results, card reads, cancellation and errors. The other events, such as master key, AID/RID,
 * firmware and battery, are only logged or ignored. A card read maps the entity's card type and
 * fields onto CardInfo in the same slots the other reader listeners use.
 */
package com.talnevel.device.listener;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.newland.depend.PosManagerDelegate;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.CardInfo;

public class NewLandPosListener implements PosManagerDelegate {

    private final String TAG = "NewLandListener";
    private AdapterCallback callback;
    /**
     * Holds the last non-empty IC 59 data from a card read; a read with empty 59 data leaves the
     * previous value in place.
     */
    private String track59Data = null;

    public NewLandPosListener(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        if (callback == null)
            return;
        callback.onPowerChanged(true);
    }

    @Override
    public void onDeviceDisConnected() {
        Log.d(TAG, "onDeviceDisConnected");
        if (callback == null)
            return;
        // Disconnection is reported as error 100 with a message, not through onDisconnected.
        callback.onError(100, "设备已断开");
    }

    @Override
    public void onGetDeviceInfo(DeviceInfoEntity deviceInfoEntity) {
        Log.d(TAG, "[onGetDeviceInfo]");
        if (callback == null)
            return;
        // The device's KSN is used as the identifier passed to onDeviceInfo, where other readers
        // pass a serial number.
        String ksn = deviceInfoEntity.getKsn();
        Log.d(TAG, "[onGetDeviceInfo]: ksn received");
        callback.onDeviceInfo(ksn);
    }

    @Override
    public void onGetTransportSessionKey(String s) {
        Log.d(TAG, "onGetTransportSessionKey");
    }

    @Override
    public void onUpdateMasterKeySuccess() {
        Log.d(TAG, "onUpdateMasterKeySuccess: ");
    }

    @Override
    public void onUpdateWorkingKeySuccess() {
        Log.d(TAG, "onUpdateWorkingKeySuccess: ");
        // Only success is reported here; this delegate has no failure event, so readiness is never
        // set to false from this class.
        callback.onReadyChanged(true);
    }

    @Override
    public void onAddAidSuccess() {
        Log.d(TAG, "onAddAidSuccess: ");
    }

    @Override
    public void onAddRidSuccess() {
        Log.d(TAG, "onAddRidSuccess: ");
    }

    @Override
    public void onScannerResult(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onGetCardNumber(String s) {
        Log.d(TAG, "onGetCardNumber: ");
    }

    @Override
    public void onGetDeviceBattery(boolean b) {
        Log.d(TAG, "onGetDeviceBattery: ");
    }

    @Override
    public void onUpdateFirmwareProcess(float v) {

    }

    @Override
    public void onUpdateFirmwareSuccess() {

    }

    @Override
    public void onGetReadCardInfo(CardInfoEntity cardInfoEntity) {
        Log.d(TAG, "onGetReadCardInfo: ");
        if (!TextUtils.isEmpty(cardInfoEntity.getIc59Data())) {
            track59Data = cardInfoEntity.getIc59Data();
        }

        int cardType = cardInfoEntity.getCardType();
        String cardNumber = cardInfoEntity.getCardno();
        String icCardData = cardInfoEntity.getIc55Data();
        String expiry = cardInfoEntity.getSerialNum();
        String pin = cardInfoEntity.getEncryptPin();
        CardInfo cardInfo = new CardInfo();
        // Reader type 0 becomes CardInfo type 1, 1 becomes 0, and 2 stays 2. Any other value
        // leaves CardInfo's type unset.
        switch (cardType) {
            case 0:
                cardInfo.setCardType(1);
                break;
            case 1:
                cardInfo.setCardType(0);
                break;
            case 2:
                cardInfo.setCardType(2);
                break;
        }

        String track2 = cardInfoEntity.getTrack2();
        // Only type 0 is treated as magnetic. Every other type, unmapped ones included, takes the
        // IC path, which fills the track3 slot with IC 55 data and the expiry slot with the serial
        // number.
        if (cardType == 0) {
            String track3 = cardInfoEntity.getTrack3();
            // Track 3 is appended only when non-empty; for example, "AB" plus an empty track 3
            // stays "AB".
            if (!TextUtils.isEmpty(track3)) {
                track2 = track2 + track3;
            }

            cardInfo.setCardNumber(cardNumber);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
        } else {
            cardInfo.setCardNumber(cardNumber);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
            cardInfo.setTrack3(icCardData);
            cardInfo.setExpiry(expiry);
        }
        callback.onCardRead(cardInfo);

    }

    @Override
    public void onGetReadInputInfo(String s) {
        Log.d(TAG, "onGetReadInputInfo: ");
    }

    @Override
    public void onGetICCardWriteback(boolean b) {
        Log.d(TAG, "onGetICCardWriteback: ");
    }

    @Override
    public void onCancelReadCard() {
        Log.d(TAG, "cancelReadCard");
        if (callback != null) {
            // Cancelling the read is reported to the adapter as error 100, ending the card flow
            // the same way as a reader error.
            callback.onError(100, "取消读卡");
        }
    }

    @Override
    public void onGetCalcMacResult(String mac) {
        Log.d(TAG, "onGetCalcMacResult: ");
        if (callback != null) {
            callback.onWorkingKeyResult(mac);
        }
    }

    @Override
    public void onGenerateQRCodeSuccess() {
        Log.d(TAG, "onGenerateQRCodeSuccess: ");

    }

    @Override
    public void onSetTransactionInfoSuccess() {
        Log.d(TAG, "onSetTransactionInfoSuccess: ");
    }

    @Override
    public void onGetTransactionInfoSuccess(String s) {
        Log.d(TAG, "onGetTransactionInfoSuccess: ");
    }

    @Override
    public void onReceiveErrorCode(int errorCode, String message) {
        Log.d(TAG, "onReceiveErrorCode: " + message + " " + errorCode);
        if (callback != null) {
            callback.onError(100, message);
        }
    }

    @Override
    public void onDisplayTextOnScreenSuccess() {
        Log.d(TAG, "onDisplayTextOnScreenSuccess: ");
    }

    @Override
    public void onDetachedIC(ModuleType moduleType) {
        Log.d(TAG, "onDetachedIC: ");
    }


}
