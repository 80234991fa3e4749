/*
 * Stand-in for the I21B card reader, a device that can't be had here: it sits at the far end of
 * the Bluetooth serial link that com.velraria.sdk.bluetooth.BluetoothConnection opens and answers
 * each frame in the SDK's framing (0x4D, length, command with its 8-byte MAC, XOR; replies are
 * 0x6D, length, command echo, status, data length, data, XOR). It checks the MAC under the key of
 * com.itron.mackey.ConstantMacKey. The serial number and the card are what a test sets; keys, the
 * amount, the PIN block and the MAC data are what the SDK sent, worked with 3DES as a reader would.
 */
package standin.reader.i21b;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class I21bReader {
    private static final String LINK_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final byte ACK = (byte) 0x80, OK = 0x00, REFUSED = 0x01, BAD_MAC = (byte) 0xFE;

    private final byte[] serialNo;
    private volatile String cardNumber;
    private volatile boolean chip = true;
    private volatile boolean corruptNext;
    private byte[] pinKey, macKey, trackKey;
    private final SecureRandom random = new SecureRandom();

    /** serialNo: the 8-character PSAM number the reader reports as its id and KSN */
    public I21bReader(String serialNo) {
        this.serialNo = serialNo.getBytes();
    }

    /** The card the next read presents, chip or magnetic stripe. */
    public void setCard(String cardNumber, boolean chip) {
        this.cardNumber = cardNumber;
        this.chip = chip;
    }

    /** The next reply goes out with a wrong check byte. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    /** Serves the link on a thread of its own until the host side closes. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        Thread t = new Thread("i21b-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] command = readFrame(fromHost);
                        if (command != null) {
                            answer(command, toHost);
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
        int head;
        while ((head = in.read()) != 0x4D) {
            if (head < 0) {
                throw new IOException("closed");
            }
        }
        int length = (in.read() << 8) | in.read();
        byte[] frame = new byte[length + 4];
        frame[0] = 0x4D;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        for (int i = 3; i < frame.length; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            frame[i] = (byte) b;
        }
        if (xor(frame, frame.length - 1) != frame[frame.length - 1]) {
            return null;
        }
        return Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    private void answer(byte[] maced, OutputStream out) throws IOException {
        byte[] command = Arrays.copyOf(maced, maced.length - 8);
        byte[] echo = {command[1], command[2], command[3]};
        if (!Arrays.equals(Arrays.copyOfRange(maced, maced.length - 8, maced.length - 4),
                linkMac(command, Arrays.copyOfRange(maced, maced.length - 4, maced.length)))) {
            send(out, echo, BAD_MAC, new byte[0]);
            return;
        }
        int op = ((command[1] & 0xFF) << 8) | (command[2] & 0xFF);
        switch (op) {
            case 0x0200:
                send(out, echo, OK, concat(serialNo, "I21B000001".getBytes(), new byte[]{4}, "V1.0".getBytes()));
                break;
            case 0x0210:
                loadKeys(command);
                send(out, echo, OK, new byte[0]);
                break;
            case 0x0206:
                send(out, echo, OK, mac(Arrays.copyOfRange(command, 11, command.length)));
                break;
            case 0x0220:
                send(out, echo, pinKey == null ? REFUSED : OK, pinBlock(command));
                break;
            case 0x02A0:
                send(out, echo, ACK, new byte[0]);
                pause();
                send(out, echo, cardNumber == null ? REFUSED : OK, cardNumber == null ? new byte[0] : card(command));
                break;
            default:
                send(out, echo, REFUSED, new byte[0]);
        }
    }

    /** TLVs 01, 02, 03 after the 8-byte header: PIN key, MAC key, track key */
    private void loadKeys(byte[] command) {
        int i = 8;
        while (i + 2 <= command.length) {
            byte[] value = Arrays.copyOfRange(command, i + 2, i + 2 + (command[i + 1] & 0xFF));
            if (command[i] == 1) {
                pinKey = value;
            } else if (command[i] == 2) {
                macKey = value;
            } else if (command[i] == 3) {
                trackKey = value;
            }
            i += 2 + value.length;
        }
    }

    /** first 4 bytes of the 3DES-CBC MAC, as 8 hex characters */
    private byte[] mac(byte[] data) {
        if (macKey == null) {
            return new byte[0];
        }
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] cbc = des3(macKey, padded, true, "CBC");
        return hex(Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length - 4)).getBytes();
    }

    /** the block the SDK enciphered under its session key, re-enciphered under the PIN key */
    private byte[] pinBlock(byte[] command) {
        int at = 6;
        byte[] seed = Arrays.copyOfRange(command, at + 1, at + 1 + command[at]);
        at += 1 + seed.length;
        byte[] enciphered = Arrays.copyOfRange(command, at + 1, at + 1 + command[at]);
        byte[] session = concat(des3(concat(serialNo, serialNo), seed, true, "ECB"),
                des3(concat(serialNo, serialNo), not(seed), true, "ECB"));
        byte[] clear = des3(session, enciphered, false, "ECB");
        return pinKey == null ? new byte[0] : des3(pinKey, clear, true, "ECB");
    }

    /**
     * Card data in the reader's layout: 4 flag bytes (cipher and plain track lengths sent, PAN
     * sent), the card format (1 chip, 0 stripe), the enciphered track 2 with a 4-byte random
     * number, the lengths, the expiry date, the card number, the PAN, for a chip its serial
     * number, CVM and field 55 (with the amount it was sent), then the KSN.
     */
    private byte[] card(byte[] command) {
        int at = 6 + 1 + 4 + 4 + 3 + 3;
        at += 1 + command[at];
        String amount = new String(Arrays.copyOfRange(command, at + 1, at + 1 + command[at]));
        String track = cardNumber + "D29122010000";
        byte[] trackBytes = unhex(track.length() % 2 == 0 ? track : track + "F");
        byte[] enciphered = trackKey == null ? trackBytes
                : des3(trackKey, Arrays.copyOf(trackBytes, (trackBytes.length + 7) / 8 * 8), true, "ECB");
        byte[] rand = new byte[4];
        random.nextBytes(rand);
        byte[] tracks = concat(enciphered, rand);
        String pan = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        byte[] body = concat(new byte[]{(byte) 0x88, 0, 0, 0, (byte) (chip ? 1 : 0), (byte) tracks.length}, tracks,
                new byte[]{0, (byte) enciphered.length, 0, 0, (byte) track.length(), 0}, "2912".getBytes(),
                new byte[]{(byte) cardNumber.length()}, cardNumber.getBytes(), unhex(pan));
        if (chip) {
            byte[] field55 = unhex("9F0206" + String.format("%012d", Long.parseLong(amount.trim())) + "5F340101");
            body = concat(body, new byte[]{1, 1}, unhex("420300"),
                    new byte[]{(byte) (field55.length >> 8), (byte) field55.length}, field55);
        }
        return concat(body, new byte[]{(byte) serialNo.length}, serialNo);
    }

    private void send(OutputStream out, byte[] echo, byte status, byte[] data) throws IOException {
        byte[] payload = concat(echo, new byte[]{status, (byte) (data.length >> 8), (byte) data.length}, data);
        byte[] frame = concat(new byte[]{0x6D, (byte) (payload.length >> 8), (byte) payload.length}, payload, new byte[1]);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        if (corruptNext) {
            corruptNext = false;
            frame[frame.length - 1] ^= 0x5A;
        }
        out.write(frame);
        out.flush();
        pause();
    }

    /** frames go out one at a time, as a reader's radio sends them */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** the SDK's MAC: its session key enciphers FF 00 r r r r AA 55 and its complement */
    private static byte[] linkMac(byte[] command, byte[] r) {
        byte[] p = {(byte) 0xFF, 0, r[0], r[1], r[2], r[3], (byte) 0xAA, 0x55};
        byte[] key = unhex(LINK_KEY);
        byte[] session = concat(des3(key, p, true, "ECB"), des3(key, not(p), true, "ECB"));
        byte[] block = new byte[8];
        for (int i = 0; i < command.length; i++) {
            block[i % 8] ^= command[i];
        }
        return Arrays.copyOf(des3(session, block, true, "ECB"), 4);
    }

    private static byte[] des3(byte[] key16, byte[] data, boolean encrypt, String mode) {
        try {
            byte[] k = concat(key16, Arrays.copyOf(key16, 8));
            Cipher c = Cipher.getInstance("DESede/" + mode + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(k, "DESede");
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if ("CBC".equals(mode)) {
                c.init(op, spec, new IvParameterSpec(new byte[8]));
            } else {
                c.init(op, spec);
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] not(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) ~b[i];
        }
        return r;
    }

    private static byte xor(byte[] b, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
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

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }
}
