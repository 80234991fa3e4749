/*
 * Wraps the platform adapter for discovery and SPP links to readers. Discovery registers a
 * broadcast receiver that maps each found device to DeviceManager's object for the chosen channel.
 * connect opens the socket on its own thread, retrying, and on success hands it to
 * ConnectionManager; from then on data goes to DataListeners and link events come back as messages
 * to the handler, which calls the EventReceiver on the looper. discoveryReceiver is shared by
 * startDiscovery and stopDiscovery under the object's lock.
 */
package com.renritec.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * Public face of the ibridge layer: classic discovery, SPP links through ConnectionManager and
 * the link events of its MessageHandler, handed to one EventReceiver on the given looper.
 */
public class BluetoothBridge {
    /** The serial port profile every reader of this family offers. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface EventReceiver {
        void onDeviceFound(ScannedBluetoothDevice device);

        void onDiscoveryFinished();

        void onConnected(ScannedBluetoothDevice device);

        void onConnectFailed(ScannedBluetoothDevice device, String reason);

        void onDisconnected(ScannedBluetoothDevice device, String reason);

        void onWriteFailed(ScannedBluetoothDevice device, String reason);
    }

    private final Context context;
    private final EventReceiver receiver;
    private final BridgeCallbacks.MessageHandler handler;
    private final ConnectionManager connections;
    private BroadcastReceiver discoveryReceiver;

    public BluetoothBridge(Context context, Looper looper, EventReceiver receiver) {
        // When getApplicationContext returns null the given context is kept, and it is the one the
        // discovery receiver is registered with.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.receiver = receiver;
        this.handler = new BridgeCallbacks.MessageHandler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ScannedBluetoothDevice device = (ScannedBluetoothDevice) msg.obj;
                // The reason is null when the message carries no "exception" entry.
                String reason = msg.getData().getString("exception");
                // Only these three event codes reach the receiver; any other message is ignored.
                if (msg.what == 6) {
                    BluetoothBridge.this.receiver.onConnected(device);
                } else if (msg.what == 7) {
                    BluetoothBridge.this.receiver.onDisconnected(device, reason);
                } else if (msg.what == 11) {
                    BluetoothBridge.this.receiver.onWriteFailed(device, reason);
                }
            }
        };
        // ConnectionManager reports link events through this handler, so they reach the receiver
        // on the given looper.
        this.connections = new ConnectionManager(handler);
    }

    public void addDataListener(BridgeCallbacks.DataListener listener) {
        connections.addListener(listener);
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts classic discovery; every device seen goes to onDeviceFound, as the object kept for
     * it on the given channel, until stopDiscovery.
     */
    public synchronized boolean startDiscovery(final int channel) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // An earlier search is ended first, so only one receiver is registered at a time.
        stopDiscovery();
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    ScannedBluetoothDevice found = DeviceManager.getInstance().getConnection(device, channel);
                    // A device DeviceManager gives no object for is not reported.
                    if (found != null) {
                        receiver.onDeviceFound(found);
                    }
                } else {
                    // The filter holds only two actions, so anything other than ACTION_FOUND is
                    // the end of discovery.
                    receiver.onDiscoveryFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
        // The receiver stays registered whatever startDiscovery returns; stopDiscovery removes it.
        return adapter.startDiscovery();
    }

    /** A stop and a connect may end the search from two of PosManager's threads at once. */
    public synchronized void stopDiscovery() {
        // Calling it when no search runs does nothing, so it can be called more than once.
        if (discoveryReceiver == null) {
            return;
        }
        context.unregisterReceiver(discoveryReceiver);
        discoveryReceiver = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Opens the SPP link on a thread of its own, trying up to attempts times; success comes as
     * onConnected through the handler, failure as onConnectFailed.
     */
    public void connect(final String address, int channel, final int attempts) {
        final ScannedBluetoothDevice device = DeviceManager.getInstance().getConnectionByAddress(address, channel);
        if (device == null) {
            // This failure is reported at once on the caller's thread, not through the handler.
            receiver.onConnectFailed(null, "no bluetooth adapter");
            return;
        }
        stopDiscovery();
        device.setStatus(ScannedBluetoothDevice.ConnectionStatus.STATUS_CONNECTTING);
        new Thread("ibridge-connect") {
            @Override
            public void run() {
                String reason = null;
                // An attempts value of zero or less still makes one try; 3 gives up to three fresh
                // sockets.
                for (int i = 0; i < Math.max(1, attempts); i++) {
                    BluetoothSocket socket = null;
                    try {
                        socket = device.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        // On success ConnectionManager owns the socket, and onConnected arrives
                        // later as message 6.
                        connections.startConnection(socket, device);
                        return;
                    } catch (IOException e) {
                        reason = e.getMessage();
                        // Each failed socket is closed before the next try, and the last cause is
                        // kept for the report.
                        ConnectedThread.closeSocket(socket);
                    }
                }
                device.setStatus(ScannedBluetoothDevice.ConnectionStatus.STATUS_DISCONNECTED);
                final String cause = reason;
                // Posted to the handler so onConnectFailed runs on the looper, like the other link
                // events.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onConnectFailed(device, cause);
                    }
                });
            }
        }.start();
    }

    public void write(ScannedBluetoothDevice device, byte[] data) {
        // The whole array is sent.
        connections.write(device, data, data.length);
    }

    public void disconnect(ScannedBluetoothDevice device) {
        connections.disconnect(device);
    }

    /**
     * Ends any search and then drops every link ConnectionManager holds.
     */
    public void close() {
        stopDiscovery();
        connections.disconnectAll();
    }
}
