/*
 * Stand-in for the ITRON audio-jack card reader, a device that can't be had here: it sits at the
 * far end of the phone's audio jack that com.b.a.audio.AudioSession plays to and records from.
 * It hears the PCM the SDK plays (com.b.a.fsk.F2fEncoder's rules: a lead of 1s, then each byte as
 * a 0 start bit, eight bits low bit first and a 1 stop bit; a 1 is one cycle of the mark tone, a 0
 * two cycles of the space tone) and says its replies back into the microphone by the rules
 * com.b.a.util.FskDecoder reads (the same bits, a lead of 1s, the frame, a tail of 1s, silence).
 * Commands come in the SDK's frames (0x4D, length, command with its 8-byte MAC, XOR) and are
 * checked against the key of com.itron.mackey.ConstantMacKey; replies are 0x6D, length, the
 * command echo, a status, a data length, the data, XOR. The PSAM number, the track key and the
 * card are what a test sets; the amount and date in the card's IC data are what the SDK sent. A
 * card read waits for a card until one is set or the SDK stops it.
 */
package standin.reader.itron;

import com.itron.mackey.ConstantMacKey;
import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ItronReader {
    /** bits a second and the tones of a 1 and a 0, both ways: the SDK's line at send speed 1 */
    private static final int BAUD = 1000, MARK = 1000, SPACE = 2000;
    private static final int LEVEL = 30000;
    private static final byte ACK = (byte) 0x80, OK = 0x00, REFUSED = 0x01, BAD_MAC = (byte) 0xFE;
    private static final byte[] TERMINAL_ID = "ITRON00001".getBytes(), VERSION = "V2.0".getBytes();

    private final byte[] psamNumber;
    private final byte[] trackKey;
    private final SecureRandom random = new SecureRandom();
    private String cardNumber;
    private boolean chip;
    private boolean corruptNext;
    private byte[] cardRead;
    private final List<String> resultCodes = new ArrayList<>();

    // what is heard: the sign and length of the current half wave, the half waves and their
    // length (in quarter bits) of the bit under way, and the bits since the signal began
    private int sign, run, halves, quarters;
    private final List<Integer> bits = new ArrayList<>();

    // what is to be said: frames not yet turned to sound, and the sound not yet taken
    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    private byte[] sound = new byte[0];
    private int said;

    /** psamNumber, trackKey: 16 and 32 hex digits */
    public ItronReader(String psamNumber, String trackKey) {
        this.psamNumber = unhex(psamNumber);
        this.trackKey = unhex(trackKey);
    }

    /** The card swiped or inserted: the read under way (or the next one) gets it. */
    public synchronized void setCard(String cardNumber, boolean chip) {
        this.cardNumber = cardNumber;
        this.chip = chip;
        if (cardRead != null) {
            cardPresented();
        }
    }

    /** The next reply goes out with a wrong check byte. */
    public synchronized void corruptNextReply() {
        corruptNext = true;
    }

    /** Waits for the next IC result code the SDK writes back to the card, as sent (e.g. "00"). */
    public synchronized String awaitResultCode(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (resultCodes.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return resultCodes.isEmpty() ? null : resultCodes.remove(0);
    }

    /** What the phone plays at the jack: 16-bit little-endian mono PCM at sampleRate. */
    public synchronized void hear(byte[] pcm, int sampleRate) {
        // a mark half wave is half a bit long, a space half wave a quarter: part them at 3/8
        double longHalf = sampleRate * 3.0 / (8 * BAUD);
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = Integer.signum((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
            if (s == sign) {
                run++;
                continue;
            }
            if (sign != 0) {
                halfWave(run > longHalf);
            }
            if (s == 0) {
                signalEnded();
            }
            sign = s;
            run = 1;
        }
    }

    private void halfWave(boolean isLong) {
        halves++;
        quarters += isLong ? 2 : 1;
        if (quarters >= 4) {
            bits.add(halves <= 2 ? 1 : 0);
            halves = 0;
            quarters = 0;
        }
    }

    /** the bits become bytes (start bit, eight bits low first, stop bit), the bytes a frame */
    private void signalEnded() {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        for (int i = 0; i + 9 < bits.size(); ) {
            if (bits.get(i) == 1) {
                i++;
                continue;
            }
            int b = 0;
            for (int j = 0; j < 8; j++) {
                b |= bits.get(i + 1 + j) << j;
            }
            heard.write(b);
            i += 10;
        }
        bits.clear();
        halves = 0;
        quarters = 0;
        byte[] d = heard.toByteArray();
        if (d.length < 4 || d[0] != 0x4D) {
            return;
        }
        int length = ((d[1] & 0xFF) << 8) | (d[2] & 0xFF);
        if (3 + length >= d.length || xor(d, 3 + length) != d[3 + length]) {
            return;
        }
        answer(Arrays.copyOfRange(d, 3, 3 + length));
    }

    private void answer(byte[] frame) {
        if (frame.length < 6) {
            return;
        }
        byte[] command = Arrays.copyOf(frame, Math.min(frame.length, 6 + (((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF))));
        byte[] echo = {command[1], command[2], command[3]};
        int op = ((command[1] & 0xFF) << 8) | (command[2] & 0xFF);
        if (op == 0x0909) {
            // stop swipe: sent without a MAC and not answered
            cardRead = null;
            return;
        }
        if (frame.length != command.length + 8 || !Arrays.equals(Arrays.copyOfRange(frame, command.length, command.length + 4),
                linkMac(command, Arrays.copyOfRange(frame, command.length + 4, frame.length)))) {
            send(echo, BAD_MAC, new byte[0]);
            return;
        }
        switch (op) {
            case 0x0200:
                send(echo, OK, concat(psamNumber, TERMINAL_ID, new byte[]{(byte) VERSION.length}, VERSION));
                break;
            case 0x02A0:
                send(echo, ACK, new byte[0]);
                cardRead = command;
                if (cardNumber != null) {
                    cardPresented();
                }
                break;
            case 0x0923:
                resultCodes.add(new String(Arrays.copyOfRange(command, 6, command.length)));
                notifyAll();
                send(echo, OK, new byte[0]);
                break;
            default:
                send(echo, REFUSED, new byte[0]);
        }
    }

    private void cardPresented() {
        byte[] command = cardRead;
        cardRead = null;
        send(new byte[]{command[1], command[2], command[3]}, OK, card(command));
    }

    /**
     * Card data in the layout the SDK reads: 4 flag bytes (cipher and plain track lengths sent,
     * PAN sent), the format (1 chip, 0 stripe), track 2 under the track key with a 4-byte random
     * number, the lengths, the expiry date, the card number, the PAN, for a chip its sequence
     * number, CVM and field 55 (amount and date as sent, then the AID), then the KSN.
     */
    private byte[] card(byte[] command) {
        // after the header: trade type, flags, date (yyyyMMdd), time, three counts, track 2
        int at = 6 + 1 + 4 + 4 + 3 + 3;
        at += 1 + command[at];
        String amount = new String(Arrays.copyOfRange(command, at + 1, at + 1 + command[at]));
        String date = hex(Arrays.copyOfRange(command, 12, 15));
        String track = cardNumber + "D29122010000";
        byte[] trackBytes = unhex(track.length() % 2 == 0 ? track : track + "F");
        byte[] enciphered = des3(trackKey, Arrays.copyOf(trackBytes, (trackBytes.length + 7) / 8 * 8));
        byte[] rand = new byte[4];
        random.nextBytes(rand);
        byte[] tracks = concat(enciphered, rand);
        String pan = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        byte[] body = concat(new byte[]{(byte) 0x88, 0, 0, 0, (byte) (chip ? 1 : 0), (byte) tracks.length}, tracks,
                new byte[]{0, (byte) enciphered.length, 0, 0, (byte) track.length(), 0}, "2912".getBytes(),
                new byte[]{(byte) cardNumber.length()}, cardNumber.getBytes(), unhex(pan));
        if (chip) {
            String cents = new BigDecimal(amount.trim()).movePointRight(2).toBigInteger().toString();
            byte[] field55 = unhex("9F0206" + String.format("%12s", cents).replace(' ', '0') + "9A03" + date
                    + "5F3401014F08A000000333010101");
            body = concat(body, new byte[]{1, 1}, unhex("420300"),
                    new byte[]{(byte) (field55.length >> 8), (byte) field55.length}, field55);
        }
        return concat(body, new byte[]{(byte) psamNumber.length}, psamNumber);
    }

    private void send(byte[] echo, byte status, byte[] data) {
        byte[] payload = concat(echo, new byte[]{status, (byte) (data.length >> 8), (byte) data.length}, data);
        byte[] frame = concat(new byte[]{0x6D, (byte) (payload.length >> 8), (byte) payload.length}, payload, new byte[1]);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        if (corruptNext) {
            corruptNext = false;
            frame[frame.length - 1] ^= 0x5A;
        }
        replies.add(frame);
    }

    /**
     * What the phone's microphone picks up, 16-bit little-endian mono PCM at sampleRate: the
     * replies not yet said, then silence. Fills length bytes and returns length.
     */
    public synchronized int speak(byte[] buffer, int offset, int length, int sampleRate) {
        while (sound.length - said < length && !replies.isEmpty()) {
            ByteArrayOutputStream more = new ByteArrayOutputStream();
            more.write(sound, said, sound.length - said);
            say(replies.poll(), sampleRate, more);
            sound = more.toByteArray();
            said = 0;
        }
        int n = Math.min(length, sound.length - said);
        System.arraycopy(sound, said, buffer, offset, n);
        Arrays.fill(buffer, offset + n, offset + length, (byte) 0);
        said += n;
        return length;
    }

    /** a lead of 100 ms of 1s, the frame's bytes, 50 ms of 1s, 20 ms of silence */
    private static void say(byte[] frame, int sampleRate, ByteArrayOutputStream out) {
        double[] carry = {0};
        for (int i = 0; i < BAUD / 10; i++) {
            bit(1, sampleRate, carry, out);
        }
        for (byte b : frame) {
            bit(0, sampleRate, carry, out);
            for (int j = 0; j < 8; j++) {
                bit((b >> j) & 1, sampleRate, carry, out);
            }
            bit(1, sampleRate, carry, out);
        }
        for (int i = 0; i < BAUD / 20; i++) {
            bit(1, sampleRate, carry, out);
        }
        out.write(new byte[sampleRate / 50 * 2], 0, sampleRate / 50 * 2);
    }

    /** one bit time of a square wave: one cycle of the mark tone, or two of the space tone */
    private static void bit(int bit, int sampleRate, double[] carry, ByteArrayOutputStream out) {
        double exact = (double) sampleRate / BAUD + carry[0];
        int n = (int) exact;
        carry[0] = exact - n;
        int cycles = (bit == 1 ? MARK : SPACE) / BAUD;
        for (int k = 0; k < n; k++) {
            double phase = (k + 0.5) * cycles / n;
            int v = phase - Math.floor(phase) < 0.5 ? LEVEL : -LEVEL;
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
        }
    }

    /** the SDK's MAC: the reader key enciphers FF 00 r r r r AA 55 and its complement */
    private static byte[] linkMac(byte[] command, byte[] r) {
        byte[] p = {(byte) 0xFF, 0, r[0], r[1], r[2], r[3], (byte) 0xAA, 0x55};
        byte[] key = unhex(ConstantMacKey.getMacKey(0));
        byte[] session = concat(des3(key, p), des3(key, not(p)));
        byte[] block = new byte[8];
        for (int i = 0; i < command.length; i++) {
            block[i % 8] ^= command[i];
        }
        return Arrays.copyOf(des3(session, block), 4);
    }

    /** 3DES-ECB under a double-length key */
    private static byte[] des3(byte[] key16, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(key16, Arrays.copyOf(key16, 8)), "DESede"));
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }
}
