/*
 * Stand-in for the K205 card reader, a device that can't be had here: it sits at the far end of
 * the SPP link that the com.nexgo.sdk.NexgoSdk stand-in opens and answers each frame in that
 * framing (STX LEN CMD DATA ETX LRC; replies carry CMD, a status byte, then text). The serial
 * number is what a test sets; keys, amounts and MAC data are what the SDK sent.
 */
package standin.reader.k205;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class K205Reader {
    private final String serialNo;
    private volatile boolean corruptNext;
    private volatile String macKey;
    /** The amount (fen) and type of the last trade the SDK started. */
    public volatile String lastTrade;

    public K205Reader(String serialNo) {
        this.serialNo = serialNo;
    }

    /** The next reply goes out with a wrong LRC. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    public void attach(final InputStream fromHost, final OutputStream toHost) {
        Thread t = new Thread("k205-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        int b;
                        while ((b = fromHost.read()) != 0x02) {
                            if (b < 0) {
                                return;
                            }
                        }
                        int len = (fromHost.read() << 8) | fromHost.read();
                        byte[] body = new byte[len + 2];
                        for (int i = 0; i < body.length; i++) {
                            body[i] = (byte) fromHost.read();
                        }
                        String text = new String(body, 1, len - 1);
                        byte[] reply = frame(body[0], answer(body[0], text));
                        if (corruptNext) {
                            corruptNext = false;
                            reply[reply.length - 1] ^= 0x5A;
                        }
                        toHost.write(reply);
                        toHost.flush();
                    }
                } catch (IOException end) {
                    // link closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Status byte then text. */
    private String answer(byte cmd, String text) {
        String[] f = text.split(String.valueOf((char) 0x1C), -1);
        switch (cmd) {
            case 0x01:
                return "\0" + serialNo;
            case 0x02:
                if (f.length != 3 || f[2].length() != 32) {
                    return "\1";
                }
                macKey = f[2];
                return "\0";
            case 0x03:
                lastTrade = f[0] + " " + f[1];
                return macKey == null ? "\2" : "\0";
            case 0x04:
                return "\0";
            case 0x05:
                if (macKey == null) {
                    return "\2";
                }
                try {
                    return "\0" + mac(unhex(macKey), unhex(text));
                } catch (Exception e) {
                    return "\3";
                }
            default:
                return "\177";
        }
    }

    private static String mac(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] out = c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        StringBuilder sb = new StringBuilder();
        for (int i = out.length - 8; i < out.length; i++) {
            sb.append(String.format("%02X", out[i]));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }

    private static byte[] frame(byte cmd, String reply) {
        byte[] data = reply.getBytes();
        int len = data.length + 1;
        byte[] f = new byte[len + 5];
        f[0] = 0x02;
        f[1] = (byte) (len >> 8);
        f[2] = (byte) len;
        f[3] = cmd;
        System.arraycopy(data, 0, f, 4, data.length);
        f[len + 3] = 0x03;
        byte x = 0;
        for (int i = 1; i <= len + 3; i++) {
            x ^= f[i];
        }
        f[len + 4] = x;
        return f;
    }
}
