/*
 * Stand-in for the unserved BluetoothKit client (com.inuker.bluetooth.library): only the members
 * this app calls, written on Android's own Bluetooth classes.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tasks of a SearchRequest one after the other (classic discovery or an LE scan, each
 * for its duration) and reports every device seen to the SearchResponse.
 */
public class BluetoothClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private SearchResponse response;
    private List<SearchRequest.Task> pending;
    private Runnable nextTask;
    private BroadcastReceiver discoveryReceiver;
    private ScanCallback leCallback;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                        l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter a = adapter();
        boolean ok = a != null && a.enable();
        if (ok && a.isEnabled()) {
            for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                l.onBluetoothStateChanged(true);
            }
        }
        return ok;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopTasks(true);
        this.response = response;
        this.pending = new ArrayList<>(request.getTasks());
        if (response != null) {
            response.onSearchStarted();
        }
        runNext();
    }

    public void stopSearch() {
        stopTasks(true);
    }

    private void runNext() {
        finishCurrent();
        if (pending == null || pending.isEmpty()) {
            SearchResponse r = response;
            pending = null;
            response = null;
            if (r != null) {
                r.onSearchStopped();
            }
            return;
        }
        SearchRequest.Task task = pending.remove(0);
        BluetoothAdapter a = adapter();
        if (a == null || !a.isEnabled()) {
            runNext();
            return;
        }
        if (task.isClassic()) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    found(device, rssi, null);
                }
            };
            context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            a.startDiscovery();
        } else {
            BluetoothLeScanner scanner = a.getBluetoothLeScanner();
            if (scanner != null) {
                leCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        found(result.getDevice(), result.getRssi(),
                                result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                    }
                };
                scanner.startScan(leCallback);
            }
        }
        nextTask = new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        };
        handler.postDelayed(nextTask, task.getDuration());
    }

    private void found(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && response != null) {
            response.onDeviceFounded(new SearchResult(device, rssi, scanRecord));
        }
    }

    private void finishCurrent() {
        if (nextTask != null) {
            handler.removeCallbacks(nextTask);
            nextTask = null;
        }
        BluetoothAdapter a = adapter();
        if (discoveryReceiver != null) {
            context.unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
            if (a != null) {
                a.cancelDiscovery();
            }
        }
        if (leCallback != null) {
            if (a != null && a.getBluetoothLeScanner() != null) {
                a.getBluetoothLeScanner().stopScan(leCallback);
            }
            leCallback = null;
        }
    }

    private void stopTasks(boolean canceled) {
        finishCurrent();
        SearchResponse r = response;
        boolean running = pending != null;
        pending = null;
        response = null;
        if (running && canceled && r != null) {
            r.onSearchCanceled();
        }
    }
}
