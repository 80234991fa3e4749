/*
 * A singleton that turns the app's calls into requests on the five API objects from APIProxy, and
 * turns their callbacks into DQSwiperControllerListener events on the main thread. Several flows
 * keep state across calls: scan filtering uses scanPrefixes, foundDevices and scanning; connecting
 * tells a failed attempt from a dropped link; keyLoads chains key loads one answer at a time;
 * amount and lastCard carry a card session from startSwiper to the PBOC start and to
 * getEncryptionData. The listener is called with no null check, so it must be set before any
 * request.
 */
package com.melvelia.youen;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.apiv2.APIProxy;
import com.melvelia.oaf.apiv2.BlueToothOperateInterface;
import com.melvelia.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.oaf.apiv2.CallBackCardInterface;
import com.melvelia.oaf.apiv2.CallBackDeviceInterface;
import com.melvelia.oaf.apiv2.CallBackPCIKeyInterface;
import com.melvelia.oaf.apiv2.CallBackPinpadInterface;
import com.melvelia.oaf.apiv2.RequestCardInterface;
import com.melvelia.oaf.apiv2.RequestDeviceInterface;
import com.melvelia.oaf.apiv2.RequestPCIKeyInterface;
import com.melvelia.oaf.apiv2.RequestPinpadInterface;
import com.melvelia.oaf.card.CardType;
import com.melvelia.oaf.card.CardTypeInfo;
import com.melvelia.oaf.card.CheckCardError;
import com.melvelia.oaf.card.StartPbocOptionAttribute;
import com.melvelia.oaf.card.magcardinfonew;
import com.melvelia.oaf.datahub.DatahubInit;
import com.melvelia.oaf.device.HWVer;
import com.melvelia.oaf.device.UpdateProgress;
import com.melvelia.oaf.key.PCIKEYResult;
import com.melvelia.oaf.key.PCIKEYTYPE;
import com.melvelia.oaf.pinpad.PinBlock;
import com.melvelia.oaf.pinpad.PinpadMacData;
import com.melvelia.org.scf4a.ConnSession;
import com.melvelia.org.scf4a.Event;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The reader as the app sees it: scan, connect over a serial (SPP) link, device information,
 * working keys, card reading (magnetic stripe, or IC through the reader's PBOC flow), PIN block and
 * MAC. Every request goes out through the API layer and every answer comes back, on the main
 * thread, to the DQSwiperControllerListener.
 */
public class DQSwiperController implements BlueToothOperateListener, CallBackCardInterface,
        CallBackDeviceInterface, CallBackPCIKeyInterface, CallBackPinpadInterface {

    /**
     * Error code handed to onError when a card answer is unusable, and also when a MAC answer has
     * no data.
     */
    private static final int ERROR_READ_CARD = 1008;
    private static final int ERROR_CANCELED = 2000;
    private static final int ERROR_EMPTY_PIN = 2004;
    /**
     * A check-card result of 0xFF is treated like CheckCardError.TIMEOUT.
     */
    private static final int CARD_TIMEOUT = 0xFF;
    /**
     * One index for the master key, the working keys and the MAC key, so calcMac uses the MAC key
     * that updateWorkingKey loaded.
     */
    private static final int KEY_INDEX = 0;

    private static DQSwiperController instance;

    /**
     * Timers are posted on the main looper, so they fire on the same thread as the listener calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DQSwiperControllerListener listener;
    private final BlueToothOperateInterface bluetooth;
    private final RequestCardInterface card;
    private final RequestDeviceInterface device;
    private final RequestPCIKeyInterface pciKey;
    private final RequestPinpadInterface pinpad;

    private String[] scanPrefixes = new String[0];
    /**
     * Devices already reported in the current scan, kept to drop repeats by address; cleared at
     * each startScan.
     */
    private final List<DQBleDevice> foundDevices = new ArrayList<DQBleDevice>();
    private boolean scanning;
    private boolean connecting;
    /**
     * Pending key loads; each runs only after the answer to the one before has come back with
     * status 0.
     */
    private final LinkedList<Runnable> keyLoads = new LinkedList<Runnable>();
    private String amount;
    /**
     * The card read in the current swipe, or null until one is read; getEncryptionData reports
     * from it.
     */
    private Map<String, String> lastCard;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // Only an attempt still under way is cancelled; once connected or failed the flag is
            // false and the timer does nothing.
            if (connecting) {
                connecting = false;
                bluetooth.requestDisConnectBlueTooth(Event.ConnectType.SPP);
                listener.onDeviceConnectedFailed();
            }
        }
    };

    public static synchronized DQSwiperController getInstance(Context context) {
        if (instance == null) {
            instance = new DQSwiperController(context);
        }
        // init runs on every call so the session has a context; it registers on the EventBus only
        // once.
        ConnSession.getInstance().init(context);
        return instance;
    }

    private DQSwiperController(Context context) {
        DatahubInit.getInstance();
        // Each API object gets this as its callback, so every answer returns to the methods below.
        bluetooth = APIProxy.getBlueTooth(this);
        card = APIProxy.getCard(this);
        device = APIProxy.getDevice(this);
        pciKey = APIProxy.getPCIKey(this);
        pinpad = APIProxy.getPin(this);
    }

    public void setDCSwiperControllerListener(DQSwiperControllerListener listener) {
        this.listener = listener;
    }

    // ---- scan and link

    /** looks for readers whose name starts with one of the prefixes, for timeout seconds */
    public void startScan(String[] prefixes, long timeout) {
        // A null array means no prefixes, so no device will be reported.
        scanPrefixes = prefixes == null ? new String[0] : prefixes;
        foundDevices.clear();
        scanning = true;
        bluetooth.requestStartScannerBlueTooth();
        listener.onDeviceScanning();
        // Any earlier timer is removed first, so a new scan gets its full time; for a timeout of
        // 10 the stop is posted 10000 ms later.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, timeout * 1000);
    }

    public void stopScan() {
        // The timer is cancelled even when no scan runs, and a second stop neither sends a request
        // nor reports again.
        handler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        bluetooth.requestStopScannerBlueTooth();
        listener.onDeviceScanStopped();
    }

    @Override
    public void onReceiveDiscoveredDevice(BluetoothDevice bluetoothDevice) {
        String name = bluetoothDevice.getName();
        // Results after stopScan and devices with no name are ignored.
        if (!scanning || name == null) {
            return;
        }
        for (String prefix : scanPrefixes) {
            if (prefix != null && name.startsWith(prefix)) {
                for (DQBleDevice known : foundDevices) {
                    // A device already in the list is skipped, so each address is reported once
                    // per scan.
                    if (known.getBluetoothDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                        return;
                    }
                }
                foundDevices.add(new DQBleDevice(bluetoothDevice));
                // The listener gets a copy, so the list it keeps does not change as later devices
                // are added.
                listener.onDeviceListRefresh(new ArrayList<DQBleDevice>(foundDevices));
                return;
            }
        }
    }

    public void connectDevice(String address, long timeout) {
        // Set before the request so a disconnect arriving during the attempt is read as a failed
        // connect.
        connecting = true;
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, timeout * 1000);
        // Always a serial link, with M2 as the machine kind.
        bluetooth.requestConnectBlueTooth(Event.ConnectType.SPP, address, Event.ConnectMachine.M2);
    }

    public boolean isConnected() {
        return bluetooth.requestBlueToothConnectedState();
    }

    public void disconnectDevice() {
        bluetooth.requestDisConnectBlueTooth(Event.ConnectType.SPP);
    }

    @Override
    public void onReceiveDeviceConnected() {
        handler.removeCallbacks(connectTimeout);
        connecting = false;
        listener.onDeviceConnected();
    }

    @Override
    public void onReceiveDeviceDisConnected() {
        // While an attempt is under way a disconnect means it failed: the timer is cancelled and
        // onDeviceConnectedFailed is reported once, in place of onDeviceDisconnected.
        if (connecting) {
            handler.removeCallbacks(connectTimeout);
            connecting = false;
            listener.onDeviceConnectedFailed();
        } else {
            listener.onDeviceDisconnected();
        }
    }

    // ---- device information

    public void getDeviceInfo() {
        device.requestDeviceInfo();
    }

    @Override
    public void onReceiveDeviceInfo(HWVer deviceVersion) {
        // A failed device-info answer is reported as a timeout, not as an error.
        if (!deviceVersion.hasSuccess()) {
            listener.onTimeout();
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("TERMINALSN", deviceVersion.getSn());
        info.put("HARDWAREVERSION", deviceVersion.getHardwareVersion());
        info.put("FIRMWAREVERSION", deviceVersion.getFirmwareVersion());
        listener.onReturnDeviceInfo(info);
    }

    // ---- keys

    /**
     * Loads the master key (when given), then the PIN key and the MAC key encrypted under it; the
     * listener hears once whether all of them were taken.
     */
    public void updateWorkingKey(final String macKey, final String mainKey, final String pinKey) {
        // A call drops any loads still queued from an earlier call.
        keyLoads.clear();
        // With no master key the chain starts at the PIN key.
        if (mainKey != null && mainKey.length() > 0) {
            keyLoads.add(new Runnable() {
                @Override
                public void run() {
                    byte[] key = ByteUtils.hexString2ByteArray(mainKey);
                    // Encryption mode 0, and the length is the key's byte count: 32 hex characters
                    // give 16.
                    pciKey.requestUpdatemanageKey(0, KEY_INDEX, key.length, key);
                }
            });
        }
        keyLoads.add(workingKeyLoad(PCIKEYTYPE.PCIKEY_TYPE_TPK, pinKey));
        keyLoads.add(workingKeyLoad(PCIKEYTYPE.PCIKEY_TYPE_TAK, macKey));
        // Runs the first load; keyLoaded starts each of the rest as answers arrive.
        keyLoads.poll().run();
    }

    private Runnable workingKeyLoad(final int type, final String hexKey) {
        return new Runnable() {
            @Override
            public void run() {
                byte[] key = ByteUtils.hexString2ByteArray(hexKey);
                // The working key goes under master key KEY_INDEX into slot KEY_INDEX of its type,
                // with encryption mode 0.
                pciKey.requestUpdateWorkingKey(KEY_INDEX, type, KEY_INDEX, key.length, 0, key);
            }
        };
    }

    private void keyLoaded(PCIKEYResult result) {
        // The first non-zero status ends the chain and reports false once; with three loads all
        // answering 0, the first two answers start the next load and the third finds the queue
        // empty and reports true.
        if (result.getresultstate() != 0) {
            keyLoads.clear();
            listener.onUpdateWorkingKey(false);
        } else if (keyLoads.isEmpty()) {
            listener.onUpdateWorkingKey(true);
        } else {
            keyLoads.poll().run();
        }
    }

    @Override
    public void onReceiveUpdateWorkingKey(PCIKEYResult data) {
        keyLoaded(data);
    }

    @Override
    public void onReceiveUpdatemanageKey(PCIKEYResult data) {
        keyLoaded(data);
    }

    @Override
    public void onReceiveGetKeyCheckValue(int respondCode, byte[] data) {
    }

    @Override
    public void onReceiveEncryptedData(int respondCode, int algorithm, byte[] data) {
    }

    // ---- card

    /** waits timeout seconds for a swiped or inserted card; amount is in yuan */
    public void startSwiper(DQTransType type, String amount, long timeout) {
        // A balance query or a missing amount is sent as 0.
        this.amount = type == DQTransType.QUERY_AMOUNT || amount == null || amount.length() == 0 ? "0" : amount;
        lastCard = null;
        // movePointRight(2) gives cents and longValue drops anything past them: "12.34" gives
        // 1234, "1.239" gives 123.
        long cents = new BigDecimal(this.amount).movePointRight(2).longValue();
        // The twelve decimal digits are read as hex, giving six BCD bytes: 1234 becomes
        // "000000001234" and then 00 00 00 00 12 34.
        byte[] bcdAmount = ByteUtils.hexString2ByteArray(String.format("%012d", cents));
        // Both magnetic and IC cards are accepted; the answer arrives at onReceiveCheckCard.
        card.requestCheckCard(0, bcdAmount, CardType.MAG | CardType.IC, (int) timeout, null);
        listener.onWaitingForCardSwipe();
    }

    public void cancelSwiper() {
        card.requestCloseCheckCard();
    }

    @Override
    public void onReceiveCheckCard(CardTypeInfo data) {
        switch (data.getCardType()) {
            case CardType.MAG:
                // For a swiped card the track data is fetched next, arriving at
                // onReceiveEncryptedMagData.
                card.requestGetMagCardData(new byte[0], 0);
                break;
            case CardType.IC:
                listener.onDetectedCard();
                // For an inserted card the reader's PBOC flow starts, ending at
                // onReceivePbocStart.
                card.requestPbocStart(0, pbocAttribute());
                break;
            case CheckCardError.CANCELED:
                listener.onPressCancelKey();
                break;
            case CheckCardError.TIMEOUT:
            case CARD_TIMEOUT:
                listener.onTimeout();
                break;
            default:
                // Any other code counts as a failed read.
                listener.onError(ERROR_READ_CARD);
                break;
        }
    }

    private StartPbocOptionAttribute pbocAttribute() {
        StartPbocOptionAttribute attribute = new StartPbocOptionAttribute();
        // The same amount as in startSwiper, as twelve digits of cents in text.
        attribute.setAuthAmount(String.format("%012d", new BigDecimal(amount).movePointRight(2).longValue()));
        attribute.setcardType(CardType.IC);
        // Date and time come from the phone's clock, as yyMMdd and HHmmss.
        attribute.setTransDate(new SimpleDateFormat("yyMMdd").format(new Date()));
        attribute.setTransTime(new SimpleDateFormat("HHmmss").format(new Date()));
        return attribute;
    }

    @Override
    public void onReceiveEncryptedMagData(magcardinfonew dcmi) {
        // A non-zero state or a missing track 2 counts as a failed read.
        if (dcmi.getState() != 0 || dcmi.getTrack2() == null) {
            listener.onError(ERROR_READ_CARD);
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        // CARDTYPE is "2" for a swiped card and "0" for a chip card.
        info.put("CARDTYPE", "2");
        info.put("CARDNUMBER", dcmi.getCardNumber());
        info.put("TRACK2", dcmi.getTrack2());
        info.put("TRACK3", dcmi.getTrack3());
        info.put("EXPIRED", dcmi.getYymm());
        info.put("SERVICECODE", dcmi.getservicecode());
        lastCard = info;
        listener.onReturnCardInfo(info);
    }

    /** the card's TLV data from the reader's PBOC flow: 5A card number, 57 track 2, 5F34 sequence */
    @Override
    public void onReceivePbocStart(byte[] data) {
        Map<String, String> tags = parseTlv(data);
        // Without both card number and track 2 the read fails; a failed TLV parse gives an empty
        // map and ends here too.
        if (tags.get("5A") == null || tags.get("57") == null) {
            listener.onError(ERROR_READ_CARD);
            return;
        }
        String track2 = tags.get("57");
        int separator = track2.indexOf('D');
        Map<String, String> info = new HashMap<String, String>();
        info.put("CARDTYPE", "0");
        // Every F is removed, clearing the padding nibbles from the hex number.
        info.put("CARDNUMBER", tags.get("5A").replace("F", ""));
        info.put("TRACK2", track2.replace("F", ""));
        info.put("ICDATA", ByteUtils.byteArray2HexString(data));
        // CRDSQN is null when the card gave no 5F34.
        info.put("CRDSQN", tags.get("5F34"));
        // Track 2 holds D between number and expiry: in "1234567890123456D2512101" the D is at 16,
        // so EXPIRED is "2512" and SERVICECODE "101"; a track too short for both leaves them out.
        if (separator > 0 && track2.length() >= separator + 8) {
            info.put("EXPIRED", track2.substring(separator + 1, separator + 5));
            info.put("SERVICECODE", track2.substring(separator + 5, separator + 8));
        }
        lastCard = info;
        listener.onReturnCardInfo(info);
    }

    /**
     * Reads BER-TLV at one level only: a constructed tag such as 70 is kept as one hex value, not
     * opened. A repeated tag keeps its last value, and null data gives an empty map.
     */
    private static Map<String, String> parseTlv(byte[] data) {
        Map<String, String> tags = new HashMap<String, String>();
        int i = 0;
        try {
            while (data != null && i < data.length) {
                int tagStart = i;
                // Low five bits all set mean the tag goes on: for 5F 34, 0x5F & 0x1F is 0x1F, so
                // 34 is read too and, its top bit clear, ends the tag "5F34".
                if ((data[i++] & 0x1F) == 0x1F) {
                    while ((data[i++] & 0x80) == 0x80) {
                    }
                }
                String tag = ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(data, tagStart, i));
                int length = data[i++] & 0xFF;
                // Long form: the low seven bits count the length bytes that follow, so 81 A0 gives
                // 160 and 82 01 00 gives 256.
                if (length > 0x80) {
                    int count = length & 0x7F;
                    length = 0;
                    for (int k = 0; k < count; k++) {
                        length = (length << 8) | (data[i++] & 0xFF);
                    }
                }
                tags.put(tag, ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(data, i, i + length)));
                i += length;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A tag or length byte past the end empties the whole map rather than keeping a
            // partial one.
            tags.clear();
        }
        return tags;
    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] data) {
        listener.onPBOCSecondResult(ByteUtils.byteArray2HexString(data));
    }

    @Override
    public void onReceiveCloseCheckCard(int data) {
        // Any close of the card wait is reported as a cancel, whatever code came back.
        listener.onError(ERROR_CANCELED);
    }

    @Override
    public void onReceiverIDCard(int errorCode, byte[] cardData) {
    }

    /** hands the last card's number, service code, PAN, expiry date and masked number to the listener */
    public void getEncryptionData() {
        // With no card read since startSwiper, every value passed on is null.
        Map<String, String> info = lastCard == null ? new HashMap<String, String>() : lastCard;
        String cardNo = info.get("CARDNUMBER");
        // Numbers of ten digits or more keep the first six and last four: "1234567890123456"
        // becomes "123456******3456"; shorter numbers go unmasked and null stays null.
        String masked = cardNo == null || cardNo.length() < 10 ? cardNo
                : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
        // The card number is passed both as the number and as the PAN.
        listener.onEncryptionData(cardNo, info.get("SERVICECODE"), cardNo, info.get("EXPIRED"), masked);
    }

    // ---- PIN and MAC

    public void getPinBlock(int timeout) {
        pinpad.requestGetPinBlock(0, timeout, 1);
    }

    @Override
    public void onReceivePinPadPinBlock(PinBlock pb) {
        // A non-zero input status is reported as a timeout; an empty block as ERROR_EMPTY_PIN.
        if (pb.getpininputstatus() != 0) {
            listener.onTimeout();
        } else if (pb.getpinblocklen() == 0 || pb.getpinblockdata() == null) {
            listener.onError(ERROR_EMPTY_PIN);
        } else {
            listener.onEncryptPin(ByteUtils.byteArray2HexString(pb.getpinblockdata()));
        }
    }

    /** MAC of the hex data under the MAC key */
    public void calcMac(String macData) {
        // Uses the MAC key that updateWorkingKey loaded at KEY_INDEX; macData is hex text, two
        // characters per byte.
        pinpad.requestGetMacData(PCIKEYTYPE.PCIKEY_TYPE_TAK, KEY_INDEX, ByteUtils.hexString2ByteArray(macData));
    }

    @Override
    public void onReceivePinpadMacData(PinpadMacData pmd) {
        if (pmd.getMacData() == null) {
            listener.onError(ERROR_READ_CARD);
            return;
        }
        listener.onPinMac(ByteUtils.byteArray2HexString(pmd.getMacData()));
    }

    // ---- other device answers

    @Override
    public void onReceiveCloseDevice(int result) {
    }

    @Override
    public void onReceiveRondom(byte[] rondom) {
    }

    @Override
    public void onReceiveBleAddressAndName(String address, String name) {
    }

    @Override
    public void onReceiveBatteryState(int state, double level) {
        // The level goes out as its decimal text, so 85.0 becomes "85.0".
        listener.onBatteryElectricity(String.valueOf(level));
    }

    @Override
    public void onReceiveGetSn(int sn, String version) {
    }

    @Override
    public void onReceiveSetSn(int result) {
        // The device results are 0 on success, so 0 maps to true.
        listener.onSetSN(result == 0);
    }

    @Override
    public void onReceiveSetBleMac(int result) {
    }

    @Override
    public void onReceiveSetBleName(int result) {
        listener.onSetBleName(result == 0);
    }

    @Override
    public void onReceiveSetPsam(int result) {
        // The PSAM setting answer is reported as the pinpad ID being set.
        listener.onSetPinpadID(result == 0);
    }

    @Override
    public void onOTAUpdateStatus(int responseCode) {
    }

    @Override
    public void onReceiveOTAProgress(UpdateProgress result) {
        listener.onOTAProgress(result.getPercentage());
    }

    @Override
    public void onReceiveMposReset(int result) {
    }

    @Override
    public void onReceiveMposBackMain(int result) {
        listener.onBackMposHome(result == 0);
    }

    @Override
    public void onReceiveDevQrcode(int result) {
        listener.onDevQrcode(result == 0);
    }
}
