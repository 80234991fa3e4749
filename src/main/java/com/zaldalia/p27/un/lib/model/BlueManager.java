/*
 * Turns each reader operation into one request and its reply. A method packs its arguments into
 * TLVs, exchange frames them and sends them through DcBleAPI, and outcome checks the reply and
 * splits it into tags. DcBleAPI's events come back through onBleEvent, which keeps the device
 * list, the connected device and the pending-scan flag, and reports to the BlueStateListener.
 * Commands need a connected reader; without one they return the timeout outcome at once.
 */
package com.zaldalia.p27.un.lib.model;

import android.content.Context;

import com.zaldalia.p27.un.lib.bluetooth4.BlueService;
import com.zaldalia.p27.un.lib.bluetooth4.DcBle;
import com.zaldalia.p27.un.lib.bluetooth4.DcBleAPI;
import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.bluetooth4.DcBleListener;
import com.zaldalia.p27.un.lib.bluetooth4.DcBleSDK;
import com.zaldalia.p27.un.lib.inter.BlueStateListener;
import com.zaldalia.p27.un.lib.util.DCCharUtils;
import com.zaldalia.p27.un.lib.util.DCPackageOrder;
import com.zaldalia.p27.un.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the reader over DcBleAPI: scanning and the link go to the BlueStateListener, and each
 * command is one frame out (DCPackageOrder's "LK" frame) and one frame back. A command's result is
 * a map: "0000" holds the outcome (DcConstant.TRADE_VALUE_*), the other keys are the tags of the
 * reader's answer in hex ("01", "5A", "5F34" ...).
 *
 * The answer frame: 'L', 'K', 2-byte length (binary, as BlueService reads it), indicator, the two
 * order ids of the command, a status byte (0 = done), EMV-style TLVs, end byte 0x03, LRC (XOR
 * from the length to the last TLV byte).
 */
public class BlueManager {
    private static final String TAG = "BlueManager";

    // order ids of the reader's commands: (first, second)
    static final char[] ORDER_DEVICE_INFO = {DcConstant.OrderId_1_1E, DcConstant.OrderId_2_00};
    static final char[] ORDER_OPEN_CARD = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_0B};
    static final char[] ORDER_MAG_CARD = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_01};
    static final char[] ORDER_IC_CARD = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_06};
    static final char[] ORDER_IC_SECOND = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_03};
    static final char[] ORDER_NFC_CARD = {DcConstant.OrderId_1_1A, DcConstant.OrderId_2_00};
    static final char[] ORDER_INPUT_MONEY = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_02};
    static final char[] ORDER_LOAD_KEY = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_05};
    static final char[] ORDER_MAC = {DcConstant.OrderId_1_D1, DcConstant.OrderId_2_04};
    static final char[] ORDER_PIN_KEYPAD = {DcConstant.OrderId_1_F1, DcConstant.OrderId_2_02};
    static final char[] ORDER_PIN_BLOCK = {DcConstant.OrderId_1_F1, DcConstant.OrderId_2_00};
    static final char[] ORDER_CANCEL = {DcConstant.OrderId_1_1C, DcConstant.OrderId_2_00};

    /** Status byte of an answer: no card was presented. */
    static final int STATUS_NO_CARD = 0x06;
    /**
     * Timeout in seconds for commands that do not take one from the caller.
     */
    private static final int COMMAND_TIMEOUT_S = 10;

    private final DcBleAPI api;
    private final BlueStateListener listener;
    /**
     * Devices accepted during the current scan. It is guarded by its own lock, because onBleEvent
     * writes it and getDeviceList copies it out.
     */
    private final List<DcBleDevice> devices = new ArrayList<DcBleDevice>();
    /**
     * Null accepts every name; see accepted.
     */
    private List<String> nameFilter;
    /**
     * The device of the last InitOk, cleared on DisConnect.
     */
    private volatile DcBleDevice connected;
    /**
     * True from startConnect until InitOk or an Error, so only an error during a connect is
     * reported as a failed connection.
     */
    private volatile boolean connecting;
    /** A scan asked for before the SDK's BLE service was bound (error 124): it starts once the service is. */
    private volatile boolean scanWaiting;
    /**
     * Kept from startDiscovery for the deferred scan.
     */
    private volatile long scanTimeoutMs;

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        return new BlueManager(context, listener);
    }

    private BlueManager(Context context, BlueStateListener stateListener) {
        listener = stateListener;
        api = DcBleSDK.createDcTokenAPI(context);
        api.setDcBleListener(new DcBleListener() {
            @Override
            public void onComplete(DcBle info) {
                onBleEvent(info);
            }
        });
    }

    /**
     * Maps DcBleAPI events onto the listener. It calls scanDeviceState(1, device) for each
     * accepted device and (0, null) when a scan ends. It calls conDeviceState(1, device) on
     * connect, (2, lost device) on disconnect and (0, null) for an error while connecting.
     */
    private void onBleEvent(DcBle info) {
        switch (info.getAction()) {
            case DcBle.AddOk: {
                DcBleDevice device = (DcBleDevice) info.getBiz();
                if (accepted(device.getDeviceName())) {
                    synchronized (devices) {
                        devices.add(device);
                    }
                    listener.scanDeviceState(1, device);
                }
                break;
            }
            case DcBle.StopScan:
                listener.scanDeviceState(0, null);
                break;
            case DcBle.InitOk:
                connecting = false;
                connected = (DcBleDevice) info.getBiz();
                listener.conDeviceState(1, connected);
                break;
            case DcBle.DisConnect: {
                // lost is null if no InitOk came before.
                DcBleDevice lost = connected;
                connected = null;
                listener.conDeviceState(2, lost);
                break;
            }
            case DcBle.BleServiceOk:
                // Starts the deferred scan once, with the timeout from startDiscovery and no
                // filter, as startDiscovery does.
                if (scanWaiting) {
                    scanWaiting = false;
                    api.startScan(null, scanTimeoutMs);
                }
                break;
            case DcBle.Error:
                DCCharUtils.showLogE(TAG, "error " + info.getStatus() + ": " + info.getMsg());
                // Set only by error 124 and cleared by any other error, so a deferred scan
                // survives only until the next error.
                scanWaiting = info.getStatus() == 124;
                if (connecting) {
                    connecting = false;
                    listener.conDeviceState(0, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefix match against nameFilter. A null filter accepts all names, even null ones; an empty
     * filter accepts none; any filter refuses a null name. Example: the filter ["AB"] accepts
     * "AB-01" and refuses "xAB".
     */
    private boolean accepted(String name) {
        if (nameFilter == null)
            return true;
        if (name == null)
            return false;
        for (String prefix : nameFilter) {
            if (name.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Used by reference and checked only as devices are found, so it leaves devices already listed
     * in place.
     */
    public void setNameFilter(List<String> names) {
        nameFilter = names;
    }

    public void startDiscovery(long timeoutMs) {
        // Cleared so that getDeviceList holds only this scan's devices.
        synchronized (devices) {
            devices.clear();
        }
        scanTimeoutMs = timeoutMs;
        api.startScan(null, timeoutMs);
    }

    public void stopDiscovery() {
        api.stopScan();
    }

    /**
     * Returns a copy, so callers can iterate while the scan adds devices.
     */
    public List<DcBleDevice> getDeviceList() {
        synchronized (devices) {
            return new ArrayList<DcBleDevice>(devices);
        }
    }

    public void startConnect(String address, long timeoutMs) {
        // Set before connect, so an error that arrives right away is already reported as a failed
        // connection.
        connecting = true;
        api.connect(address);
    }

    public boolean isConnected() {
        // Needs both a recorded InitOk and BlueService.ISInitOk(); either one alone is not enough.
        return connected != null && BlueService.ISInitOk();
    }

    public void disconnectDevice() {
        // Does nothing when no device is recorded; the listener hears of the disconnect through
        // DisConnect.
        DcBleDevice device = connected;
        if (device != null)
            api.disConnect(device.getAddress());
    }

    public void onDestroy() {
        api.stopScan();
        disconnectDevice();
    }

    /** Stops what the reader is doing (waiting for a card, a PIN, an amount). */
    public void cancleTrans() {
        // The reader's answer is not examined, and nothing is sent when not connected.
        if (isConnected())
            exchange(ORDER_CANCEL, null, COMMAND_TIMEOUT_S);
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        // Only tags 01 and 06 are returned, as text; the answer's other tags are dropped.
        Map<String, String> result = outcome(exchange(ORDER_DEVICE_INFO, null, COMMAND_TIMEOUT_S), answer);
        putText(result, answer, "01");
        putText(result, answer, "06");
        return result;
    }

    /** Waits for a card: "01" is its kind, 1 magnetic, 2 chip, 3 contactless, 4 cancelled. */
    public Map<String, String> startCSwiper(String amount, char cardType, int timeoutS) {
        // The amount goes as tag 4, empty when null, and the card type as tag 5; the caller's
        // timeout bounds the wait.
        String tlv = DCPackageOrder.packagingTLV(4, amount == null ? "" : amount)
                + DCPackageOrder.packagingTLV(5, String.valueOf(cardType));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_OPEN_CARD, tlv, timeoutS), answer);
        putText(result, answer, "01");
        putText(result, answer, "02");
        return result;
    }

    /** The magnetic card's number, expiry and tracks. */
    public Map<String, String> getCardNumber() {
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_MAG_CARD, null, COMMAND_TIMEOUT_S), answer);
        putAllHex(result, answer);
        return result;
    }

    /** Runs the chip card's (PBOC) transaction; the answer holds its EMV tags. */
    public Map<String, String> dealPBOCStandTrans(int transType, String amount) {
        return emvTrans(ORDER_IC_CARD, transType, amount);
    }

    public Map<String, String> getPBOCRFIDTrans(int transType, String amount) {
        return emvTrans(ORDER_NFC_CARD, transType, amount);
    }

    /**
     * Shared by the chip and contactless paths, which differ only in the order id. transType goes
     * in tag 5 as one char, and every answer tag comes back as hex.
     */
    private Map<String, String> emvTrans(char[] order, int transType, String amount) {
        String tlv = DCPackageOrder.packagingTLV(4, amount == null ? "" : amount)
                + DCPackageOrder.packagingTLV(5, String.valueOf((char) transType));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(order, tlv, COMMAND_TIMEOUT_S), answer);
        putAllHex(result, answer);
        return result;
    }

    /** Hands the issuer's answer (field 55) to the card. */
    public Map<String, String> dealPBOCStandTrans_Two(byte[] region55) {
        // A null region55 sends the command with no TLVs at all.
        String tlv = region55 == null ? null : DCPackageOrder.packagingTLV(13, text(region55));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_IC_SECOND, tlv, COMMAND_TIMEOUT_S), answer);
        putAllHex(result, answer);
        return result;
    }

    /** The PIN block of a PIN entered on the phone (sent under the transport key): "01". */
    public Map<String, String> getPinBlock(byte[] encryptedPin, int pinType) {
        // The encrypted PIN goes as tag 11 in text form, and pinType as tag 5.
        String tlv = DCPackageOrder.packagingTLV(11, text(encryptedPin))
                + DCPackageOrder.packagingTLV(5, String.valueOf((char) pinType));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_PIN_BLOCK, tlv, COMMAND_TIMEOUT_S), answer);
        putAllHex(result, answer);
        return result;
    }

    /** A PIN typed on the reader's keypad: "01" 00 if cancelled, "02" the PIN block. */
    public Map<String, String> getPinBlock(int timeoutS, char cardType, int transType, String amount) {
        String tlv = DCPackageOrder.packagingTLV(4, amount == null ? "" : amount)
                + DCPackageOrder.packagingTLV(5, String.valueOf((char) transType));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_PIN_KEYPAD, tlv, timeoutS), answer);
        putAllHex(result, answer);
        return result;
    }

    /** An amount typed on the reader's keypad: "01" 00 if cancelled, "02" the amount. */
    public Map<String, String> getMoney(int timeoutS) {
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_INPUT_MONEY, null, timeoutS), answer);
        putAllHex(result, answer);
        // Running putText after putAllHex replaces the hex of tag 02 with its text, so the amount
        // reads as typed; tag 01 stays hex.
        putText(result, answer, "02");
        return result;
    }

    /** Loads the working keys (each with its check value); true when the reader took them. */
    public boolean loadWorkKey(int keyIndex, byte[] keys, byte[] extraKey) {
        // An absent extraKey adds no second tag 9.
        String tlv = DCPackageOrder.packagingTLV(8, String.valueOf((char) keyIndex))
                + DCPackageOrder.packagingTLV(9, text(keys))
                + (extraKey == null ? "" : DCPackageOrder.packagingTLV(9, text(extraKey)));
        // The answer's TLVs are discarded; only the outcome decides the result.
        Map<String, String> result = outcome(exchange(ORDER_LOAD_KEY, tlv, COMMAND_TIMEOUT_S),
                new HashMap<String, byte[]>());
        return DcConstant.TRADE_VALUE_SUCCESS.equals(result.get(DcConstant.TRADE_STATE_TAG));
    }

    /** The MAC of data under the MAC key: "01", as the reader gives it (8 hex characters). */
    public Map<String, String> calcMac(int keyIndex, byte[] data, boolean ecb) {
        String tlv = DCPackageOrder.packagingTLV(8, String.valueOf((char) keyIndex))
                + DCPackageOrder.packagingTLV(10, text(data));
        Map<String, byte[]> answer = new HashMap<String, byte[]>();
        Map<String, String> result = outcome(exchange(ORDER_MAC, tlv, COMMAND_TIMEOUT_S), answer);
        putText(result, answer, "01");
        return result;
    }

    private static String text(byte[] bytes) {
        // Shared by the text-valued TLVs that are sent and by putText's text-valued answers.
        return new String(DCCharUtils.ByteToCharArray(bytes));
    }

    /** Sends one command; the reader's answer frame, or null when none came in time. */
    private byte[] exchange(char[] order, String tlv, int timeoutS) {
        // No link gives null, which outcome reports as the timeout outcome, the same as a reply
        // that never came.
        if (!isConnected())
            return null;
        byte[] value = tlv == null ? null : DCCharUtils.StringToByteArray(tlv);
        // The arguments follow frame order: the two start chars, the indicator, the two order ids,
        // a zero, the TLV bytes and the end tag. DCPackageOrder appends the LRC.
        byte[] frame = DCPackageOrder.getLRCSendOrder(DcConstant.START_CHAR_1_4C, DcConstant.START_CHAR_2_4B,
                DcConstant.IndicatingBit_3F, order[0], order[1], (char) 0, value, DcConstant.OrderEndTAG);
        return api.writeCharacteristic(frame, timeoutS);
    }

    /** The outcome of an answer frame under "0000"; its TLVs go into answer. */
    private static Map<String, String> outcome(byte[] frame, Map<String, byte[]> answer) {
        Map<String, String> result = new HashMap<String, String>();
        if (frame == null) {
            result.put(DcConstant.TRADE_STATE_TAG, DcConstant.TRADE_VALUE_EXCEPTION_OUTTIME);
            return result;
        }
        // Layout by index: 0-1 start, 2-3 length, 4 indicator, 5-6 order ids, 7 status, 8 to n-3
        // TLVs, n-2 end byte, n-1 LRC.
        int n = frame.length;
        byte lrc = 0;
        // XOR over indexes 2 to n-3, that is, from the length to the last TLV byte; the end byte
        // at n-2 is left out.
        for (int i = 2; i < n - 2; i++)
            lrc ^= frame[i];
        // Ten bytes is a reply with no TLVs. The length test comes first, so frame[n - 1] is never
        // read for an empty frame.
        if (n < 10 || lrc != frame[n - 1]) {
            DCCharUtils.showLogE(TAG, "bad answer frame: " + DCCharUtils.showResult16Str(frame));
            result.put(DcConstant.TRADE_STATE_TAG, DcConstant.TRADE_VALUE_EXCEPTION_ERROR);
            return result;
        }
        int status = frame[7] & 0xFF;
        // 0 is success, STATUS_NO_CARD gives the no-card outcome, and any other status is an
        // error. The TLVs are parsed either way, so a failed reply can still carry tags.
        result.put(DcConstant.TRADE_STATE_TAG, status == 0 ? DcConstant.TRADE_VALUE_SUCCESS
                : status == STATUS_NO_CARD ? DcConstant.TRADE_VALUE_EXCEPTION_NOT_CARD
                : DcConstant.TRADE_VALUE_EXCEPTION_ERROR);
        // Keeps everything but the 8 header bytes, the end byte and the LRC: a 14-byte frame gives
        // 4 TLV bytes, at indexes 8 to 11.
        byte[] tlvs = new byte[n - 10];
        System.arraycopy(frame, 8, tlvs, 0, tlvs.length);
        // A null from praseTLVStr overrides even a success status with an error and leaves answer
        // empty.
        List<TLVModel> fields = tlvs.length == 0 ? new ArrayList<TLVModel>() : DCCharUtils.praseTLVStr(tlvs);
        if (fields == null) {
            result.put(DcConstant.TRADE_STATE_TAG, DcConstant.TRADE_VALUE_EXCEPTION_ERROR);
            return result;
        }
        for (TLVModel field : fields)
            answer.put(field.getTagHex(), DCCharUtils.hexString2ByteArray(field.getValue()));
        return result;
    }

    /**
     * Copies every answer tag into result, with values as hex strings.
     */
    private static void putAllHex(Map<String, String> result, Map<String, byte[]> answer) {
        for (Map.Entry<String, byte[]> e : answer.entrySet())
            result.put(e.getKey(), DCCharUtils.showResult16Str(e.getValue()));
    }

    private static void putText(Map<String, String> result, Map<String, byte[]> answer, String tag) {
        // A missing tag leaves result without that key rather than holding null.
        if (answer.containsKey(tag))
            result.put(tag, text(answer.get(tag)));
    }
}
