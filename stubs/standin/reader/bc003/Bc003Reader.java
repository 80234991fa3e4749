/*
 * Stand-in for the BC003/F80 card reader, a device that is not rebuilt here. It sits at the far
 * end of the Bluetooth serial (SPP) link, the plainest of the reader's two transports, and speaks
 * the SDK's framing: 5A 5B, length, flags, APDU body, CRC-16. It takes part in the secure channel
 * the SDK opens (an RSA key of its own, the two random numbers, the session keys derived from
 * them) and answers the commands sent through it. Its answers are built from what it is sent and
 * what a test sets: the card number, expiry and kind of card presented, and the master key the
 * working keys come under. The byte helpers and the
 * channel's DES are the SDK's own, as the device shares its protocol.
 */
package standin.reader.bc003;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.DES3Utils;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.SHAUtil;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class Bc003Reader {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    /** Status word of a key whose check value does not fit it. */
    private static final byte[] WRONG_CHECK_VALUE = {0x6F, 0x02};

    public volatile String serial = "BC003000001";
    public volatile String posType = "BCHJ-F80";
    public volatile String cardNumber = "6222020200112233445";
    public volatile String expiry = "2812";
    /** true: the card is inserted (IC); false: swiped. */
    public volatile boolean chipCard = false;
    /** false: no card is presented, a card request waits. */
    public volatile boolean cardPresented = true;
    /** A card request is waiting for a card. */
    public volatile boolean waitingForCard;
    /**
     * The PIN keyed on the reader's keypad (an F80's), which reads an inserted card by contact and
     * then asks for it; null: a reader without one (a BC003), which reads a chip card contactless.
     */
    public volatile String pin;
    /** The terminal master key the working keys come under. */
    public volatile byte[] masterKey = new byte[16];
    /** The amount (9F02) of the last card request in fen, as the reader shows it. */
    public volatile String lastAmount;

    private final KeyPair rsa;
    private String cipherKey, macKey;
    private byte[] pinKey = new byte[16], macWorkKey = new byte[16], trackKey = new byte[16];

    public Bc003Reader() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves one link: reads the phone's frames from in and writes the answers to out. */
    public void attach(final InputStream in, final OutputStream o) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] body = readFrame(in);
                        if (body == null)
                            continue;
                        byte[] reply;
                        synchronized (Bc003Reader.this) {
                            reply = answer(body);
                        }
                        if (reply != null)
                            send(o, reply);
                    }
                } catch (IOException e) {
                    // the link was closed
                }
            }
        }, "bc003-reader");
        t.setDaemon(true);
        t.start();
    }

    /** The body of the next frame, or null when its CRC is wrong. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int prev = 0, b;
        while ((b = next(in)) != 0x5B || prev != 0x5A)
            prev = b;
        int lo = next(in), flags = next(in);
        int len = ((flags & 0x0F) << 8) | lo;
        byte[] frame = new byte[len + 4];
        frame[0] = 0x5A;
        frame[1] = 0x5B;
        frame[2] = (byte) lo;
        frame[3] = (byte) flags;
        for (int i = 4; i < frame.length; i++)
            frame[i] = (byte) next(in);
        byte[] crc = CRC16.bytesToCrc16(CRC16.bytesSub(frame, 0, frame.length - 2));
        if (crc[1] != frame[frame.length - 2] || crc[0] != frame[frame.length - 1])
            return null;
        return CRC16.bytesSub(frame, 4, len - 2);
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new IOException("closed");
        return b;
    }

    private static void send(OutputStream o, byte[] body) throws IOException {
        int len = body.length + 2;
        byte[] frame = CRC16.bytesAppend(new byte[]{0x5A, 0x5B, (byte) len, (byte) ((len >> 8) & 0x0F)}, body);
        byte[] crc = CRC16.bytesToCrc16(frame);
        o.write(CRC16.bytesAppend(frame, new byte[]{crc[1], crc[0]}));
        o.flush();
    }

    private byte[] answer(byte[] body) {
        String apdu = HexTools.bytesToHexString(CRC16.bytesSub(body, 0, 4));
        byte[] data = CRC16.bytesSub(body, 4, body.length - 4);
        try {
            switch (apdu) {
                case "7e100000": // terminal information
                    return CRC16.bytesAppend(terminalInfo(), OK);
                case "7a030000": { // the reader's public key: its modulus
                    byte[] modulus = ((RSAPublicKey) rsa.getPublic()).getModulus().toByteArray();
                    return CRC16.bytesAppend(modulus, OK);
                }
                case "74010000": { // the phone's random number under the public key; the reader's own back
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                    String random1 = HexTools.bytesToHexString(c.doFinal(data));
                    byte[] random2 = new byte[32];
                    new SecureRandom().nextBytes(random2);
                    String digest = SHAUtil.shaEncrypt(random1 + HexTools.bytesToHexString(random2));
                    cipherKey = digest.substring(0, 32);
                    macKey = digest.substring(16, 48);
                    return CRC16.bytesAppend(random2, OK);
                }
                case "74020000": // a command through the secure channel
                    return tunnel(data);
                default:
                    return new byte[]{0x6D, 0x00};
            }
        } catch (Exception e) {
            return new byte[]{0x6F, 0x00};
        }
    }

    private byte[] terminalInfo() {
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        map.put("01", serial.getBytes());
        map.put("06", posType.getBytes());
        map.put("14", "F80-V1.0".getBytes());
        byte[] out = new byte[0];
        for (String tag : new String[]{"01", "06", "14"}) {
            byte[] v = map.get(tag);
            out = CRC16.bytesAppend(out, CRC16.bytesAppend(new byte[]{(byte) Integer.parseInt(tag, 16), (byte) v.length}, v));
        }
        return out;
    }

    private byte[] tunnel(byte[] data) throws Exception {
        byte[] sec = CRC16.bytesSub(data, 0, data.length - 8);
        byte[] mac = CRC16.bytesSub(data, data.length - 8, 8);
        if (cipherKey == null || !Arrays.equals(mac, DES3Utils.DES_CBC_MAC_8(sec, HexTools.hexStringToBytes(macKey))))
            return new byte[]{0x69, (byte) 0x88};
        byte[] plain = DES3Utils.DES3_ECB_decrypt(sec, DES3Utils.toDES3Key(HexTools.hexStringToBytes(cipherKey)));
        int end = plain.length - 1;
        while (end > 0 && plain[end] == 0)
            end--;
        byte[] inner = CRC16.bytesSub(plain, 0, end); // ISO padding: 80 00 ...
        byte[] reply = command(HexTools.bytesToHexString(CRC16.bytesSub(inner, 0, 4)),
                CRC16.bytesSub(inner, 4, inner.length - 4));
        if (reply == null)
            return null;
        byte[] secBin = DES3Utils.DES3_ECB_encrypt(CRC16.bytesAppend(reply, OK),
                DES3Utils.toDES3Key(HexTools.hexStringToBytes(cipherKey)));
        byte[] replyMac = DES3Utils.DES_CBC_MAC_8(secBin, HexTools.hexStringToBytes(macKey));
        return CRC16.bytesAppend(CRC16.bytesAppend(secBin, replyMac), OK);
    }

    /** The answer to a command inside the channel, without its status; null: no answer yet. */
    private byte[] command(String apdu, byte[] data) throws Exception {
        Map<String, byte[]> tlv = TlvUtils.parseTLV(data, 0, data.length);
        if (apdu.equals("72050000")) { // working keys, each with its check value
            byte[] pik = tlv.get("02"), mak = tlv.get("03"), tdk = tlv.get("04");
            if (!checked(pik) || !checked(mak) || !checked(tdk))
                return WRONG_CHECK_VALUE;
            pinKey = key(pik);
            macWorkKey = key(mak);
            trackKey = key(tdk);
            return new byte[]{0x00};
        }
        if (apdu.startsWith("720107")) { // card request
            if (!cardPresented) {
                waitingForCard = true;
                return null;
            }
            return cardRecord(tlv);
        }
        if (apdu.equals("72010000")) { // close the card module: a waiting request ends
            waitingForCard = false;
            return new byte[]{0x00};
        }
        if (apdu.equals("72020000")) { // the PIN keyed for the inserted card: its block, the cryptogram
            Map<String, byte[]> map = new HashMap<String, byte[]>();
            map.put("9f26", x919(macWorkKey, cardNumber.getBytes()));
            map.put("99", pinBlock(pin, cardNumber));
            return TlvUtils.encodeTlv(map, new String[]{"9f26", "99"});
        }
        if (apdu.equals("72060000")) // MAC of the message under the MAC key
            return x919(macWorkKey, tlv.get("06"));
        if (apdu.equals("72070000")) // PIN block of the PIN and the card number, under the PIN key
            return pinBlock(new String(tlv.get("09")), new String(tlv.get("07")));
        return new byte[]{0x6D, 0x00};
    }

    private byte[] cardRecord(Map<String, byte[]> request) throws Exception {
        lastAmount = String.valueOf(Long.parseLong(HexTools.bytesToHexString(request.get("9f02"))));
        String track2 = cardNumber + "D" + expiry + "2201234567890";
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        map.put("9f39", new byte[]{(byte) (!chipCard ? 0x02 : pin == null ? 0x07 : 0x05)});
        map.put("5a", HexTools.hexStringToBytes(padF(cardNumber)));
        map.put("5f24", HexTools.hexStringToBytes(expiry + "31"));
        map.put("57", tdes(trackKey, padTo8(HexTools.hexStringToBytes(padF(track2)))));
        map.put("9f02", request.get("9f02"));
        map.put("9a", request.get("9a"));
        map.put("9f21", request.get("9f21"));
        map.put("9c", request.get("9c"));
        if (chipCard) {
            map.put("5f34", new byte[]{0x01});
            map.put("5f2a", new byte[]{0x01, 0x56});
            map.put("9f26", x919(macWorkKey, CRC16.bytesAppend(request.get("9f02"), request.get("9a"))));
        }
        String[] tags = {"9f39", "5a", "5f24", "57", "9f02", "9a", "9f21", "9c", "5f34", "5f2a", "9f26"};
        return CRC16.bytesAppend(new byte[]{0x00}, TlvUtils.encodeTlv(map, tags));
    }

    private boolean checked(byte[] keyAndCheck) throws Exception {
        if (keyAndCheck == null || keyAndCheck.length != 20)
            return false;
        return Arrays.equals(checkValue(key(keyAndCheck)), CRC16.bytesSub(keyAndCheck, 16, 4));
    }

    /** The key of a key and its check value, out from under the master key. */
    private byte[] key(byte[] keyAndCheck) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, DES3Utils.toDES3Key(masterKey));
        return c.doFinal(CRC16.bytesSub(keyAndCheck, 0, 16));
    }

    /** The check value a bank sends with a working key: the key encrypting zeros, 4 bytes. */
    public static byte[] checkValue(byte[] key16) throws Exception {
        return CRC16.bytesSub(tdes(key16, new byte[8]), 0, 4);
    }

    static byte[] tdes(byte[] key16, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, DES3Utils.toDES3Key(key16));
        return c.doFinal(data);
    }

    /** ANSI X9.19 with a double-length key. */
    static byte[] x919(byte[] key16, byte[] data) throws Exception {
        Cipher left = Cipher.getInstance("DES/ECB/NoPadding"), right = Cipher.getInstance("DES/ECB/NoPadding");
        javax.crypto.spec.SecretKeySpec l = new javax.crypto.spec.SecretKeySpec(key16, 0, 8, "DES");
        javax.crypto.spec.SecretKeySpec r = new javax.crypto.spec.SecretKeySpec(key16, 8, 8, "DES");
        left.init(Cipher.ENCRYPT_MODE, l);
        byte[] h = new byte[8];
        byte[] padded = padTo8(data);
        for (int off = 0; off < padded.length; off += 8) {
            for (int i = 0; i < 8; i++)
                h[i] ^= padded[off + i];
            h = left.doFinal(h);
        }
        right.init(Cipher.DECRYPT_MODE, r);
        return left.doFinal(right.doFinal(h));
    }

    /** ISO 9564 format 0. */
    private byte[] pinBlock(String pin, String pan) throws Exception {
        StringBuilder field = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
        while (field.length() < 16)
            field.append('F');
        byte[] p = HexTools.hexStringToBytes(field.toString());
        byte[] a = HexTools.hexStringToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++)
            p[i] ^= a[i];
        return tdes(pinKey, p);
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 1 ? digits + "F" : digits;
    }

    private static byte[] padTo8(byte[] b) {
        return b.length % 8 == 0 ? b : Arrays.copyOf(b, (b.length + 7) / 8 * 8);
    }
}
