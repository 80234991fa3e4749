/*
 * Adapts CSwiperListener events from the reader into AdapterCallback calls and PosManager
 * messages. Timeouts, interruptions, unplugging, decode failures and reader errors all become
 * onError with code 100 and a message. Plugging the device in is reported as power on. A completed
 * read produces a CardInfo. Before that, the KSN and random number are sent to PosManager, along
 * with a 202 message when IC data is present.
 */
package com.talnevel.device.listener;

import android.util.Log;

import com.b.a.log.ByteUtils2;
import com.b.reader.CSwiperListener;
import com.b.reader.DecodeResult;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.CardInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SposPosListener implements CSwiperListener {

    private AdapterCallback callback;

    public SposPosListener(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDecodingStarted() {
        Log.d("SposListener", "onCardSwipeDetected: ");
    }

    @Override
    public void onDecodingFinished() {
        // The end of decoding is reported as error 100, so the adapter treats it as an interrupted
        // operation.
        callback.onError(100, "操作中断");
    }

    @Override
    public void onTimeout() {
        Log.e("SposListener", "onTimeout: ");
        callback.onError(100, "操作超时");
    }

    @Override
    public void onRecordingStopped() {
        Log.d("SposListener", "onDecodingStart: ");
    }

    @Override
    public void onWaitingForCardSwipe() {
        Log.d("SposListener", "onWaitingForCardSwipe: ");
        // Waiting for a swipe is passed on through onDisconnected, the same event the other
        // listeners use for this state.
        callback.onDisconnected();
    }

    @Override
    public void onWaitingForDevice() {
        Log.d("SposListener", "onWaitingForDevice: ");

    }

    @Override
    public void onDevicePlugged() {
        Log.d("SposListener", "onDevicePlugged: ");
        if (callback != null) {
            callback.onPowerChanged(true);
        }
    }

    @Override
    public void onDeviceUnplugged() {
        Log.d("SposListener", "onDeviceUnplugged: ");
        callback.onError(100, "未检测到刷卡设备");
    }

    @Override
    public void onError(int reason, String message) {
        Log.e("SposListener", "onError: " + reason + " " + message);
        callback.onError(100, message);
    }

    @Override
    public void onDecodeError(DecodeResult decodeResult) {
        Log.d("SposListener", "onDecodeError = " + decodeResult.toString());
        if (callback == null)
            return;
        // Every result except a swipe failure first sends message 201 to PosManager. CRC, unknown
        // and communication errors then also report their own error, while other values send only
        // the 201 message.
        if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
            PosManager.getInstance().sendDataByType(201, null);
        }
        if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
            callback.onError(100, "刷卡失败");
        }
        if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
            Log.d("SposListener", "onDecodeError = DecodeResult.DECODE_CRC_ERROR");
            callback.onError(100, "校验和错误");
        }
        if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
            callback.onError(100, "未知错误");
        }
        if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
            callback.onError(100, "通讯错误");
        }
    }

    @Override
    public void onRecordingStarted() {
        Log.d("SposListener", "onDetectICCard");
    }

    @Override
    public void onCardRead(String formatID, String ksn, String encTracks,
                           int track1Length, int track2Length, int track3Length,
                           String randomNumber, String maskedPAN, String PAN,
                           String expiryDate, String cardHolderName, String macData,
                           int cardType, byte[] carsnq, byte[] ic55Data) {

        // The log records only the format and the track lengths, keeping card data such as PAN and
        // tracks out of the log.
        StringBuffer result = new StringBuffer();
        result.append("formatID:" + formatID + "\n");
        result.append("track1Length :" + track1Length + "\n");
        result.append("track2Length:" + track2Length + "\n");
        result.append("track3Length:" + track3Length + "\n");
        result.append("cardType :" + cardType + "\n");

        Log.d("SposListener", result.toString());

        String icCardData = null;
        // This map is used only to log its key names.
        Map map = new LinkedHashMap();
        map.put("ksn", ksn);
        map.put("encTracks", encTracks);
        map.put("randomNumber", randomNumber);
        map.put("maskedPAN", maskedPAN); // 卡号
        Log.d("SposListener", "onDecodeCompleted map = " + map.keySet());
        String cardSeriNo = null;
        // The card serial bytes become a hex string. For IC reads that string goes into the expiry
        // slot.
        if (carsnq != null) {
            cardSeriNo = ByteUtils2.toHexString(carsnq, 0, carsnq.length);
        }
        if (ic55Data != null) {
            String s = ByteUtils2.toHexString(ic55Data, 0, ic55Data.length);
            Log.d("SposListener", "ic55Data icStr length = " + s.length());
            // The IC data is cut just before the first "4F08". If that marker is missing, the whole
            // hex string is kept.
            int markerIndex = s.indexOf("4F08");
            icCardData = markerIndex >= 0 ? s.substring(0, markerIndex) : s;
            // Message 202 goes to PosManager only for reads that carry IC 55 data.
            PosManager.getInstance().sendDataByType(202, null);
        }

        //发送随机数
        Map<String, String> ksnAndRandom = new HashMap<>();
        ksnAndRandom.put("ksn", ksn);
        ksnAndRandom.put("randomNumber", randomNumber);
        // The KSN and random number are sent to PosManager on every read, before the CardInfo
        // reaches the callback.
        PosManager.getInstance().sendData(ksnAndRandom);

        CardInfo cardInfo = new CardInfo();
        // Whether IC 55 data is present decides the type. With it, the CardInfo has type 0 and IC
        // fields. Without it, the type is 1 and only the card number and tracks are set. In both
        // cases the masked PAN is used as the card number.
        if (ic55Data != null) {
            cardInfo.setCardType(0);
            cardInfo.setCardNumber(maskedPAN);
            cardInfo.setTrack2(encTracks);
            cardInfo.setTrack3(icCardData);
            cardInfo.setExpiry(cardSeriNo);
        } else {
            cardInfo.setCardType(1);
            cardInfo.setCardNumber(maskedPAN);
            cardInfo.setTrack2(encTracks);
        }
        callback.onCardRead(cardInfo);
    }

    @Override
    public void onIcCommandResult(int i, byte[] bytes, byte[] bytes1) {

    }
}
