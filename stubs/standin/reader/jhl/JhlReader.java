/*
 * Stand-in for the A80/M60/HM600 card reader, a device that can't be had here: it sits at the far
 * end of the SPP link that com.renritec.jhlblueconn.JhlDevice opens and answers each frame in the SDK's
 * framing (STX LEN CMD DATA ETX LRC; replies carry CMD, a status byte, then the data). Serial
 * number, card number and card type are what a test sets; keys (under the master key a test sets),
 * amounts and PINs are what the SDK sent, worked with 3DES as a reader would.
 */
package standin.reader.jhl;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JhlReader {
    private static final int STX = 0x02, ETX = 0x03, FS = 0x1C;

    private final String serialNo;
    private volatile String cardNumber;
    private volatile String cardType = "0";
    private volatile boolean corruptNext;
    /** The terminal master key the working keys come under. */
    public volatile byte[] masterKey = new byte[16];
    /** The amount of the last card request in fen, as the reader shows it. */
    public volatile String lastAmount;
    private byte[] pinKey, macKey, trackKey;

    public JhlReader(String serialNo) {
        this.serialNo = serialNo;
    }

    /** The card the next read presents: type "0" swipe, "1" chip, "2" contactless; null = none. */
    public void setCard(String cardNumber, String cardType) {
        this.cardNumber = cardNumber;
        this.cardType = cardType;
    }

    /** The next reply goes out with a wrong LRC. */
    public void corruptNextReply() {
        corruptNext = true;
    }

    /** Serves the link on a thread of its own until the host side closes. */
    public void attach(final InputStream fromHost, final OutputStream toHost) {
        Thread t = new Thread("jhl-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] body = readFrame(fromHost);
                        byte[] reply = frame(answer(body));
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

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != STX) {
            if (b < 0) {
                throw new IOException("closed");
            }
        }
        int len = (readByte(in) << 8) | readByte(in);
        byte[] rest = new byte[len + 2];
        for (int i = 0; i < rest.length; i++) {
            rest[i] = (byte) readByte(in);
        }
        return Arrays.copyOf(rest, len);
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    private static byte[] frame(byte[] body) {
        byte[] f = new byte[body.length + 5];
        f[0] = STX;
        f[1] = (byte) (body.length >> 8);
        f[2] = (byte) body.length;
        System.arraycopy(body, 0, f, 3, body.length);
        f[body.length + 3] = ETX;
        byte x = 0;
        for (int i = 1; i <= body.length + 3; i++) {
            x ^= f[i];
        }
        f[body.length + 4] = x;
        return f;
    }

    private byte[] answer(byte[] body) {
        byte cmd = body[0];
        byte[] data = Arrays.copyOfRange(body, 1, body.length);
        try {
            switch (cmd) {
                case 0x10:
                    return reply(cmd, 0, ("SN=" + serialNo).getBytes());
                case 0x20:
                    if (data.length == 0 || data.length % 3 != 0) {
                        return reply(cmd, 1, new byte[0]);
                    }
                    data = crypt(masterKey, data, "ECB", Cipher.DECRYPT_MODE);
                    int n = data.length / 3;
                    pinKey = Arrays.copyOfRange(data, 0, n);
                    macKey = Arrays.copyOfRange(data, n, 2 * n);
                    trackKey = Arrays.copyOfRange(data, 2 * n, 3 * n);
                    return reply(cmd, 0, new byte[0]);
                case 0x30:
                    return readCard(cmd, data);
                case 0x40:
                    return pinBlock(cmd, new String(data));
                case 0x50:
                    if (macKey == null) {
                        return reply(cmd, 2, new byte[0]);
                    }
                    byte[] cbc = crypt(macKey, Arrays.copyOf(data, (data.length + 7) / 8 * 8), "CBC");
                    return reply(cmd, 0, Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length));
                default:
                    return reply(cmd, 0x7F, new byte[0]);
            }
        } catch (Exception e) {
            return reply(cmd, 0x7E, new byte[0]);
        }
    }

    private byte[] readCard(byte cmd, byte[] data) throws Exception {
        if (cardNumber == null) {
            return reply(cmd, 1, new byte[0]);
        }
        if (trackKey == null) {
            return reply(cmd, 2, new byte[0]);
        }
        String amount = hex(Arrays.copyOfRange(data, 1, 7));
        lastAmount = String.valueOf(Long.parseLong(amount));
        // Every card reads back with the same expiry and service code after its number, where a
        // reader takes these from the card it reads.
        String track2 = cardNumber + "D30121010000";
        StringBuilder sb = new StringBuilder();
        sb.append("CardType=").append(cardType).append((char) FS);
        sb.append("PAN=").append(cardNumber).append((char) FS);
        sb.append("Encrytrack2=").append(hex(crypt(trackKey, Arrays.copyOf(track2.getBytes(), (track2.length() + 7) / 8 * 8), "ECB"))).append((char) FS);
        sb.append("Downgrad=0");
        if (!"0".equals(cardType)) {
            String pan = cardNumber.length() % 2 == 0 ? cardNumber : cardNumber + "F";
            // The chip data holds only the amount and card number tags, with none of the
            // cryptogram or terminal tags that a chip card's EMV data carries.
            sb.append((char) FS).append("Track55=9F0206").append(amount)
                    .append("5A").append(String.format("%02X", pan.length() / 2)).append(pan);
            sb.append((char) FS).append("PanSeqNo=01");
        }
        return reply(cmd, 0, sb.toString().getBytes());
    }

    /** ISO 9564 format 0 block of the PIN and the card number, under the PIN key. */
    private byte[] pinBlock(byte cmd, String data) throws Exception {
        int fs = data.indexOf(FS);
        String pin = data.substring(0, fs);
        String pan = data.substring(fs + 1);
        if (pinKey == null || pan.length() < 13) {
            return reply(cmd, 2, new byte[0]);
        }
        StringBuilder p = new StringBuilder(String.format("0%X", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        byte[] pinField = unhex(p.toString());
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            pinField[i] ^= panField[i];
        }
        return reply(cmd, 0, crypt(pinKey, pinField, "ECB"));
    }

    private static byte[] crypt(byte[] key, byte[] data, String mode) throws Exception {
        return crypt(key, data, mode, Cipher.ENCRYPT_MODE);
    }

    private static byte[] crypt(byte[] key, byte[] data, String mode, int direction) throws Exception {
        byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
        Cipher c = Cipher.getInstance("DESede/" + mode + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(k, "DESede");
        if ("CBC".equals(mode)) {
            c.init(direction, spec, new IvParameterSpec(new byte[8]));
        } else {
            c.init(direction, spec);
        }
        return c.doFinal(data);
    }

    private static byte[] reply(byte cmd, int status, byte[] data) {
        byte[] body = new byte[data.length + 2];
        body[0] = cmd;
        body[1] = (byte) status;
        System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }

    private static byte[] unhex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
