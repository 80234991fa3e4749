/*
 * Owns at most one RFCOMM socket at a time. Connects and disconnects are handled on EventBus
 * background threads, scanning on the main thread. Each connect closes the previous socket, opens
 * the new one and starts a thread that turns incoming bytes into read events until the socket
 * fails. The connected flag and the socket field are shared between those handlers and the read
 * thread, and the events of a connect are posted in a fixed order: Connecting, SPPInitOutStream,
 * then BTConnected.
 */
package com.melvelia.org.scf4a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvelia.common.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * The link to the reader. It answers the connection events on the EventBus: a scan reports each
 * device found as BackScanResult; a serial (SPP) connect opens an RFCOMM socket, hands its output
 * stream to the data hub (SPPInitOutStream), posts every chunk read as EventRead.L0ReadDone and
 * then BTConnected; a dropped or closed link posts Disconnected.
 */
public class ConnSession {

    /**
     * Service record UUID that the RFCOMM socket looks up on the reader, the standard one for the
     * serial port profile.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Created eagerly, but no event reaches it until init has registered it.
     */
    private static final ConnSession instance = new ConnSession();

    private Event.ConnectType type = Event.ConnectType.SPP;
    /**
     * volatile because the read thread reads and clears it while the event handlers set it.
     */
    private volatile boolean connected;
    private BluetoothSocket socket;
    private Context context;
    private BroadcastReceiver scanReceiver;

    public static ConnSession getInstance() {
        return instance;
    }

    private ConnSession() {
    }

    /** the context the scan receiver is registered with; also starts answering the events */
    public void init(Context context) {
        // The application context is kept when there is one, so the scan receiver does not hold an
        // activity; repeated calls register on the EventBus only once.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public Event.ConnectType getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs on an EventBus background thread, because connect blocks until the link is up or fails.
     */
    public void onEventBackgroundThread(Event.Connect connect) {
        type = connect.getType();
        // The requested type is stored even when it is refused, so getType reports the last type
        // asked for.
        if (type != Event.ConnectType.SPP) {
            LogUtils.error("only serial links are made here: {}", type);
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectFailed));
            return;
        }
        // Any earlier socket is closed first; its read thread then ends and, seeing that socket is
        // no longer current, posts nothing.
        close();
        EventBus.getDefault().post(new Event.Connecting());
        final BluetoothSocket link;
        final InputStream in;
        BluetoothDevice device;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
            // why that exception shares the failure path with I/O errors.
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connect.getAddress());
            link = device.createRfcommSocketToServiceRecord(SPP_UUID);
            link.connect();
            in = link.getInputStream();
            // Posted before the read thread starts and before BTConnected, so the output stream is
            // known to the data hub before anyone is told the link is up.
            EventBus.getDefault().post(new Event.SPPInitOutStream(link.getOutputStream()));
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.error("connect failed", e);
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectFailed));
            return;
        }
        // socket and connected are set only after every step has succeeded; on failure both stay
        // as close() left them.
        socket = link;
        connected = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] chunk = new byte[1024];
                try {
                    int n;
                    // read blocks until bytes arrive; -1 at end of stream, or an IOException once
                    // the socket is closed, ends the loop.
                    while ((n = in.read(chunk)) > 0) {
                        // The buffer is reused by the next read, so each event gets a copy of just
                        // the n bytes read; a 20-byte read posts a 20-byte array.
                        EventBus.getDefault().post(new EventRead.L0ReadDone(Arrays.copyOf(chunk, n)));
                    }
                } catch (IOException e) {
                    LogUtils.debug("read ended: {}", e.getMessage());
                }
                // Disconnected is posted only if this thread's socket is still current and no
                // DisConnect has cleared the flag, so a link that ends posts it once.
                if (connected && socket == link) {
                    connected = false;
                    EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
                }
            }
        });
        reader.setName("spp read");
        reader.start();
        EventBus.getDefault().post(new Event.BTConnected(device.getName(), device.getAddress()));
    }

    public void onEventBackgroundThread(Event.DisConnect disConnect) {
        // The flag is cleared before closing, so the read thread that fails as a result sees false
        // and posts no second Disconnected; a DisConnect while not connected posts nothing.
        boolean wasConnected = connected;
        connected = false;
        close();
        if (wasConnected) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        }
    }

    public void onEventMainThread(Event.StartScanner start) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or before init, the request is ignored silently.
        if (adapter == null || context == null) {
            return;
        }
        // The receiver is registered once and kept across scans; a second StartScanner only
        // restarts discovery.
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        EventBus.getDefault().post(new Event.BackScanResult(device));
                    }
                }
            };
            context.registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        adapter.startDiscovery();
    }

    public void onEventMainThread(Event.StopScanner stop) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (scanReceiver != null) {
            // scanReceiver is non-null only after init has set context, so context is set here.
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    private void close() {
        // Does nothing when no socket is held; the field is cleared even when close throws.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.debug("close failed: {}", e.getMessage());
            }
            socket = null;
        }
    }
}
