/*
 * Stand-in for a TY711-family card reader, a device that is not rebuilt here. It sits at the far
 * end of the reader's Bluetooth RFCOMM link (the plainest of its transports: Bluetooth, BLE, audio
 * jack, USB) and answers in the SDK's own framing: the phone sends a 10-byte CCID header (0x6F,
 * 16-bit little-endian length, 0x10 at offset 5) and an APDU, or a bare 0x72 header to abort; the
 * reader answers with 0x80, a 32-bit little-endian length, five more header bytes and the reply
 * ending in its status word, sends 10-byte wait frames (0x80 at offsets 0 and 7) while the
 * cardholder is slow, and a stop frame (0x81) to an abort. Working keys come under the master key
 * a test sets and are taken only when their check value matches; card data, PIN blocks and MACs
 * are built from what the reader was sent and the card and PIN a test sets.
 */
package standin.reader.ty711;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ty711Reader {
    public volatile String serialNumber = "TY7114200000001";
    public volatile String pn = "A100071142";
    public volatile String firmware = "TY711V1.0R1018";
    /** The terminal master key the working keys are sent under. */
    public volatile byte[] masterKey = new byte[16];
    /** The card the cardholder inserts; null until one is. */
    public volatile String cardNumber;
    public volatile String expiry = "2812";
    /** The PIN the cardholder keys in on the reader. */
    public volatile String pin = "123456";
    /** The amount (in fen, 12 digits) and time of the last card request. */
    public volatile String lastAmount;
    public volatile String lastTime;
    /** The data of the last MAC asked for. */
    public volatile byte[] lastMacData;

    private byte[] dataKey;
    private byte[] pinKey;
    private byte[] macKey;
    private int link;
    private int flow;

    /** Serves one link: reads the phone's frames from in and writes the answers to out. */
    public void attach(final InputStream in, final OutputStream out) {
        final int id;
        synchronized (this) {
            id = ++link;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (id == link) {
                        byte[] header = read(in, 10);
                        if (header[0] == 0x72) {
                            out.write(frame(0x81, new byte[0]));
                        } else {
                            int len = (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
                            byte[] reply = answer(read(in, len), in, out);
                            if (reply != null) {
                                out.write(frame(0x80, reply));
                            }
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    // the link was closed
                } catch (InterruptedException e) {
                    // the test ended
                }
            }
        }, "ty711-reader");
        t.setDaemon(true);
        t.start();
    }

    /** Waits for len bytes without blocking in the pipe, whose writers come and go. */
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

    static byte[] frame(int type, byte[] data) {
        byte[] f = new byte[10 + data.length];
        f[0] = (byte) type;
        for (int i = 0; i < 4; i++) {
            f[1 + i] = (byte) (data.length >> (8 * i));
        }
        System.arraycopy(data, 0, f, 10, data.length);
        return f;
    }

    /** The reply to one APDU, status word included; null when the request was aborted. */
    byte[] answer(byte[] apdu, InputStream in, OutputStream out) throws IOException, InterruptedException {
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        if (cla == 0xFE && ins == 0x01) {
            byte[] value = info(p2);
            return value == null ? sw("6A86") : ok(tlv(p2, value));
        }
        if (cla != 0xF0) {
            return sw("6D00");
        }
        switch (ins) {
            case 0x66:
                return ok(p1 == 2 ? new byte[] { (byte) 0xFF } : new byte[0]);
            case 0x8A:
                return ok(subApplicationParams());
            case 0x6C:
                // a random factor of eight digits, in ASCII as the KSN is: the SDK finds each tag by
                // scanning the reply, so a raw byte equal to a later tag would be read as that tag
                byte[] factor = String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L)).getBytes();
                return ok(concat(concat(tlv(1, ksn()), tlv(2, factor)), tlv(3, des3(key(dataKey), factor, true))));
            case 0xA5:
                return loadKey(p1, data);
            case 0xA6:
                lastMacData = data;
                return macKey == null ? sw("6985") : ok(mac(macKey, data));
            case 0xF0:
                return card(data, in, out);
            case 0xF1:
                return pinBlock(p2 == 0xFF ? data : null);
            case 0xCD:
                return ok(new byte[0]);
            default:
                return sw("6D00");
        }
    }

    private byte[] info(int tag) {
        switch (tag) {
            case 0x03:
                return pn.getBytes();
            case 0x04:
                return firmware.getBytes();
            case 0x06:
                return serialNumber.getBytes();
            case 0x07:
                return "H1.0".getBytes();
            case 0x09:
                return ksn();
            case 0x0A:
                return new byte[] { 0x01 };
            default:
                return null;
        }
    }

    /** FFFF and the last eight characters of the serial number. */
    private byte[] ksn() {
        String sn = serialNumber;
        return concat(new byte[] { (byte) 0xFF, (byte) 0xFF }, sn.substring(sn.length() - 8).getBytes());
    }

    /** Part of the KSN, the default key slot, sixteen key slots, key type, status and version. */
    private byte[] subApplicationParams() {
        byte[] p = new byte[32];
        System.arraycopy(ksn(), 6, p, 4, 4);
        p[9] = 0x01;
        Arrays.fill(p, 11, 27, (byte) 0x01);
        p[27] = 0x03;
        p[29] = pinKey == null ? 0 : (byte) 0x01;
        p[31] = 0x01;
        return p;
    }

    /** 16 bytes of key under the master key, then the first 4 bytes of its check value. */
    private byte[] loadKey(int which, byte[] data) {
        if (data.length != 20) {
            return sw("6700");
        }
        byte[] key = des3(masterKey, Arrays.copyOf(data, 16), false);
        if (!Arrays.equals(Arrays.copyOf(checkValue(key), 4), Arrays.copyOfRange(data, 16, 20))) {
            return sw("9005");
        }
        if (which == 2) {
            dataKey = key;
        } else if (which == 3) {
            pinKey = key;
        } else if (which == 4) {
            macKey = key;
        } else {
            return sw("6A86");
        }
        return ok(new byte[0]);
    }

    /**
     * A chip card read: amount (6 BCD bytes), time (6), trade flag, timeout in seconds. Waits for
     * the card, sending wait frames, until the timeout or an abort from the phone.
     */
    private byte[] card(byte[] data, InputStream in, OutputStream out) throws IOException, InterruptedException {
        lastAmount = hex(Arrays.copyOfRange(data, 0, 6));
        lastTime = hex(Arrays.copyOfRange(data, 6, 12));
        long deadline = System.currentTimeMillis() + 1000L * (data[13] & 0xFF);
        long nextWait = 0;
        while (cardNumber == null) {
            if (in.available() >= 10) {
                read(in, 10);
                out.write(frame(0x81, new byte[0]));
                return null;
            }
            if (System.currentTimeMillis() > deadline) {
                return sw("8004");
            }
            if (System.currentTimeMillis() > nextWait) {
                out.write(waitFrame());
                out.flush();
                nextWait = System.currentTimeMillis() + 500;
            }
            Thread.sleep(10);
        }
        String pan = cardNumber;
        String track2 = pan + "D" + expiry + "2010000000000";
        byte[] icData = concat(concat(hex("9F0206" + lastAmount), hex("9A03" + lastTime.substring(0, 6))),
                concat(hex("9F2608"), mac(key(dataKey), hex(lastAmount + lastTime))));
        String seq = String.format("%06d", ++flow);
        byte[] fields = concat(concat(concat(tlv(1, hex("01")), tlv(2, hex(padF(pan)))), concat(tlv(3, icData),
                tlv(4, des3(key(dataKey), hex(padTo8(track2)), true)))), concat(concat(tlv(5, hex(expiry)),
                tlv(6, Arrays.copyOf(mac(key(dataKey), hex(lastTime)), 4))), tlv(7, hex("000001" + seq))));
        return ok(concat(new byte[] { 0x01 }, fields));
    }

    /** The given block, or one built from the PIN keyed in and the card (ISO 9564 format 0). */
    private byte[] pinBlock(byte[] block) {
        if (pinKey == null) {
            return sw("6985");
        }
        if (block == null) {
            if (pin == null) {
                return sw("8005");
            }
            String digits = cardNumber == null ? "" : cardNumber.substring(0, cardNumber.length() - 1);
            byte[] p = hex(padRight("0" + pin.length() + pin, 'F'));
            byte[] a = hex("0000" + ("000000000000" + digits).substring(digits.length()));
            block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (p[i] ^ a[i]);
            }
        }
        return ok(des3(pinKey, block, true));
    }

    private byte[] key(byte[] key) {
        return key == null ? masterKey : key;
    }

    /** 3DES-CBC over the data padded with zeros to whole blocks; the last block. */
    public static byte[] mac(byte[] key, byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8 && i + j < data.length; j++) {
                block[j] ^= data[i + j];
            }
            block = des3(key, block, true);
        }
        return block;
    }

    /** The key encrypted over eight zero bytes; its first four bytes are sent with the key. */
    public static byte[] checkValue(byte[] key) {
        return des3(key, new byte[8], true);
    }

    /** 3DES-ECB with a 16-byte key. */
    public static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(concat(key, Arrays.copyOf(key, 8)), "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] waitFrame() {
        byte[] f = new byte[10];
        f[0] = (byte) 0x80;
        f[7] = (byte) 0x80;
        return f;
    }

    private static byte[] tlv(int tag, byte[] value) {
        return concat(new byte[] { (byte) tag, (byte) value.length }, value);
    }

    private static byte[] ok(byte[] data) {
        return concat(data, new byte[] { (byte) 0x90, 0x00 });
    }

    private static byte[] sw(String status) {
        return hex(status);
    }

    private static String padF(String s) {
        return s.length() % 2 == 0 ? s : s + "F";
    }

    private static String padTo8(String s) {
        return s.length() % 16 == 0 ? s : padTo8(s + "F");
    }

    private static String padRight(String s, char c) {
        return s.length() >= 16 ? s : padRight(s + c, c);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static byte[] hex(String s) {
        return HexUtils.hexToBytes(s);
    }

    public static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }
}
