/*
 * Stand-in for the M2/M5 card reader, a device that can't be had here: it sits at the far end of
 * the serial (SPP) link that com.melvelia.org.scf4a.ConnSession opens and answers each request
 * frame in the SDK's framing ("LK", length, 0x2F, instruction, mode, data, ETX, LRC; responses
 * carry 0x4F, the instruction, a two-digit respond code and the data). The serial number, the
 * card, the PIN typed on its keypad and its main key are what a test sets; keys, amounts and MAC
 * data are what the SDK sent, worked with 3DES as a reader would. A main key it is sent comes
 * under the main key it holds, the PIN and MAC keys under the main key. A card search gets no
 * answer until a card is set, as a reader waits for the card.
 */
package standin.reader.m2;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class M2Reader {
    private static final byte[] OK = {'0', '0'}, UNKNOWN = {'0', '1'};

    private final String serialNo;
    /** The terminal main key, double length. */
    public volatile byte[] masterKey = new byte[16];
    private volatile String cardNumber;
    private volatile boolean chip;
    private volatile String pin = "";
    private volatile boolean corruptNext;
    private volatile byte[] lastMacData;
    private String amount = "000000000000";
    private byte[] pinKey, macKey;
    private final SecureRandom random = new SecureRandom();

    public M2Reader(String serialNo) {
        this.serialNo = serialNo;
    }

    /** The card the next search finds, chip or magnetic stripe. */
    public void setCard(String cardNumber, boolean chip) {
        this.cardNumber = cardNumber;
        this.chip = chip;
    }

    /** The PIN the cardholder types when the reader asks for one. */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /** The amount of the last card search, 12 digits in fen. */
    public String amount() {
        return amount;
    }

    /** The data of the last MAC request, as the reader got it. */
    public byte[] lastMacData() {
        return lastMacData;
    }

    /** The next response goes out with a wrong LRC. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    /** Serves the link on a thread of its own until the host side closes. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        Thread t = new Thread("m2-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] request = readFrame(fromHost);
                        if (request != null) {
                            answer(request, toHost);
                        }
                    }
                } catch (IOException end) {
                    // link closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != 'L' || in.read() != 'K') {
            if (b < 0) {
                throw new IOException("closed");
            }
        }
        int length = (in.read() << 8) | in.read();
        byte[] frame = new byte[length + 6];
        frame[0] = 'L';
        frame[1] = 'K';
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        for (int i = 4; i < frame.length; i++) {
            if ((b = in.read()) < 0) {
                throw new IOException("closed");
            }
            frame[i] = (byte) b;
        }
        return lrc(frame, 2, frame.length - 1) == frame[frame.length - 1] ? frame : null;
    }

    private void answer(byte[] frame, OutputStream out) throws IOException {
        byte[] instruction = {frame[5], frame[6]};
        byte[] data = Arrays.copyOfRange(frame, 8, frame.length - 2);
        switch (((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF)) {
            case 0xF101:
                send(out, instruction, OK, concat(field(serialNo), field("M2-HW1"), field("M2-FW1")));
                break;
            case 0xF804:
                masterKey = des3(masterKey, Arrays.copyOfRange(data, 3, 3 + data[2]), Cipher.DECRYPT_MODE);
                send(out, instruction, OK, new byte[]{0});
                break;
            case 0xF805:
                byte[] key = des3(masterKey, Arrays.copyOfRange(data, 5, 5 + data[3]), Cipher.DECRYPT_MODE);
                if (data[1] == 0x05) {
                    pinKey = key;
                } else if (data[1] == 0x06) {
                    macKey = key;
                }
                send(out, instruction, OK, new byte[]{0});
                break;
            case 0xD121:
                amount = new String(Arrays.copyOfRange(data, 7, 19));
                if (cardNumber != null) {
                    send(out, instruction, OK, new byte[]{(byte) (chip ? 0x02 : 0x01)});
                }
                break;
            case 0xD122:
                send(out, instruction, OK, stripe());
                break;
            case 0x1C05:
                send(out, instruction, OK, chipData());
                break;
            case 0x1A21:
                send(out, instruction, OK, concat(new byte[]{0, 8}, pinBlock()));
                break;
            case 0x1A22:
                lastMacData = Arrays.copyOfRange(data, 4, data.length);
                send(out, instruction, OK, concat(new byte[]{5}, mac(lastMacData)));
                break;
            case 0xD1A0:
                send(out, instruction, OK, new byte[0]);
                break;
            default:
                send(out, instruction, UNKNOWN, new byte[0]);
        }
    }

    private String track2() {
        return cardNumber + "D2912201" + "0000";
    }

    /** state, plain tracks, serial, random, PAN, expiry, track lengths, track 2 and 3, service code */
    private byte[] stripe() {
        String track2 = track2();
        byte[] rand = new byte[8];
        random.nextBytes(rand);
        byte[] head = concat(new byte[]{0, 0}, Arrays.copyOf(serialNo.getBytes(), 8), rand,
                unhex(padF(cardNumber, 20)), unhex("2912"), new byte[]{0, (byte) track2.length(), 0});
        return concat(head, unhex(padF(track2, track2.length() + 1 & ~1)), new byte[2], "201".getBytes(), new byte[1]);
    }

    /** the card's TLV data after the reader's PBOC flow, with the amount it was sent */
    private byte[] chipData() {
        byte[] cryptogram = new byte[8];
        random.nextBytes(cryptogram);
        return concat(tlv("5A", unhex(padF(cardNumber, cardNumber.length() + 1 & ~1))),
                tlv("57", unhex(padF(track2(), track2().length() + 1 & ~1))), tlv("5F34", new byte[]{1}),
                tlv("9F02", unhex(amount)), tlv("9F26", cryptogram));
    }

    /** ISO 9564 format 0 block of the PIN and the card number, under the PIN key */
    private byte[] pinBlock() {
        String clear = padF(String.format("%02d", pin.length()) + pin, 16);
        String panField = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        byte[] block = unhex(clear);
        byte[] pan = unhex(panField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        return des3(pinKey, block);
    }

    /** the last block of the 3DES-CBC chain over the zero-padded data */
    private byte[] mac(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(macKey, Arrays.copyOf(macKey, 8)), "DESede"),
                    new IvParameterSpec(new byte[8]));
            byte[] chain = c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
            return Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(OutputStream out, byte[] instruction, byte[] code, byte[] data) throws IOException {
        int length = data.length + 6;
        byte[] frame = concat(new byte[]{'L', 'K', (byte) (length >> 8), (byte) length, 0x4F, instruction[0],
                instruction[1], 0, code[0], code[1]}, data, new byte[]{0x03, 0});
        frame[frame.length - 1] = lrc(frame, 2, frame.length - 1);
        if (corruptNext) {
            corruptNext = false;
            frame[frame.length - 1] ^= 0x5A;
        }
        out.write(frame);
        out.flush();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] des3(byte[] key16, byte[] data) {
        return des3(key16, data, Cipher.ENCRYPT_MODE);
    }

    private static byte[] des3(byte[] key16, byte[] data, int mode) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(concat(key16, Arrays.copyOf(key16, 8)), "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] field(String s) {
        return concat(new byte[]{(byte) s.length()}, s.getBytes());
    }

    private static byte[] tlv(String tag, byte[] value) {
        return concat(unhex(tag), new byte[]{(byte) value.length}, value);
    }

    private static String padF(String s, int length) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) {
            sb.append('F');
        }
        return sb.toString();
    }

    private static byte lrc(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] r = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, at, p.length);
            at += p.length;
        }
        return r;
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
