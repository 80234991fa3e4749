/*
 * Stand-in for the push server (which can't be had here): a UDP server on this machine that speaks
 * the push link's protocol (UdpPushClient): it learns each account's address from its heartbeats
 * (command 0, keyed by the MD5 of the account's user name) and pushes messages to it (command
 * 0x20, UTF-8 text), which the client acknowledges. The app is pointed at it by its "debug_push"
 * setting (see point), as the debug-host setting points it at the platform stand-in.
 */
package standin.push;

import android.content.Context;

import standin.platform.DebugHost;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushServer {
    private static final int HEADER_LENGTH = 21;
    private static final byte CMD_HEARTBEAT = 0;
    private static final byte CMD_MESSAGE = 0x20;

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> online = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> acknowledged = new ConcurrentHashMap<>();

    private PushServer(DatagramSocket socket) {
        this.socket = socket;
    }

    /** Starts on a free UDP port of the loopback address. */
    public static PushServer start() throws IOException {
        final PushServer server = new PushServer(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)));
        Thread receiver = new Thread(server::receive, "push-standin");
        receiver.setDaemon(true);
        receiver.start();
        return server;
    }

    public String host() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Writes the app's push setting (the "debug_push" entry of its disk cache) to this server. */
    public void point(Context context) throws IOException {
        DebugHost.write(context, "debug_push", host(), port());
    }

    /** Whether the account has sent a heartbeat. */
    public boolean isOnline(String userName) {
        return online.containsKey(key(userName));
    }

    /** How many pushed messages the account has acknowledged. */
    public int acknowledged(String userName) {
        AtomicInteger n = acknowledged.get(key(userName));
        return n == null ? 0 : n.get();
    }

    /** Pushes the text to the account at the address its last heartbeat came from; false when it never sent one. */
    public boolean push(String userName, String text) throws IOException {
        SocketAddress to = online.get(key(userName));
        if (to == null) {
            return false;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] packet = Arrays.copyOf(header(CMD_MESSAGE, md5(userName), data.length), HEADER_LENGTH + data.length);
        System.arraycopy(data, 0, packet, HEADER_LENGTH, data.length);
        socket.send(new DatagramPacket(packet, packet.length, to));
        return true;
    }

    private void receive() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() < HEADER_LENGTH) {
                    continue;
                }
                String account = hex(Arrays.copyOfRange(buffer, 3, 19));
                if (buffer[2] == CMD_HEARTBEAT) {
                    online.put(account, packet.getSocketAddress());
                } else if (buffer[2] == CMD_MESSAGE) {
                    acknowledged.computeIfAbsent(account, k -> new AtomicInteger()).incrementAndGet();
                }
            } catch (IOException e) {
                // the socket closed
            }
        }
    }

    private static byte[] header(byte cmd, byte[] uuid, int length) {
        byte[] header = new byte[HEADER_LENGTH];
        header[0] = 1;
        header[1] = 1;
        header[2] = cmd;
        System.arraycopy(uuid, 0, header, 3, 16);
        header[19] = (byte) (length >> 8);
        header[20] = (byte) length;
        return header;
    }

    private static String key(String userName) {
        return hex(md5(userName));
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return HexUtils.bytesToHex(bytes);
    }
}
