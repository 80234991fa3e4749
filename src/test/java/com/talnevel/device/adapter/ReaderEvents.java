/*
 * Collects every AdapterCallback report as a "method:value" string in a single list, and await
 * hands the reports back by prefix. Callbacks may arrive on any thread, and add and the scan in
 * await lock the same object. await also idles the main looper on every round, so reports posted
 * to it are delivered while the test waits.
 */
package com.talnevel.device.adapter;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Records what an adapter reports, as "method:value", and waits for it. */
public class ReaderEvents implements AdapterCallback {
    private final List<String> events = new ArrayList<>();
    /**
     * Written in onCardRead before the event is added. Once await returns an onCardRead entry,
     * this card is already visible.
     */
    public volatile CardInfo card;

    private synchronized void add(String event) {
        events.add(event);
    }

    /** Runs the main looper until an event starting with prefix comes; returns it. */
    public String await(String prefix) {
        // Each round idles the main looper, scans the list, then sleeps 10 ms. After 15 s the test
        // fails, listing the entries that did arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                for (String e : events) {
                    // The first match is removed and returned, so two awaits on the same prefix
                    // need two reports. Removing inside the for-each loop throws no
                    // ConcurrentModificationException only because the method returns straight
                    // after.
                    if (e.startsWith(prefix)) {
                        events.remove(e);
                        return e;
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("no " + prefix + " in " + events);
        return null;
    }

    @Override public void onEvent(int eventType, String msg, Object extra) { add("onEvent:" + eventType + ":" + msg); }
    @Override public void onDevicesFound(List<BluetoothDeviceInfo> devices) { add("onDevicesFound:" + devices.size()); }
    @Override public void onBluetoothDevicesFound(List<BluetoothDevice> devices) { add("onBluetoothDevicesFound:" + devices.size()); }
    @Override public void onDeviceFound(BluetoothDeviceInfo device) { add("onDeviceFound:" + device.getName()); }
    @Override public void onCardRead(CardInfo card) { this.card = card; add("onCardRead:" + card.getCardNumber()); }
    @Override public void onError(int code, String errorMessage) { add("onError:" + code + ":" + errorMessage); }
    @Override public void onConnecting() { add("onConnecting"); }
    @Override public void onConnected() { add("onConnected"); }
    @Override public void onDisconnected() { add("onDisconnected"); }
    /**
     * When the device is null, the entry is just onSearchResult: followed by the connected flag.
     */
    @Override public void onSearchResult(boolean connected, BluetoothDeviceInfo device) { add("onSearchResult:" + connected + (device == null ? "" : ":" + device.getName() + ":" + device.getAddress())); }
    @Override public void onPowerChanged(boolean on) { add("onPowerChanged:" + on); }
    @Override public void onReadyChanged(boolean ready) { add("onReadyChanged:" + ready); }
    @Override public void onDeviceInfo(String deviceInfo) { add("onDeviceInfo:" + deviceInfo); }
    @Override public void onWorkingKeyResult(String result) { add("onWorkingKeyResult:" + result); }
    @Override public void onEncryptionData(String data) { add("onEncryptionData:" + data); }
    @Override public void onPinBlock(String data) { add("onPinBlock:" + data); }
    @Override public void onScanStateChanged(boolean isScanning) { add("onScanStateChanged:" + isScanning); }
}
