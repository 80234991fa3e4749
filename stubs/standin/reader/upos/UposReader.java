/*
 * Stand-in for the UPOS card reader, a device that can't be had here. It sits at the far end of
 * the Bluetooth SPP link that zenmeza.qpos.PosBlueTooth.POSBluetooth opens (the plainest of the
 * reader's links: Bluetooth, audio jack) and answers in the SDK's framing (zenmeza.qpos.Controller
 * .Packet: 0x4D, length, version, command (2 bytes), a byte the phone fills with its timeout and
 * the reader with its status, data length, data, then the phone's MAC and CRC, the reader's CRC
 * alone). The reader checks each request's CRC, not its MAC. Its PID and PSAM number are what a
 * test sets; sign-in keys come under the master key a test sets and are taken only when their
 * check values match.
 */
package standin.reader.upos;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UposReader {
    private static final int HEADER = 0x4D;
    private static final int BAD_FRAME = 0x01, KEY_MISMATCH = 0x13, UNKNOWN = 0x7F;

    private final byte[] pid, psam;
    /** The terminal master key the sign-in keys come under. */
    public volatile byte[] masterKey = new byte[16];
    private volatile boolean corruptNext, dropNext;
    private volatile OutputStream host;
    private byte[][] keys;
    private int link;

    /** pid: 8 bytes, psam: 10 bytes, both as hex. */
    public UposReader(String pidHex, String psamHex) {
        pid = unhex(pidHex);
        psam = unhex(psamHex);
    }

    /** The next reply goes out with a wrong CRC. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    /** The next reply is lost on its way. */
    public void dropNextReply() {
        dropNext = true;
    }

    /** Ends the link from the reader's end, as when it is switched off. */
    public void hangUp() throws IOException {
        host.close();
    }

    /** Serves one link on a thread of its own, until another link is attached. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        final int id;
        synchronized (this) {
            id = ++link;
        }
        host = toHost;
        Thread t = new Thread("upos-reader") {
            @Override
            public void run() {
                try {
                    while (id == link) {
                        byte[] reply = answer(readFrame(fromHost));
                        if (reply == null) {
                            continue;
                        }
                        if (dropNext) {
                            dropNext = false;
                            continue;
                        }
                        if (corruptNext) {
                            corruptNext = false;
                            reply[reply.length - 1] ^= 0x5A;
                        }
                        toHost.write(reply);
                        toHost.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // the link or the test ended
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** One whole request, read by polling the pipe, whose writers come and go. */
    private static byte[] readFrame(InputStream in) throws IOException, InterruptedException {
        while ((read(in, 1)[0] & 0xFF) != HEADER) {
            // skip to the start of a frame
        }
        byte[] len = read(in, 2);
        byte[] rest = read(in, ((len[0] & 0xFF) << 8 | len[1] & 0xFF) + 1); // the length leaves out the 4-byte head
        byte[] f = new byte[3 + rest.length];
        f[0] = HEADER;
        f[1] = len[0];
        f[2] = len[1];
        System.arraycopy(rest, 0, f, 3, rest.length);
        return f;
    }

    private static byte[] read(InputStream in, int len) throws IOException, InterruptedException {
        byte[] b = new byte[len];
        int n = 0;
        while (n < len) {
            if (in.available() > 0) {
                n += in.read(b, n, Math.min(len - n, in.available()));
            } else {
                Thread.sleep(5);
            }
        }
        return b;
    }

    private static byte[] reply(byte[] request, int status, byte[] data) {
        byte[] f = new byte[10 + data.length];
        f[0] = HEADER;
        f[1] = (byte) ((f.length - 4) >> 8);
        f[2] = (byte) (f.length - 4);
        f[4] = request[4];
        f[5] = request[5];
        f[6] = (byte) status;
        f[7] = (byte) (data.length >> 8);
        f[8] = (byte) data.length;
        System.arraycopy(data, 0, f, 9, data.length);
        f[f.length - 1] = crc(f);
        return f;
    }

    private static byte crc(byte[] f) {
        byte x = 0;
        for (int i = 0; i < f.length - 1; i++) {
            x ^= f[i];
        }
        return x;
    }

    private byte[] answer(byte[] f) {
        byte[] none = new byte[0];
        int dataLen = (f[7] & 0xFF) << 8 | f[8] & 0xFF;
        if (f.length < 9 + dataLen + 1 || crc(f) != f[f.length - 1]) {
            return reply(f, BAD_FRAME, none);
        }
        byte[] data = Arrays.copyOfRange(f, 9, 9 + dataLen);
        int cmd = (f[4] & 0xFF) << 8 | f[5] & 0xFF;
        switch (cmd) {
            case 0x0200: // terminal IDs: PID, then PSAM number
                byte[] ids = Arrays.copyOf(pid, pid.length + psam.length);
                System.arraycopy(psam, 0, ids, pid.length, psam.length);
                return reply(f, 0, ids);
            case 0x0D0F: // sign-in: three keys, each under the master key with 4 check value bytes
                return reply(f, signIn(data), none);
            case 0x0288: // a trade; FF first gives up the one running, which no reply follows
                return data.length > 0 && (data[0] & 0xFF) == 0xFF ? null : reply(f, UNKNOWN, none);
            default:
                return reply(f, UNKNOWN, none);
        }
    }

    private int signIn(byte[] data) {
        if (data.length == 0 || data.length % 3 != 0) {
            return BAD_FRAME;
        }
        int n = data.length / 3;
        byte[][] taken = new byte[3][];
        try {
            for (int i = 0; i < 3; i++) {
                byte[] block = Arrays.copyOfRange(data, i * n, (i + 1) * n);
                byte[] key = des(masterKey, Arrays.copyOf(block, n - 4), Cipher.DECRYPT_MODE);
                byte[] check = des(key, new byte[8], Cipher.ENCRYPT_MODE);
                if (!Arrays.equals(Arrays.copyOf(check, 4), Arrays.copyOfRange(block, n - 4, n))) {
                    return KEY_MISMATCH;
                }
                taken[i] = key;
            }
        } catch (Exception e) {
            return BAD_FRAME;
        }
        keys = taken;
        return 0;
    }

    /** ECB under a single (8-byte) or double-length (16-byte) key. */
    private static byte[] des(byte[] key, byte[] data, int mode) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[i % key.length];
        }
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
