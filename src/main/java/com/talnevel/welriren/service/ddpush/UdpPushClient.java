/*
 * Settings go through the "ddpush" preferences: start writes them, and UenUDPService reads them to
 * build a client whose connect runs loop on a daemon thread until stop. The loop alternates a
 * heartbeat check with a receive that times out every 500 ms, so heartbeats keep to schedule when
 * nothing arrives. Each accepted message is counted, acknowledged and then passed to the listener
 * on the worker thread.
 */
package com.talnevel.welriren.service.ddpush;

import android.content.Context;
import android.content.SharedPreferences;

import com.h.a.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The push link: a UDP client that keeps the account registered at the push server with
 * heartbeats and hands each message the server pushes to its listener.
 * <p>
 * Every packet is a 21-byte header (version, app id, command, the 16-byte MD5 of the user name, the
 * data length as two bytes) followed by the data. The client sends heartbeats (command 0); the
 * server pushes messages (command 0x20, UTF-8 text), each of which the client acknowledges by
 * sending its header back with no data.
 */
public final class UdpPushClient {
    public static final String PREFS_NAME = "ddpush";
    /**
     * Header offsets: 0 version, 1 app id, 2 command, 3 to 18 the user MD5, 19 and 20 the data
     * length, which adds up to 3 + 16 + 2 = 21.
     */
    static final byte VERSION = 1;
    static final byte APP_ID = 1;
    static final byte CMD_HEARTBEAT = 0;
    static final byte CMD_MESSAGE = 0x20;
    static final int HEADER_LENGTH = 21;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final InetAddress server;
    private final int port;
    private final byte[] uuid;
    private final PushMessageListener listener;
    private final SharedPreferences prefs;
    private final long heartbeatMillis;
    private volatile boolean running;
    private DatagramSocket socket;
    private Thread worker;

    /**
     * Stores the push settings the service connects with: the account (user name), the server
     * address, its UDP port and its push port.
     */
    public static void start(Context context, String userName, String serverIp, String serverPort, String pushPort) {
        prefs(context).edit()
                .putString(PushPrefKeys.INSTANCE.getUserNameKey(), userName)
                .putString(PushPrefKeys.INSTANCE.getServerIp(), serverIp)
                .putString(PushPrefKeys.INSTANCE.getServerPortKey(), serverPort)
                .putString(PushPrefKeys.INSTANCE.getPushPortKey(), pushPort)
                .apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    UdpPushClient(Context context, InetAddress server, int port, String userName, long heartbeatMillis,
                  PushMessageListener listener) {
        this.server = server;
        this.port = port;
        this.uuid = md5(userName);
        this.heartbeatMillis = heartbeatMillis;
        this.listener = listener;
        this.prefs = prefs(context);
    }

    static byte[] md5(String text) {
        try {
            // MD5 always yields 16 bytes, exactly the header's user field, however long the name
            // is; a null name throws NullPointerException here.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the socket and starts the heartbeat and receive loop on its own thread. */
    synchronized void connect() throws IOException {
        if (running) {
            return;
        }
        socket = new DatagramSocket();
        socket.setSoTimeout(500);
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "ddpush");
        worker.setDaemon(true);
        worker.start();
    }

    synchronized void stop() {
        // Closing the socket makes a blocked receive throw at once; loop then sees running false,
        // skips the log and ends.
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    boolean isRunning() {
        return running;
    }

    private void loop() {
        // Starting from 0 makes the first pass send a heartbeat straight away.
        long lastHeartbeat = 0;
        // One buffer is reused. A datagram over 1024 bytes is cut short, and onPacket then drops
        // it because its declared length exceeds what arrived.
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                long now = System.currentTimeMillis();
                // For example, with 50000 ms and the 500 ms timeout, a heartbeat follows the last
                // one after 50 to about 50.5 seconds.
                if (now - lastHeartbeat >= heartbeatMillis) {
                    send(CMD_HEARTBEAT, new byte[0]);
                    lastHeartbeat = now;
                }
                // A new packet each pass, because receive shrinks a packet's length to the
                // datagram it got and a reused one would cap later reads.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                onPacket(packet.getData(), packet.getLength());
            } catch (IOException e) {
                // While running, errors are logged and the loop carries on; after stop they come
                // from the closed socket and are dropped.
                if (running) {
                    Logger.i("UdpPushClient", e.toString());
                }
            }
        }
    }

    private void onPacket(byte[] data, int length) throws IOException {
        // Packets shorter than a header, of another version or with any command but a message are
        // ignored and not acknowledged.
        if (length < HEADER_LENGTH || data[0] != VERSION || data[2] != CMD_MESSAGE) {
            return;
        }
        // Big-endian length; & 0xFF stops sign extension. For example, bytes 0x01 and 0xC8 give
        // 256 + 200 = 456, where an unmasked 0xC8 would read as -56.
        int dataLength = ((data[19] & 0xFF) << 8) | (data[20] & 0xFF);
        // For example, a declared 456 needs at least 21 + 456 = 477 received bytes; otherwise the
        // packet is dropped uncounted.
        if (HEADER_LENGTH + dataLength > length) {
            return;
        }
        count(PushPrefKeys.INSTANCE.getReceivePkgsKey());
        // The acknowledgement is a header with the message command and empty data, sent before the
        // listener runs so the listener's work does not delay it.
        send(CMD_MESSAGE, new byte[0]);
        listener.onPushMessage(new String(data, HEADER_LENGTH, dataLength, UTF_8));
    }

    private void send(byte cmd, byte[] body) throws IOException {
        byte[] packet = new byte[HEADER_LENGTH + body.length];
        packet[0] = VERSION;
        packet[1] = APP_ID;
        packet[2] = cmd;
        System.arraycopy(uuid, 0, packet, 3, 16);
        // The length goes high byte first, e.g. 300 becomes 0x01 and 0x2C; the bodies sent here
        // are all empty, so both bytes are 0.
        packet[19] = (byte) (body.length >> 8);
        packet[20] = (byte) body.length;
        System.arraycopy(body, 0, packet, HEADER_LENGTH, body.length);
        socket.send(new DatagramPacket(packet, packet.length, server, port));
        count(PushPrefKeys.INSTANCE.getSentPkgsKey());
    }

    private void count(String key) {
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).apply();
    }
}
