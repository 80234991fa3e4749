/*
 * Turns each adapter callback into a UenPosEvent posted on the default EventBus, so screens
 * subscribe to the bus instead of implementing AdapterCallback. The class keeps no state beyond
 * its log tag. Each callback builds a new event and posts it, except onEvent, which only logs.
 * Subscribers tell events apart by the integer code, and for code 1006 also by the payload type
 * and the string argument.
 */
package com.talnevel.welriren.data.callback;

import android.bluetooth.BluetoothDevice;

import com.h.a.Logger;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;
import com.talnevel.welriren.global.CommonError;
import com.talnevel.welriren.global.UenPosEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * In the five-argument posts below, the fourth argument is 4 when the second argument carries the
 * payload, 2 when the third does, and 6 when neither does.
 */
public final class PosCommunicationListener implements AdapterCallback {
    private final String tag = "PosCommunicationListener";

    @Override
    public void onPinBlock(String pin) {
        // Only whether a PIN arrived is logged, as *** or null. The PIN itself reaches subscribers
        // unchanged in the event's string slot.
        Logger.d(this.tag, "[onReturnBlockedPin] pin = " + (pin != null ? "***" : null));
        EventBus.getDefault().post(new UenPosEvent(1001, pin, null, 4, null));
    }

    @Override
    public void onCardRead(CardInfo cardInfo) {
        Logger.d(this.tag, "[onSwipeCardData] " + (cardInfo != null ? "received" : null));
        EventBus.getDefault().post(new UenPosEvent(1002, null, cardInfo, 2, null));
    }

    @Override
    public void onEncryptionData(String tag59) {

        Logger.d(this.tag, "[onReturnTag59] tag59 = " + tag59);
        EventBus.getDefault().post(new UenPosEvent(1003, tag59, null, 4, null));
    }

    @Override
    public void onConnected() {
        Logger.d(this.tag, "==== [onNotFoundDevice] ====");
        // onSearchResult posts the same 1004 event on failure, so a subscriber cannot tell these
        // two sources apart from the event alone.
        EventBus.getDefault().post(new UenPosEvent(1004, null, null, 6, null));
    }

    @Override
    public void onConnecting() {
        Logger.d(this.tag, "==== [onStartScanningDevice] ====");
        EventBus.getDefault().post(new UenPosEvent(1005, null, null, 6, null));
    }

    @Override
    public void onDeviceFound(BluetoothDeviceInfo device) {
        Logger.d(this.tag, "[onReturnBlockedPin] device = " + (device != null ? device.getAddress() : null));
        // A null device is logged but not posted, so this path never sends 1006 with a null
        // device.
        if (device != null) {
            EventBus.getDefault().post(new UenPosEvent(1006, null, device, 2, null));
        }
    }

    @Override
    public void onDevicesFound(List<BluetoothDeviceInfo> devices) {
        Logger.d(this.tag, "[onFoundBtDevice] devices size = " + (devices != null ? devices.size() : null));
        if (devices != null) {
            // The list form of 1006 uses the three-argument constructor. Here "0" goes with a list
            // of BluetoothDeviceInfo, while onBluetoothDevicesFound sends "1" with platform
            // BluetoothDevice objects.
            EventBus.getDefault().post(new UenPosEvent(1006, "0", devices));
        }
    }

    @Override
    public void onDisconnected() {
        Logger.d(this.tag, "==== [onWaitingCard] ====");
        EventBus.getDefault().post(new UenPosEvent(1007, null, null, 6, null));
    }

    @Override
    public void onEvent(int code, String msg, Object extra) {
        // Posts nothing, so msg and extra are dropped and no subscriber sees these events.
        Logger.d(PosCommunicationListener.this.tag, "[onTransData] code = " + code);
    }

    @Override
    public void onScanStateChanged(boolean state) {
        Logger.d(this.tag, "==== [onDisconnectedDevice] ====");
        EventBus.getDefault().post(new UenPosEvent(1008, null, null, 6, null));
    }

    @Override
    public void onBluetoothDevicesFound(List<BluetoothDevice> devices) {
        Logger.d(this.tag, "[onFoundSystemBtDevice] devices = " + (devices != null ? devices.size() : null));
        if (devices != null) {
            EventBus.getDefault().post(new UenPosEvent(1006, "1", devices));
        }
    }

    @Override
    public void onSearchResult(boolean suc, BluetoothDeviceInfo device) {
        Logger.d(this.tag, "[onSearchResult] isSuc = " + suc);
        // On success the device is posted under 1009 even when it is null. On failure no device is
        // sent and 1004 is reused.
        if (suc) {
            EventBus.getDefault().post(new UenPosEvent(1009, null, device, 2, null));
        } else {
            EventBus.getDefault().post(new UenPosEvent(1004, null, null, 6, null));
        }
    }

    @Override
    public void onDeviceInfo(String deviceId) {
        Logger.d(this.tag, "[getDeviceId] deviceId = " + deviceId + " ");
        EventBus.getDefault().post(new UenPosEvent(1010, deviceId, null, 4, null));
    }

    @Override
    public void onWorkingKeyResult(String macData) {
        Logger.d(this.tag, "[onReturnCalMac] macData = " + macData);
        EventBus.getDefault().post(new UenPosEvent(1011, macData, null, 4, null));
    }

    @Override
    public void onReadyChanged(boolean result) {
        Logger.d(this.tag, "[updateWorkingKeyResult] result = " + result);
        // The boolean travels as the string "true" or "false", so subscribers must parse it rather
        // than cast it.
        EventBus.getDefault().post(new UenPosEvent(1012, String.valueOf(result), null, 4, null));
    }

    @Override
    public void onPowerChanged(boolean connected) {
        Logger.d(this.tag, "[onConnectedDevice] result = " + connected);
        EventBus.getDefault().post(new UenPosEvent(1014, String.valueOf(connected), null, 4, null));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Logger.d(this.tag, "[onPosCommonError] code = " + errorCode + " msg = " + errorMsg);
        EventBus.getDefault().post(new UenPosEvent(1015, null, new CommonError(errorCode, errorMsg), 2, null));
    }


}
