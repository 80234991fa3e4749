/*
 * Stand-in for the Newland ME30/ME32 card reader, a device that is not rebuilt: the far end of the
 * SDK's BLE link. It offers the reader's GATT service, takes the frames the SDK writes to the write
 * characteristic and answers on the read characteristic, in the SDK's framing (0xA5, flags and
 * 12-bit length, payload, XOR check, 0x5A; payload = command code, for replies "00" or an error
 * status, then the fields).
 * <p>
 * It answers device info, battery, working key loads (decrypted under the main key a test sets),
 * card reads (the card number and expiry a test sets, track 2 encrypted under the data key), PIN
 * entry (the PIN a test sets, as an ISO format 0 PIN block under the PIN key), X9.19 MACs under the
 * MAC key, and cancel requests.
 */
package standin.reader.newland;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Me30Reader extends BluetoothGattCallback {

    public static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID READ = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic readCharacteristic = new BluetoothGattCharacteristic(READ,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
    private final byte[] mainKey;
    private final String serialNumber;
    private final String ksn;

    private BluetoothGattCallback sdk;
    private BluetoothGatt gatt;
    private String cardNumber;
    private String expiry;
    private String pin;
    private byte[] pendingCardRead;
    private String displayText;
    private boolean corruptNextReply;

    public Me30Reader(byte[] mainKey, String serialNumber, String ksn) {
        this.mainKey = mainKey;
        this.serialNumber = serialNumber;
        this.ksn = ksn;
        service.addCharacteristic(readCharacteristic);
        service.addCharacteristic(writeCharacteristic);
    }

    public BluetoothGattService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getReadCharacteristic() {
        return readCharacteristic;
    }

    /** Takes the link: the gatt the SDK opened and the callback the SDK gave it. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback sdk) {
        this.gatt = gatt;
        this.sdk = sdk;
    }

    /** The card the next card read finds, and the PIN the cardholder types for it. */
    public synchronized void presentCard(String cardNumber, String expiry, String pin) {
        this.cardNumber = cardNumber;
        this.expiry = expiry;
        this.pin = pin;
        if (pendingCardRead != null) {
            answerCardRead();
        }
    }

    /** The next reply goes out with a wrong check byte. */
    public synchronized void corruptNextReply() {
        corruptNextReply = true;
    }

    /** Whether a card read is waiting for a card. */
    public synchronized boolean isWaitingForCard() {
        return pendingCardRead != null;
    }

    /** What the reader showed while the PIN was entered. */
    public synchronized String getDisplayText() {
        return displayText;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        sdk.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        sdk.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        sdk.onCharacteristicWrite(gatt, characteristic, status);
        if (WRITE.equals(characteristic.getUuid())) {
            receive(characteristic.getValue());
        }
    }

    private synchronized void receive(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] buf = incoming.toByteArray();
        if (buf.length < 3 || buf.length < (((buf[1] & 0x0F) << 8) | (buf[2] & 0xFF)) + 5) {
            return;
        }
        incoming.reset();
        byte[] payload = Arrays.copyOfRange(buf, 3, buf.length - 2);
        try {
            handle(payload);
        } catch (GeneralSecurityException e) {
            reply(payload, "E0");
        }
    }

    private void handle(byte[] request) throws GeneralSecurityException {
        Fields in = new Fields(request, 2);
        switch (((request[0] & 0xFF) << 8) | (request[1] & 0xFF)) {
            case 0xF101:
                reply(request, "00", fixed(serialNumber, 12), new byte[]{0x03}, fixed("ME30-APP-1.0", 16),
                        fixed("UDID000001", 10), new byte[]{(byte) 0xF8}, fixed("ME30-FW-1.0", 16),
                        var(new byte[]{0x12, 0x34}), var(ksn.getBytes(ASCII)), new byte[]{0x00, 0x30},
                        "NL".getBytes(ASCII), var(new byte[0]), var("BOOT-1.0".getBytes(ASCII)));
                break;
            case 0x1D0C:
                reply(request, "00", new byte[]{0x00, (byte) 0x85}, new byte[]{0x01}, new byte[]{0x00});
                break;
            case 0x1A02: {
                in.fixed(1);
                in.fixed(1);
                int index = in.fixed(1)[0];
                byte[] key = des("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, mainKey, in.var());
                workingKeys.put(index, key);
                reply(request, "00", "00".getBytes(ASCII), var(checkValue(key)));
                break;
            }
            case 0xD103:
                pendingCardRead = request;
                if (cardNumber != null) {
                    answerCardRead();
                }
                break;
            case 0x1202: {
                in.fixed(2);
                byte[] track2 = encryptTrack(cardNumber + "=" + expiry + "1010000000000", workingKeys.get((int) in.fixed(1)[0]));
                reply(request, "00", new byte[]{0x00}, var(new byte[0]), var(track2), var(new byte[0]),
                        var(cardNumber.getBytes(ASCII)), var(expiry.getBytes(ASCII)), var(new byte[0]),
                        var(ksn.getBytes(ASCII)), var(new byte[0]), var(new byte[0]));
                break;
            }
            case 0x1A0A: {
                int index = in.fixed(1)[0];
                in.var();
                in.fixed(2);
                String account = new String(in.var(), ASCII);
                in.fixed(3);
                in.var();
                displayText = new String(in.var(), Charset.forName("GBK"));
                byte[] block = des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, workingKeys.get(index), pinBlock(pin, account));
                reply(request, "00", new byte[]{0x00}, var(block), var(new byte[]{0x00}), var(ksn.getBytes(ASCII)));
                break;
            }
            case 0x1A03: {
                in.fixed(3);
                int index = in.fixed(1)[0];
                in.var();
                reply(request, "00", mac919(workingKeys.get(index), in.var()), var(new byte[0]));
                break;
            }
            case 0x1D08:
                reply(request, "00");
                if (pendingCardRead != null) {
                    reply(pendingCardRead, "06");
                    pendingCardRead = null;
                }
                break;
            default:
                reply(request, "FF");
        }
    }

    private void answerCardRead() {
        reply(pendingCardRead, "00", new byte[]{0x01});
        pendingCardRead = null;
    }

    private void reply(byte[] request, String status, byte[]... fields) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(request, 0, 2);
        payload.write(status.getBytes(ASCII), 0, 2);
        for (byte[] f : fields) {
            payload.write(f, 0, f.length);
        }
        byte[] body = payload.toByteArray();
        byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) ((body.length >> 8) & 0x0F);
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        for (int i = 1; i < frame.length - 2; i++) {
            frame[frame.length - 2] ^= frame[i];
        }
        if (corruptNextReply) {
            corruptNextReply = false;
            frame[frame.length - 2] ^= 0x5A;
        }
        frame[frame.length - 1] = 0x5A;
        for (int at = 0; at < frame.length; at += 20) {
            readCharacteristic.setValue(Arrays.copyOfRange(frame, at, Math.min(frame.length, at + 20)));
            sdk.onCharacteristicChanged(gatt, readCharacteristic);
        }
    }

    /** The fields of a request: fixed ones by their length, others after a two-byte length. */
    private static final class Fields {
        private final byte[] data;
        private int pos;

        Fields(byte[] data, int pos) {
            this.data = data;
            this.pos = pos;
        }

        byte[] fixed(int len) {
            pos += len;
            return Arrays.copyOfRange(data, pos - len, pos);
        }

        byte[] var() {
            int len = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
            pos += 2;
            return fixed(len);
        }
    }

    private static byte[] fixed(String text, int len) {
        return Arrays.copyOf(text.getBytes(ASCII), len);
    }

    private static byte[] var(byte[] value) {
        byte[] out = new byte[value.length + 2];
        out[0] = (byte) (value.length >> 8);
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    public static byte[] des(String transformation, int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        String algorithm = transformation.substring(0, transformation.indexOf('/'));
        byte[] k = key;
        if (algorithm.equals("DESede") && key.length == 16) {
            k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(k, algorithm);
        if (transformation.contains("CBC")) {
            cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }

    /** The first four bytes of eight zero bytes encrypted under the key. */
    public static byte[] checkValue(byte[] key) throws GeneralSecurityException {
        return Arrays.copyOf(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
    }

    /** ISO 9564 format 0: the PIN block XOR the 12 account digits left of the check digit. */
    public static byte[] pinBlock(String pin, String account) {
        byte[] block = hex("0" + pin.length() + pin + "FFFFFFFFFFFFFF".substring(0, 14 - pin.length()));
        byte[] pan = hex("0000" + account.substring(account.length() - 13, account.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        return block;
    }

    /** Track 2 as BCD digits (the separator as D, padded with F) encrypted under the data key. */
    public static byte[] encryptTrack(String track2, byte[] key) throws GeneralSecurityException {
        StringBuilder digits = new StringBuilder(track2.replace('=', 'D'));
        while (digits.length() % 16 != 0) {
            digits.append('F');
        }
        return des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, hex(digits.toString()));
    }

    /** ANSI X9.19: DES CBC under the left key half, then decrypt under the right and encrypt under the left. */
    public static byte[] mac919(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] cbc = des("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, left, padded);
        byte[] last = Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length);
        last = des("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, right, last);
        return des("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, left, last);
    }

    public static byte[] hex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
