/*
 * Stand-in for the KS01 card reader, a device that can't be had here. It sits at the far end of
 * the Bluetooth SPP link that com.c.a.b.transport.Channel opens and answers each frame in the
 * SDK's framing (com.c.a.b.protocol.CommandFrame: STX, length, type, command, status, data
 * length, data, ETX, LRC), under the command it was sent. The serial number, the card presented
 * and the PIN keyed in are what a test sets; working keys come under the master key a test sets
 * and are taken only when their check value matches; amounts, PIN blocks, track data and MACs are
 * built from what the SDK sent, with DES as a reader works them. The field-59 data (21号文) holds
 * its serial number and a random factor under its track key.
 */
package standin.reader.ks01;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ks01Reader {
    /** How a card is presented: swiped, inserted or tapped. */
    public static final int SWIPE = 0, CHIP = 1, CONTACTLESS = 2;
    private static final int STX = 0x02, ETX = 0x03;
    private static final int SWIPED = 0x50, CARD_IN = 0x60, KEY_MISSING = 0x11, KEY_MISMATCH = 0x13, UNKNOWN = 0x7F;

    private final String serialNumber;
    /** The terminal master key the working keys come under. */
    public volatile byte[] masterKey = new byte[16];
    /** The PIN the cardholder keys in on the reader. */
    public volatile String pin = "123456";
    public volatile String expiry = "3012";
    /** The data of the last MAC asked for, as hex. */
    public volatile String lastMacData;
    /** The amount of the last trade, 12 digits in fen. */
    public volatile String lastAmount;
    /** Its clock as the phone last set it: year (2 bytes), month, day, hour, minute, second. */
    public volatile byte[] clock;

    private volatile String cardNumber;
    private volatile int cardKind;
    private byte[] dataKey, pinKey, macKey;
    private int link;

    public Ks01Reader(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** The card the cardholder presents from now on; null takes it away. */
    public void setCard(String cardNumber, int kind) {
        this.cardNumber = cardNumber;
        this.cardKind = kind;
    }

    /** Serves one link on a thread of its own, until another link is attached. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        final int id;
        synchronized (this) {
            id = ++link;
        }
        Thread t = new Thread("ks01-reader") {
            @Override
            public void run() {
                try {
                    while (id == link) {
                        byte[] body = readFrame(fromHost);
                        int cmd = (body[1] & 0xFF) << 8 | body[2] & 0xFF;
                        int len = (body[4] & 0xFF) << 8 | body[5] & 0xFF;
                        toHost.write(answer(cmd, Arrays.copyOfRange(body, 6, 6 + len)));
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

    /** Reads one frame's body, polling the pipe, whose writers come and go. */
    private static byte[] readFrame(InputStream in) throws IOException, InterruptedException {
        while (read(in, 1)[0] != STX) {
            // skip to the start of a frame
        }
        byte[] len = read(in, 2);
        byte[] rest = read(in, ((len[0] & 0xFF) << 8 | len[1] & 0xFF) + 2);
        return Arrays.copyOf(rest, rest.length - 2);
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

    private static byte[] reply(int cmd, int status, byte[] data) {
        int bodyLen = 6 + data.length;
        byte[] f = new byte[bodyLen + 5];
        f[0] = STX;
        f[1] = (byte) (bodyLen >> 8);
        f[2] = (byte) bodyLen;
        f[3] = 0x02;
        f[4] = (byte) (cmd >> 8);
        f[5] = (byte) cmd;
        f[6] = (byte) status;
        f[7] = (byte) (data.length >> 8);
        f[8] = (byte) data.length;
        System.arraycopy(data, 0, f, 9, data.length);
        f[f.length - 2] = ETX;
        for (int i = 1; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private byte[] answer(int cmd, byte[] data) {
        byte[] none = new byte[0];
        String card = cardNumber;
        try {
            switch (cmd) {
                case 0x9014: // terminal number
                    return reply(cmd, 0, serialNumber.getBytes());
                case 0x9016: // clock
                    clock = data;
                    return reply(cmd, 0, none);
                case 0x9056: // open the card reader
                case 0x9057: // close it
                case 0x9058: // power the card on
                case 0x9059: // and off
                    // These answer success and change no state, so card checks and reads work
                    // whether or not the reader was opened or the card powered on.
                    return reply(cmd, 0, none);
                case 0x9032:
                    return reply(cmd, loadKey(data), none);
                case 0x9053: // swiped yet?
                    return reply(cmd, card != null && cardKind == SWIPE ? SWIPED : 0, none);
                case 0x9055: // a card in slot data[0] (0 chip, 1 contactless)?
                    return reply(cmd, card != null && cardKind == data[0] + 1 ? CARD_IN : 0, none);
                case 0x9054:
                    return reply(cmd, SWIPED, tracks(card));
                case 0x9037:
                    return mac(cmd, data);
                case 0x9071:
                    return trade(cmd, data, card);
                case 0x903A:
                    return dataKey == null ? reply(cmd, KEY_MISSING, none) : reply(cmd, 0, field59());
                default:
                    return reply(cmd, UNKNOWN, none);
            }
        } catch (Exception e) {
            return reply(cmd, UNKNOWN, none);
        }
    }

    /** Type (0 PIN, 1 MAC, 2 track), index, the key under the master key, 4 check value bytes. */
    private int loadKey(byte[] data) throws Exception {
        byte[] key = des(masterKey, Arrays.copyOfRange(data, 2, data.length - 4), Cipher.DECRYPT_MODE);
        byte[] check = des(key, new byte[8], Cipher.ENCRYPT_MODE);
        if (!Arrays.equals(Arrays.copyOf(check, 4), Arrays.copyOfRange(data, data.length - 4, data.length))) {
            return KEY_MISMATCH;
        }
        if (data[0] == 0) {
            pinKey = key;
        } else if (data[0] == 1) {
            macKey = key;
        } else {
            dataKey = key;
        }
        return 0;
    }

    /**
     * Tag A2 and a length byte, then five entries of tag, length and ASCII value: device type,
     * serial number, random factor, the factor under the track key, version.
     */
    private byte[] field59() throws Exception {
        String factor = String.format("%08d", new SecureRandom().nextInt(100000000));
        String cipher = hex(des(dataKey, factor.getBytes(), Cipher.ENCRYPT_MODE));
        String[] values = {"KS01", serialNumber, factor, cipher, "V1.0.0  "};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA2);
        out.write(0);
        for (int i = 0; i < values.length; i++) {
            out.write(i + 1);
            out.write(values[i].length());
            out.write(values[i].getBytes(), 0, values[i].length());
        }
        byte[] b = out.toByteArray();
        b[1] = (byte) (b.length - 2);
        return b;
    }

    /** Track 1 absent, track 2 as the stripe holds it, track 3 absent: each length, status, data. */
    private byte[] tracks(String card) {
        byte[] t2 = (";" + card + "=" + expiry + "1010000000").getBytes();
        byte[] out = new byte[6 + t2.length];
        out[2] = (byte) t2.length;
        System.arraycopy(t2, 0, out, 4, t2.length);
        return out;
    }

    /** Index, scheme (2: the UnionPay ECB MAC), data; answers the MAC's 8 ASCII hex digits. */
    private byte[] mac(int cmd, byte[] data) throws Exception {
        lastMacData = hex(Arrays.copyOfRange(data, 2, data.length));
        if (macKey == null) {
            return reply(cmd, KEY_MISSING, new byte[0]);
        }
        if (data[1] != 2) {
            return reply(cmd, UNKNOWN, new byte[0]);
        }
        byte[] x = new byte[8];
        for (int i = 2; i < data.length; i++) {
            x[(i - 2) % 8] ^= data[i];
        }
        byte[] h = hex(x).getBytes();
        byte[] e = des(macKey, Arrays.copyOf(h, 8), Cipher.ENCRYPT_MODE);
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        return reply(cmd, 0, hex(des(macKey, e, Cipher.ENCRYPT_MODE)).substring(0, 8).getBytes());
    }

    /**
     * Kind, trade type, flow, key index, PIN wanted, amount (6 BCD bytes), serial: works the card
     * and answers its fields, each a two-byte length and its bytes.
     */
    private byte[] trade(int cmd, byte[] data, String card) throws Exception {
        if (card == null || dataKey == null || (data[4] == 1 && pinKey == null)) {
            return reply(cmd, card == null ? 0x01 : KEY_MISSING, new byte[0]);
        }
        boolean chip = cardKind != SWIPE;
        // The expiry comes from the public field, and the discretionary data is always zeros,
        // where a reader copies both from the card.
        String track2 = card + "D" + expiry + (chip ? "201" : "101") + "0000000000";
        while (track2.length() % 16 != 0) {
            track2 += "F";
        }
        byte[] pinBlock = new byte[0];
        if (data[4] == 1) {
            String clear = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF";
            String pan = "0000" + card.substring(card.length() - 13, card.length() - 1);
            pinBlock = xor(unhex(clear.substring(0, 16)), unhex(pan));
            pinBlock = des(pinKey, pinBlock, Cipher.ENCRYPT_MODE);
        }
        lastAmount = hex(Arrays.copyOfRange(data, 5, 11));
        // As with the track data, field 55 carries only the amount and transaction type tags, with
        // none of the cryptogram tags an EMV chip card returns.
        String field55 = "9F0206" + lastAmount + "9C01" + String.format("%02X", data[1]);
        byte[][] fields = {card.getBytes(), des(dataKey, unhex(track2), Cipher.ENCRYPT_MODE), new byte[0],
                (chip ? "001" : "").getBytes(), pinBlock, expiry.getBytes(),
                chip ? unhex(field55) : new byte[0], new byte[0]};
        int len = 0;
        for (byte[] f : fields) {
            len += 2 + f.length;
        }
        byte[] out = new byte[len];
        int off = 0;
        for (byte[] f : fields) {
            out[off] = (byte) (f.length >> 8);
            out[off + 1] = (byte) f.length;
            System.arraycopy(f, 0, out, off + 2, f.length);
            off += 2 + f.length;
        }
        return reply(cmd, 0, out);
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

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }
}
