/*
 * Listener with one method per event: connection, key-update and MAC results arrive as a flag or a
 * string, card reads as a CardData, and failures as onError with a numeric code and a message.
 */
package com.pos.reader.callback;

import com.pos.reader.model.BluetoothDeviceInfo;
import com.pos.reader.model.CardData;

/** Everything BluetoothCardReader reports to its user. */
public interface CardReaderCallback {
    void onScanStart();

    void onDeviceFound(BluetoothDeviceInfo device);

    void onNoDeviceFound();

    void onConnected(boolean connected);

    void onDeviceInfo(String info);

    void onWorkingKeyUpdated(boolean ok);

    void onCardSessionStart();

    void onCardData(CardData cardData);

    void onMacResult(String mac);

    void onTag59Data(String tag59);

    void onError(int code, String message);
}
