/*
 * Stand-in for the HM30 card reader, a device that can't be had here. It sits at the far end of
 * the RFCOMM link that com.teltalor.het.ble.BluetoothManager opens and answers in the SDK's own
 * framing: STX, kind (A ack, N nak, D data, M message, C cancel), sequence, length, data, XOR
 * checksum, ETX, with each data frame acknowledged by its sequence plus one. A data frame holds
 * one reader command (header, class, code, length, BER-TLV, 00) and is answered with BER-TLV and
 * a status word. The serial number, master key and the card presented (number, kind, PIN typed)
 * are what a test sets; amounts, working keys, PINs and MAC data are what the SDK sent, worked
 * with DES as a reader would.
 */
package standin.reader.hm30;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Hm30Reader {
    public static final int MAGNETIC = 1, CHIP = 2, CONTACTLESS = 4;
    private static final int STX = 0x02, ETX = 0x03;
    private static final String EXPIRY = "2812";

    private final String serialNo;
    private final byte[] masterKey;
    private volatile String pan;
    private volatile int kind;
    private volatile String pin;
    private volatile boolean corruptNext;
    private volatile int naks;
    private byte[] dataKey, pinKey, macKey;
    private String amount = "000000000000";
    private volatile Map<String, byte[]> verifyData;
    private short seq = 0;
    private byte[] lastData;
    private OutputStream toHost;

    /** serialNo in hex digits, as the reader reports it in FF53. */
    public Hm30Reader(String serialNo, byte[] masterKey) {
        this.serialNo = serialNo;
        this.masterKey = masterKey;
    }

    /** The card the next trade presents and the PIN typed for it; a null number presents none. */
    public void setCard(String pan, int kind, String pin) {
        this.pan = pan;
        this.kind = kind;
        this.pin = pin;
    }

    /** The next data frame goes out with a wrong checksum. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    /** How many of its data frames the host refused with a NAK. */
    public int naks() {
        return naks;
    }

    /** The amount of the last trade, 12 digits in fen. */
    public String amount() {
        return amount;
    }

    /** The tags the last cardholder-verification command (FF81 12) carried. */
    public Map<String, byte[]> verifyData() {
        return verifyData;
    }

    /** Serves the link on a thread of its own until the host side ends. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        this.toHost = toHost;
        Thread t = new Thread("hm30-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        serve(readFrame(fromHost));
                    }
                } catch (IOException end) {
                    // link closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void serve(byte[] f) throws IOException {
        int kindOf = f[1];
        int frameSeq = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        byte[] data = Arrays.copyOfRange(f, 6, f.length - 2);
        if (kindOf == 'N') {
            naks++;
            toHost.write(lastData);
            toHost.flush();
            return;
        }
        if (kindOf == 'C') {
            send('C', frameSeq, null);
            return;
        }
        if (kindOf != 'D') {
            return;
        }
        if (xor(f, 1, f.length - 3) != f[f.length - 2]) {
            send('N', frameSeq + 1, null);
            return;
        }
        send('A', frameSeq + 1, null);
        byte[] reply = answer(data);
        if (reply != null) {
            lastData = frame('D', seq, reply);
            seq += 8;
            byte[] out = lastData.clone();
            if (corruptNext) {
                corruptNext = false;
                out[out.length - 2] ^= 0x5A;
            }
            toHost.write(out);
            toHost.flush();
        }
    }

    /** One command in, TLV and status word out; null while the reader waits. */
    private byte[] answer(byte[] cmd) throws IOException {
        String op = hex(Arrays.copyOf(cmd, 4));
        int len = ((cmd[4] & 0xFF) << 8) | (cmd[5] & 0xFF);
        byte[] body = Arrays.copyOfRange(cmd, 6, 6 + len);
        if (op.startsWith("FF8A01")) {
            return loadKey(cmd[3], body);
        }
        Map<String, byte[]> in = parseTlv(body);
        Tlv out = new Tlv();
        switch (op) {
            case "FF000400":
                out.put("FF1C", new byte[]{0}).put("FF21", ascii("HM30")).put("FF53", unhex(serialNo))
                        .put("FF76", ascii("HM30" + serialNo)).put("FF2A", ascii("90"));
                break;
            case "FF010100":
                amount = hex(in.get("9F02"));
                send('M', seq, new byte[]{(byte) 0xCE, 0x11});
                seq += 8;
                if (pan == null) {
                    return null;
                }
                out.put("FF4E", new byte[]{(byte) kind});
                break;
            case "FF8A0500":
                out.put("FF03", ascii(pan));
                break;
            case "FF8A0401":
                out.put("FF24", des3(dataKey, pad(ascii(track2())), true)).put("5F24", ascii(EXPIRY));
                break;
            case "FF8A0300":
                if (pin == null) {
                    return unhex("8E03");
                }
                out.put("FF07", des3(pinKey, pinBlock(pin, new String(in.get("FF03"), StandardCharsets.US_ASCII)), true));
                break;
            case "FF8E0000":
                out.put("FF3A", new byte[]{1}).put("FF3B", ascii("HM30" + serialNo))
                        .put("FF3C", ascii(hex(Arrays.copyOf(des3(dataKey, pad(in.get("FF03")), true), 4))));
                break;
            case "FF811000":
                amount = hex(in.get("9F02"));
                out.put("FF71", new byte[]{(byte) 0xA0}).put("FF03", ascii(pan)).put("57", ascii(track2()))
                        .put("FF24", ascii(hex(des3(dataKey, pad(ascii(track2())), true)))).put("5F24", ascii(EXPIRY));
                break;
            case "FF811200":
                verifyData = in;
                out.put("FF71", new byte[]{(byte) 0xA0}).put("FF6C", new byte[]{1}).put("FF03", ascii(pan))
                        .put("57", ascii(track2())).put("5F24", ascii(EXPIRY)).put("5F34", ascii("001"));
                break;
            case "FF811300":
                out.put("FF71", new byte[]{2}).put("FF56", concat(new byte[]{1}, icData()));
                break;
            case "FF812000":
                amount = hex(in.get("9F02"));
                out.put("FF71", new byte[]{2}).put("FF56", icData()).put("FF03", ascii(pan)).put("57", ascii(track2()))
                        .put("FF24", ascii(hex(des3(dataKey, pad(ascii(track2())), true))))
                        .put("5F34", ascii("001")).put("5F24", ascii(EXPIRY));
                break;
            case "FF8A0900":
                out.put("FF07", des3(pinKey, pinBlock(new String(in.get("FF07"), StandardCharsets.US_ASCII),
                        new String(in.get("FF03"), StandardCharsets.US_ASCII)), true));
                break;
            case "FF8A0200":
                out.put("FF0E", mac(macKey, in.get("FF10")));
                break;
            default:
                return unhex("8E03");
        }
        return concat(out.bytes(), unhex("9000"));
    }

    /**
     * Working keys come under the master key, followed by a 4-byte check value (3DES of zeros
     * under the clear key); a single-length key is padded to 16 bytes with zeros.
     */
    private byte[] loadKey(byte code, byte[] body) {
        byte[] enc = Arrays.copyOfRange(body, 2, body.length - 4);
        byte[] check = Arrays.copyOfRange(body, body.length - 4, body.length);
        if (enc.length == 16 && Arrays.equals(Arrays.copyOfRange(enc, 8, 16), new byte[8])) {
            enc = Arrays.copyOf(enc, 8);
        }
        byte[] key = des3(masterKey, enc, false);
        if (!Arrays.equals(check, Arrays.copyOf(des3(key, new byte[8], true), 4))) {
            return unhex("CA02");
        }
        if (code == 0x01) {
            dataKey = key;
        } else if (code == 0x02) {
            pinKey = key;
        } else if (code == 0x03) {
            macKey = key;
        }
        return unhex("9000");
    }

    private String track2() {
        return pan + "D" + EXPIRY + "2010000000";
    }

    /** The chip's field 55: amount asked, PAN and its sequence number. */
    private byte[] icData() {
        return new Tlv().put("9F02", unhex(amount)).put("5A", unhex(pan.length() % 2 == 0 ? pan : pan + "F"))
                .put("5F34", new byte[]{1}).bytes();
    }

    /** ISO 9564 format 0. */
    static byte[] pinBlock(String pin, String pan) {
        StringBuilder p = new StringBuilder(String.format("0%X", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String digits = pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] a = unhex(p.toString()), b = unhex("0000" + digits);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    /** ANSI X9.19: single-DES CBC under the left half, the last block 3DES. */
    static byte[] mac(byte[] key, byte[] data) {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] block = new byte[8];
        byte[] padded = pad(data);
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            block = i + 8 < padded.length ? des3(left, block, true) : des3(key, block, true);
        }
        return block;
    }

    static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[key.length == 24 ? i : i % 16 % key.length];
        }
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pad(byte[] data) {
        return Arrays.copyOf(data, (data.length + 7) / 8 * 8);
    }

    private void send(char kindOf, int frameSeq, byte[] data) throws IOException {
        toHost.write(frame(kindOf, (short) frameSeq, data));
        toHost.flush();
    }

    private static byte[] frame(char kindOf, short frameSeq, byte[] data) {
        int len = data == null ? 0 : data.length;
        byte[] f = new byte[len + 8];
        f[0] = STX;
        f[1] = (byte) kindOf;
        f[2] = (byte) (frameSeq >> 8);
        f[3] = (byte) frameSeq;
        f[4] = (byte) (len >> 8);
        f[5] = (byte) len;
        if (data != null) {
            System.arraycopy(data, 0, f, 6, len);
        }
        f[len + 6] = xor(f, 1, len + 5);
        f[len + 7] = ETX;
        return f;
    }

    private static byte xor(byte[] b, int from, int count) {
        byte x = 0;
        for (int i = from; i < from + count; i++) {
            x ^= b[i];
        }
        return x;
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != STX) {
            if (b < 0) {
                throw new IOException("closed");
            }
        }
        byte[] head = new byte[6];
        head[0] = STX;
        readFully(in, head, 1, 5);
        int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
        byte[] f = Arrays.copyOf(head, len + 8);
        readFully(in, f, 6, len + 2);
        return f;
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new IOException("closed");
            }
            off += n;
            len -= n;
        }
    }

    /** Tags and lengths as BER: two-byte tags when the first byte ends in 1F. */
    private static Map<String, byte[]> parseTlv(byte[] b) {
        Map<String, byte[]> m = new HashMap<>();
        int i = 0;
        while (i < b.length) {
            int tagLen = (b[i] & 0x1F) == 0x1F ? 2 : 1;
            String tag = hex(Arrays.copyOfRange(b, i, i + tagLen));
            i += tagLen;
            int len = b[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (b[i++] & 0xFF);
                }
            }
            m.put(tag, Arrays.copyOfRange(b, i, i + len));
            i += len;
        }
        return m;
    }

    private static class Tlv {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Tlv put(String tag, byte[] value) {
            out.write(unhex(tag), 0, tag.length() / 2);
            if (value.length > 0xFF) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length & 0xFF);
            out.write(value, 0, value.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }

    static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
