/*
 * Stand-in for the BBPOS WisePad card reader (M188, M368, M380), a device that can't be had here.
 * It sits at the far end of the Bluetooth link that com.bbpos.audio.CardReader2 opens and answers
 * in the SDK's own framing: two header bytes, category and sequence in one byte, a two-byte
 * length, BER-TLV data and an XOR check byte; a command the SDK resends is answered again. The
 * reader's KSN, its main key and the card presented (number, chip or stripe, PIN typed on the
 * keypad) are what a test sets; keys, amounts, PINs and MAC data are what the SDK sent, worked
 * with 3DES as a reader would. A working key comes as 8 bytes under the main key, 4 bytes of check
 * value and 4 bytes of padding; one whose check value does not match is not taken.
 */
package standin.reader.bbpos;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WisePadReader {
    // commands the SDK sends
    private static final int READ_SETTINGS = 0x8F12, CHECK_CARD = 0x800A, START_PIN_ENTRY = 0x000F,
            CANCEL = 0x0239, START_EMV = 0x8108, SET_AMOUNT = 0x0118, FINAL_CONFIRM = 0x8206,
            ONLINE_RESULT = 0x023B, ENCRYPT_PIN = 0x8F10, ENCRYPT_DATA = 0x8F0E;
    // messages the reader sends
    private static final int DEVICE_INFO = 0x0E08, CHECK_CARD_RESULT = 0x0E12, PIN_RESULT = 0x0E18,
            ENCRYPT_DATA_RESULT = 0x0E1E, TERMINAL_READY = 0x0E20, ONLINE_PROCESS = 0x0E32,
            FINAL_CONFIRM_REQUEST = 0x0E38, PIN_BLOCK_RESULT = 0x0E50, CANCEL_RESULT = 0x0E5E;
    private static final String EXPIRY = "2812", SERVICE_CODE = "201";

    private final String ksn;
    private final String mainKey;
    private volatile String pan;
    private volatile boolean chip;
    private volatile String pin;
    private volatile boolean corrupt;
    private volatile int requests;
    private String pinKey = "", dataKey = "", macKey = "";
    private volatile String amount = "000000000000";
    private volatile String macData;
    private OutputStream toHost;

    /** ksn in hex digits, as the reader reports it for its EMV key; the main key in hex. */
    public WisePadReader(String ksn, String mainKey) {
        this.ksn = ksn;
        this.mainKey = mainKey;
    }

    /** The card the next check presents, read from its chip or its stripe, and the PIN typed for it. */
    public void setCard(String pan, boolean chip, String pin) {
        this.pan = pan;
        this.chip = chip;
        this.pin = pin;
    }

    /** Every frame from now on goes out with a wrong check byte. */
    public void corruptReplies() {
        corrupt = true;
    }

    /** How many commands, resends included, the reader has answered. */
    public int requests() {
        return requests;
    }

    /** The data of the last MAC asked for, in hex. */
    public String macData() {
        return macData;
    }

    /** The amount the reader shows, 12 digits in fen, as the last card check or amount set sent it. */
    public String amount() {
        return amount;
    }

    /** Serves the link on a thread of its own until the host side closes. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        this.toHost = toHost;
        Thread t = new Thread("wisepad-reader") {
            @Override
            public void run() {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    while (true) {
                        int available = fromHost.available();
                        if (available == 0) {
                            Thread.sleep(5);
                            continue;
                        }
                        byte[] chunk = new byte[available];
                        int n = fromHost.read(chunk);
                        buffer.write(chunk, 0, n);
                        byte[] all = buffer.toByteArray();
                        while (all.length >= 5 && all.length >= 6 + (((all[3] & 0xFF) << 8) | (all[4] & 0xFF))) {
                            int size = 6 + (((all[3] & 0xFF) << 8) | (all[4] & 0xFF));
                            byte[] frame = new byte[size];
                            System.arraycopy(all, 0, frame, 0, size);
                            serve(frame);
                            byte[] rest = new byte[all.length - size];
                            System.arraycopy(all, size, rest, 0, rest.length);
                            all = rest;
                        }
                        buffer.reset();
                        buffer.write(all, 0, all.length);
                    }
                } catch (IOException | InterruptedException e) {
                    // the host closed the link
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void serve(byte[] frame) throws IOException {
        int header = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        if ((header & 0xFF00) == 0x8E00) {
            return; // the host's acknowledgement of a reader message
        }
        byte[] data = new byte[frame.length - 6];
        System.arraycopy(frame, 5, data, 0, data.length);
        Map<String, String> tags = parse(hex(data));
        requests++;
        switch (header) {
            case READ_SETTINGS:
                send(DEVICE_INFO, tlv("D3", hex("WP368".getBytes())) + tlv("D7", hex("1.0.0".getBytes()))
                        + tlv("DF06", ksn));
                break;
            case CHECK_CARD:
                keys(tags);
                if (tags.containsKey("9F02")) {
                    amount = tags.get("9F02");
                }
                if (pan == null) {
                    break; // waits for a card that is never presented
                } else if (chip) {
                    send(CHECK_CARD_RESULT, tlv("DF50", "01"));
                } else {
                    String track2 = encrypt(dataKey, pan + "D" + EXPIRY + SERVICE_CODE);
                    send(CHECK_CARD_RESULT, tlv("DF50", "02") + tlv("C4", masked()) + tlv("DF03", padF(pan))
                            + tlv("5F30", "0" + SERVICE_CODE) + tlv("D1", String.format("%02X", track2.length() / 2) + track2));
                }
                break;
            case START_PIN_ENTRY:
                send(PIN_RESULT, tlv("DF51", "00") + tlv("CE", pinBlock(pin, pan)) + tlv("DF05", ksn));
                break;
            case ENCRYPT_PIN:
                keys(tags);
                send(PIN_BLOCK_RESULT, tlv("DE", "00") + tlv("CE", pinBlock(tags.get("DF28"), tags.get("DF03"))) + tlv("DF05", ksn));
                break;
            case ENCRYPT_DATA:
                keys(tags);
                String key = tags.containsKey("DF5C") ? working(tags.get("DF5C"), macKey) : macKey;
                macData = tags.get("DF1E");
                send(ENCRYPT_DATA_RESULT, tlv("DE", "00") + tlv("DF0B", mac(key, tags.get("DF1E"))));
                break;
            case CANCEL:
                send(CANCEL_RESULT, tlv("DE", "00") + tlv("DF59", tags.get("DF59")));
                break;
            case START_EMV:
                keys(tags);
                send(TERMINAL_READY, "");
                break;
            case SET_AMOUNT:
                amount = tags.get("9F02");
                send(FINAL_CONFIRM_REQUEST, "");
                break;
            case FINAL_CONFIRM:
                if (!"00".equals(tags.get("DE"))) {
                    break;
                }
                String online = tlv("C4", masked()) + tlv("5F34", "01") + tlv("9F02", amount)
                        + tlv("C8", encrypt(dataKey, pan + "D" + EXPIRY + SERVICE_CODE))
                        + tlv("DF823E", tlv("9F02", amount) + tlv("5A", padF(pan))) + tlv("99", pinBlock(pin, pan));
                send(ONLINE_PROCESS, tlv("DF3B", online));
                break;
            case ONLINE_RESULT:
                // DD04 and four reserved bytes, then the host's answer, which the batch data carries
                String answer = hex(data).substring(12);
                send(ONLINE_PROCESS, tlv("DF3D", answer + tlv("9F02", amount)));
                break;
            default:
                requests--;
        }
    }

    private void keys(Map<String, String> tags) throws IOException {
        if (tags.containsKey("DF8254")) {
            pinKey = working(tags.get("DF8254"), pinKey);
        }
        if (tags.containsKey("DF8255")) {
            dataKey = working(tags.get("DF8255"), dataKey);
        }
        if (tags.containsKey("DF8256")) {
            macKey = working(tags.get("DF8256"), macKey);
        }
    }

    /** The clear key of a working key as sent, or the key held before when its check value fails. */
    private String working(String sent, String held) throws IOException {
        String key = decrypt(mainKey, sent.substring(0, 16));
        return sent.length() >= 24 && des3(key, "0000000000000000").startsWith(sent.substring(16, 24)) ? key : held;
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private String masked() {
        StringBuilder m = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            m.append('F');
        }
        m.append(pan.substring(pan.length() - 4));
        return m.length() % 2 == 0 ? m.toString() : m + "F";
    }

    /** ISO 9564 format 0 under the PIN key: PIN field XOR the 12 PAN digits before the check digit. */
    private String pinBlock(String pinDigits, String cardNumber) throws IOException {
        String clear = String.format("%02d", pinDigits.length()) + pinDigits;
        while (clear.length() < 16) {
            clear += "F";
        }
        String panField = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        long block = Long.parseUnsignedLong(clear, 16) ^ Long.parseUnsignedLong(panField, 16);
        return des3(pinKey, String.format("%016X", block));
    }

    /** The 8-byte blocks of the data (zero padded) XORed together, then 3DES under the key. */
    private static String mac(String key, String dataHex) throws IOException {
        byte[] d = unhex(dataHex);
        byte[] x = new byte[8];
        for (int i = 0; i < d.length; i++) {
            x[i % 8] ^= d[i];
        }
        return des3(key, hex(x));
    }

    /** Text in ASCII, padded with F to whole blocks, under 3DES. */
    private static String encrypt(String key, String text) throws IOException {
        String h = hex(text.getBytes());
        while (h.length() % 16 != 0) {
            h += "FF";
        }
        return des3(key, h);
    }

    private static String des3(String keyHex, String dataHex) throws IOException {
        return des3(keyHex, dataHex, Cipher.ENCRYPT_MODE);
    }

    private static String decrypt(String keyHex, String dataHex) throws IOException {
        return des3(keyHex, dataHex, Cipher.DECRYPT_MODE);
    }

    /** ECB under a single (8-byte) or double-length (16-byte) key. */
    private static String des3(String keyHex, String dataHex, int mode) throws IOException {
        try {
            byte[] k = unhex((keyHex + keyHex + keyHex).substring(0, 48));
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(k, "DESede"));
            return hex(c.doFinal(unhex(dataHex)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void send(int header, String dataHex) throws IOException {
        byte[] data = unhex(dataHex);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(header >> 8);
        f.write(header);
        f.write(0);
        f.write(data.length >> 8);
        f.write(data.length);
        f.write(data, 0, data.length);
        byte sum = 0;
        for (byte b : f.toByteArray()) {
            sum ^= b;
        }
        f.write(corrupt ? sum ^ 0x55 : sum);
        toHost.write(f.toByteArray());
        toHost.flush();
    }

    private static String tlv(String tag, String valueHex) {
        int n = valueHex.length() / 2;
        String length = n < 0x80 ? String.format("%02X", n) : n < 0x100 ? String.format("81%02X", n) : String.format("82%04X", n);
        return tag + length + valueHex;
    }

    /** The top-level items of BER-TLV hex, tag to value. */
    private static Map<String, String> parse(String h) {
        Map<String, String> tags = new LinkedHashMap<>();
        int i = 0;
        while (i + 4 <= h.length()) {
            int start = i;
            int first = Integer.parseInt(h.substring(i, i + 2), 16);
            i += 2;
            if ((first & 0x1F) == 0x1F) {
                while ((Integer.parseInt(h.substring(i, i + 2), 16) & 0x80) != 0) {
                    i += 2;
                }
                i += 2;
            }
            String tag = h.substring(start, i);
            int len = Integer.parseInt(h.substring(i, i + 2), 16);
            i += 2;
            if (len > 0x80) {
                int count = len & 0x7F;
                len = Integer.parseInt(h.substring(i, i + count * 2), 16);
                i += count * 2;
            }
            tags.put(tag, h.substring(i, i + len * 2));
            i += len * 2;
        }
        return tags;
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }
}
