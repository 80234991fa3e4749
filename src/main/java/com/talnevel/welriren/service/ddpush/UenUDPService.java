/*
 * A component binds, calls start on the returned UdpServiceBinder, and the service builds a
 * UdpPushClient from the stored settings on a short-lived thread. The client's worker thread then
 * calls onPushMessage, which moves to the main looper before posting. The client field is guarded
 * by the service's lock, and onDestroy stops the client.
 */
package com.talnevel.welriren.service.ddpush;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.h.a.Logger;
import com.talnevel.baselib.common.event.EventMessage;

import java.net.InetAddress;

import de.greenrobot.event.EventBus;

/**
 * The push service: once bound and started, it runs the push link with the settings that
 * UdpPushClient.start stored, and posts each pushed message (JSON text) on the EventBus as event
 * 110, on the main thread.
 */
public class UenUDPService extends Service implements PushMessageListener {
    /**
     * 50000 ms, so a heartbeat every 50 seconds while the link runs.
     */
    static final long HEARTBEAT_MILLIS = 50000;

    private final UdpServiceBinder binder = new UdpServiceBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UdpPushClient client;

    public class UdpServiceBinder extends Binder {
        public void start() {
            startClient();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    synchronized void startClient() {
        // A running client is left alone; a stopped or failed one is replaced.
        if (client != null && client.isRunning()) {
            return;
        }
        SharedPreferences prefs = UdpPushClient.prefs(this);
        final String userName = prefs.getString(PushPrefKeys.INSTANCE.getUserNameKey(), null);
        final String serverIp = prefs.getString(PushPrefKeys.INSTANCE.getServerIp(), null);
        final String serverPort = prefs.getString(PushPrefKeys.INSTANCE.getServerPortKey(), null);
        // Until all three settings are stored, start only logs; it can be called again later.
        if (userName == null || serverIp == null || serverPort == null) {
            Logger.i("UenUDPService", "no push settings");
            return;
        }
        // The address lookup may touch the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpPushClient link = new UdpPushClient(UenUDPService.this, InetAddress.getByName(serverIp),
                            Integer.parseInt(serverPort), userName, HEARTBEAT_MILLIS, UenUDPService.this);
                    // Assigning and connecting under the service lock means onDestroy sees either
                    // no client or one whose connect has returned.
                    synchronized (UenUDPService.this) {
                        client = link;
                        link.connect();
                    }
                } catch (Exception e) {
                    Logger.i("UenUDPService", e.toString());
                }
            }
        }, "ddpush-start").start();
    }

    @Override
    public void onPushMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventMessage(110, message));
            }
        });
    }

    @Override
    public synchronized void onDestroy() {
        // Stopping closes the socket so the worker ends; with no client yet there is nothing to
        // stop.
        if (client != null) {
            client.stop();
        }
        super.onDestroy();
    }
}
