/*
 * Callbacks through which the card reader link reports its events: connection and Bluetooth power
 * changes, scan results, device info and parameters, progress and status codes, MAC and key
 * loading, card swipe or chip detection, the read card data and the encrypted PIN block. Errors
 * arrive as a numeric code with a message. No callback returns a value.
 */
package com.renritec.jhlblueconn;

import com.renritec.bluetooth.ibridge.ScannedBluetoothDevice;

import java.util.ArrayList;
import java.util.Map;

/**
 * Everything JhlDevice reports back about the link and the reader's answers.
 */
public interface JhlEventListener {
    void onBluetoothConnected();

    void onWaitingForCardSwipe();

    void onScanTimeout();

    void onBluetoothConnecting();

    void onBluetoothConnectFail();

    void onBluetoothDisconnected();

    void onBluetoothPowerOff();

    void onBluetoothPowerOn();

    void onScanResult(ArrayList<ScannedBluetoothDevice> devices);

    /** "SN" holds the reader's serial number. */
    void onDeviceInfo(Map<String, String> info);

    void onDeviceParam(Map<String, String> param);

    void onProgressCode(int code);

    void onStatusCode(int code);

    void onGetMacSuccess(String mac);

    void onError(int code, String msg);

    void onLoadWorkKeySuccess(Boolean ok);

    void onLoadMasterKeySuccess(Boolean ok);

    void onSwipeCardSuccess(String track);

    void onDetectIC();

    /**
     * Keys: CardType ("0" swipe, "1" chip, "2" contactless), PAN, Encrytrack2, Encrytrack3,
     * Track55, PanSeqNo, Pinblock, Downgrad ("1" = fall back to chip), Tag59.
     */
    void onReadCardData(Map cardData);

    void onGetEncPinComplete(String pinBlock);
}
