/*
 * Wraps a shared Bluetooth card-reader driver for a payment app. It scans for readers by name,
 * connects, loads working keys, runs a card read for a consume transaction, computes MACs and
 * builds field 59 data. Every outcome reaches the caller asynchronously through the static
 * CardReaderCallback, as a result or as a numeric error code with a message. The constructor must
 * run first, because it fills the static reader, context and callback and starts the driver over
 * SPP. A typical order is startScan, connectDevice, updateWorkingKey, then startConsume, which
 * chains startCardSession and handleCardData through driver callbacks and stops early once
 * cancelTransaction has set the cancelled flag.
 */
package com.pos.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.zalratec.core.utils.hex.ByteUtils2;
import com.pos.reader.callback.CardReaderCallback;
import com.pos.reader.model.BluetoothDeviceInfo;
import com.pos.reader.model.CardData;
import com.pos.device.ConnectionError;
import com.pos.device.CryptoEnums;
import com.pos.device.CryptoEnums.CryptoError;
import com.pos.device.CryptoEnums.EncryptionMode;
import com.pos.device.CryptoEnums.KeyScheme;
import com.pos.device.CryptoResult;
import com.pos.device.Logger;
import com.pos.device.PosEnums;
import com.pos.device.PosEnums.CardKind;
import com.pos.device.PosEnums.CardType;
import com.pos.device.PosEnums.TradeStatus;
import com.pos.device.ScanError;
import com.pos.model.CardInfo;
import com.pos.model.EmvCardInfo2;
import com.pos.model.KeyModel;
import com.pos.model.KeyRequest;
import com.pos.model.MacResponse;
import com.pos.model.PaymentRequest;
import com.zalratec.core.DeviceDriver;
import com.zalratec.core.callback.CardListener;
import com.zalratec.core.callback.ConnectCallback;
import com.zalratec.core.callback.EmvResultCallback;
import com.zalratec.core.callback.InitCallback;
import com.zalratec.core.callback.MacCallback;
import com.zalratec.core.callback.RandomCallback;
import com.zalratec.core.callback.ScanCallback;
import com.zalratec.core.callback.StatusCallback;

import java.util.ArrayList;
import java.util.List;

public class BluetoothCardReader {

    /**
     * mContext, reader and callback are static but are assigned by the constructor, so
     * constructing a second instance replaces them for every instance; cancelled and
     * currentCardType stay per instance.
     */
    public static Context mContext;
    /**
     * Only ever added to, never cleared, so a device seen in an earlier scan is not reported again
     * and also counts against the no-device timeout check.
     */
    private List<BluetoothDeviceInfo> foundDevices = new ArrayList<>();
    public static DeviceDriver reader;
    /**
     * Set by cancelTransaction and reset only by startConsume; handleCardData reads it both before
     * sending the read command and again when card data comes back.
     */
    private boolean cancelled = false;
    /**
     * The card type from the last onCardDetected; onCardInfo copies it into CardData, so it must
     * be set before card data arrives.
     */
    private CardType currentCardType;
    public static CardReaderCallback callback;

    public BluetoothCardReader(Context context, CardReaderCallback callback) {
        this.mContext = context;
        this.callback = callback;
        reader = DeviceDriver.getInstance();
        reader.startSdk(PosEnums.BluetoothType.SPP, mContext);
    }

    public boolean isConnected() {
        return reader.isConnected();
    }

    public void startScan(String[] names, int scanDuration) {
        if (callback != null) {
            callback.onScanStart();
        }

        // A device is reported only when it has a name, that name contains one of the given names
        // (case-sensitive substring match), and its address is not already listed; a null names
        // array would throw on the first named device.
        reader.sendCommand(scanDuration, new ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, short rssi) {
                if (device.getName() == null) {
                    return;
                }
                if (!matchesAnyName(names, device.getName())) {
                    return;
                }
                if (!isAlreadyFound(device)) {
                    BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
                    deviceInfo.setMac(device.getAddress());
                    deviceInfo.setName(device.getName());
                    foundDevices.add(deviceInfo);
                    if (callback != null) {
                        callback.onDeviceFound(deviceInfo);
                    }
                }
            }

            @Override
            public void onScanError(ScanError failEnum) {
                if (callback != null){
                    // A timeout is only reported when nothing has been found; a timeout after at
                    // least one device produces no callback at all, while any other scan error
                    // goes out as error code 5.
                    if(failEnum.equals(ScanError.SCAN_TIMEOUT)) {
                        if (foundDevices.size() == 0) {
                            callback.onNoDeviceFound();
                        }
                    } else {
                        callback.onError(5, failEnum.getDesc());
                    }
                }
            }
        });
    }

    public void connectDevice(String address, long baud) {
        // The cast binds before the division, so baud is narrowed to int first and then divided
        // with integer truncation, e.g. 115200 becomes 115.
        reader.setBaudRate((int)baud/1000);
        connectTo(address);
    }

    /**
     * Reports through error code 0 if there is no reader and code 5 if the driver has no result
     * callback; otherwise the info string is passed straight to onDeviceInfo.
     */
    public void queryDeviceInfo() {
        if (!checkReady()) return;
        if (reader.getResultCallback() != null) {
            reader.getResultCallback().onResult(new InitCallback() {
                @Override
                public void onInfo(String info) {
                    if (callback != null) {
                        callback.onDeviceInfo(info);
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onError(5, "蓝牙未连接");
            }
        }

    }

    /**
     * Each key is optional: null or empty is skipped. The TDK and PIN keys must be 40 hex
     * characters, split into the first 32 and the last 8; the MAC key must be 24, split into 16
     * and 8. A wrong length throws before anything is sent, so either no key goes out or all valid
     * ones go in one call, in the order TDK, PIN, MAC. If all three are empty, nothing is sent and
     * no callback fires.
     */
    public void updateWorkingKey(String tdkKey, String pinKey, String macKey) {
        List<KeyModel.KeyBlock> keyBlocks = new ArrayList<>();

        if (!TextUtils.isEmpty(tdkKey)) {
            if (tdkKey.length() != 40) {
                throw new IllegalArgumentException("key length error");
            }

            keyBlocks.add(new KeyModel.KeyBlock(keyTypeOf(2), ByteUtils2.hexToBytes(sub(tdkKey, 0, 32)), ByteUtils2.hexToBytes(sub(tdkKey, 32,40)), 0));
        }

        if (!TextUtils.isEmpty(pinKey)) {
            if (pinKey.length() != 40) {
                throw new IllegalArgumentException("key length error");
            }
            keyBlocks.add(new KeyModel.KeyBlock(keyTypeOf(0), ByteUtils2.hexToBytes(sub(pinKey, 0, 32)), ByteUtils2.hexToBytes(sub(pinKey, 32,40)), 0));
        }

        if (!TextUtils.isEmpty(macKey)) {
            if (macKey.length() != 24) {
                throw new IllegalArgumentException("key length error");
            }

            keyBlocks.add(new KeyModel.KeyBlock(keyTypeOf(1), ByteUtils2.hexToBytes(sub(macKey, 0, 16)), ByteUtils2.hexToBytes(sub(macKey, 16,24)), 0));
        }

        if (keyBlocks.size() > 0) {
            if (reader.getCommandCallback() != null) {
                reader.getCommandCallback().onTagsResult(0, keyBlocks, new StatusCallback() {
                    @Override
                    public void onKeyResult(CryptoResult result) {
                        // Only an exact SUCCESS result counts as true; every other CryptoResult is
                        // reported as false.
                        Logger.debug("*********** onUpdateWorkingKey = " + result.getDesc());
                        if (callback != null) {
                            callback.onWorkingKeyUpdated(result.equals(CryptoResult.SUCCESS));
                        }
                    }

                    @Override
                    public void onKeyProgress(CryptoResult process) {

                    }
                });
            } else {
                if (callback != null){
                    callback.onError(5, "蓝牙未连接");
                }
            }

        }
    }

    public void startConsume(String amount, int cardKind) {
        // Cleared before the session starts, so a cancel from an earlier transaction does not
        // block this one.
        cancelled = false;
        startCardSession(new KeyRequest(cardKind, 0, EncryptionMode.STANDER_UNIONPAY_ALGORITH),
                new PaymentRequest(0, amount, PosEnums.FlowType.FLOW_ALL, PosEnums.TransactionType.CONSUME, null, true, "12345678", true));
    }

    public void cancelTransaction() {
        // Set before the readiness check, so even with no reader any card data that arrives later
        // is dropped by handleCardData.
        cancelled = true;
        if (!checkReady()) return;
        try {
            if (reader.getCardSearcher() != null) {
                reader.getCardSearcher().stopSearch();
            } else {
                if (callback != null){
                    callback.onError(5, "蓝牙未连接");
                }
            }
        } catch (Exception e) {
            // Exceptions from stopSearch are only printed; the caller gets no error callback for
            // them.
            e.printStackTrace();
        }
    }

    public void requestMac(String strMacHexData) {
        this.calculateMac(strMacHexData);
    }

    /**
     * Asks the driver for raw bytes and turns them into field 59 text for onTag59Data; a driver
     * failure is reported as error code 4, a missing command callback as code 5.
     */
    public void queryField59() {
        if (!checkReady()) return;

        if (reader.getCommandCallback() != null) {
            reader.getCommandCallback().onStringResult("0", new RandomCallback() {
                @Override
                public void onRandom(byte[] random) {
                    if (callback == null) {
                        return;
                    }
                    String data = ByteUtils2.bytesToHex(random);

                    StringBuffer result = new StringBuffer();
                    int beginIndex = 4;
                    int endIndex = 6;
                    // five tag/length/value entries
                    int count = 0;

                    // Builds field 59 from the hex string returned by onStringResult: the first byte
                    // (two hex chars) is copied as is, then the literal "069", then five entries
                    // read from hex offset 4 onward. The byte at hex offsets 2-3 is skipped.
                    result.append(data.substring(0, 2));
                    result.append("069");
                    while (count < 5) {
                        result.append(data.substring(beginIndex, endIndex));
                        beginIndex = endIndex;
                        endIndex += 2;
                        // The length byte counts bytes, so it is doubled to get the number of hex
                        // characters to read; e.g. "02" gives 4 hex characters.
                        int length = Integer.valueOf(data.substring(beginIndex, endIndex), 16) * 2;

                        beginIndex = endIndex;
                        endIndex += length;
                        // Writes the byte count padded to three digits: 2 becomes "002" and 15
                        // becomes "015".
                        result.append((length / 2) < 10 ? "00" : "0").append((length / 2));
                        // The value bytes are decoded as text with the platform default charset,
                        // e.g. hex "3132" becomes "12"; so data "AABB01023132..." starts the
                        // result as "AA069" + "01" + "002" + "12".
                        String str = new String(ByteUtils2.hexToBytes(data.substring(beginIndex, endIndex)));
                        result.append(str);
                        // 开始进行下一个循环
                        count++;

                        // Moves past the value to the next tag; the data must hold five complete
                        // entries, or substring throws StringIndexOutOfBoundsException inside this
                        // callback.
                        beginIndex = endIndex;
                        endIndex += 2;
                    }

                    // The prefix is "00" followed by the result length plus 5 as a decimal number,
                    // e.g. a 40-character result gives "0045".
                    String strLen = "00" + (result.toString().length() + 5);

                    // 在前面加上长度
                    String tag59 = strLen + ByteUtils2.bytesToHex(result.toString().getBytes());
                    Logger.info("*************** tag59 = " + tag59);
                    callback.onTag59Data(tag59);
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onError(4, "21号文59域获取失败");
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onError(5, "蓝牙未连接");
            }
        }

    }

    /**
     * Stops and closes the card searcher before tearing down the driver connection; reader itself
     * stays non-null afterwards, so checkReady still passes on later calls.
     */
    public void disconnect() {
        if (!checkReady()) return;

        if (reader.getCardSearcher() != null) {
            reader.getCardSearcher().stopSearch();
            reader.getCardSearcher().close();
        }

        reader.startPolling();
        reader.disConnect();
        reader.close();
        reader.reset();
    }

    private boolean matchesAnyName(String[] names, String deviceName) {
        for (int i = 0; i < names.length; i++) {
            if (deviceName.contains(names[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Addresses are compared case-insensitively against every listed device, so the same reader
     * found again is reported only once.
     */
    private boolean isAlreadyFound(BluetoothDevice device) {
        if (device.getName() != null && device.getName().contains("")) {
            for(int i=0; i<foundDevices.size(); i++) {
                if (foundDevices.get(i).getMac().equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * startPolling is called before connecting. On success the card search is stopped and secure
     * mode is switched off before onConnected is reported. On failure the driver is closed and the
     * error goes out as code 6.
     */
    private void connectTo(final String mac) {
        reader.startPolling();
        reader.connectDevice(mac, new ConnectCallback() {
            @Override
            public void onDeviceConnected() {
                reader.getCardSearcher().stopSearch();
                reader.setSecureMode(false);
                if (callback != null) {
                    callback.onConnected(true);
                }
            }

            @Override
            public void onConnectFailed(ConnectionError failEnum) {
                Logger.debug("********* failEnum.getDesc() = " + failEnum.getDesc());
                reader.close();
                if (callback != null) {
                    callback.onError(6, failEnum.getDesc());
                }
            }
        });
    }

    /**
     * Maps 0 to PIN, 1 to MAC and 2 to TDK; any other value falls back to PIN.
     */
    private KeyModel.KeyUsage keyTypeOf(int t) {
        KeyModel.KeyUsage type = KeyModel.KeyUsage.PINKEY;
        switch (t) {
            case 0:
                type = KeyModel.KeyUsage.PINKEY;
                break;
            case 1:
                type = KeyModel.KeyUsage.MACKEY;
                break;

            case 2:
                type = KeyModel.KeyUsage.TDKKEY;
                break;
        }

        return type;
    }

    private  String sub(String s, int beginIndex, int endIndex) {
        return s.substring(beginIndex, endIndex);
    }

    /**
     * After power-on succeeds, the card search starts with keyRequest. A magnetic-stripe card goes
     * to processing as soon as it is detected, a composite card is rejected with code 4, and other
     * types wait for onCardPowerOn. Exceptions from searchCard are only printed.
     */
    private void startCardSession(KeyRequest keyRequest, PaymentRequest paymentRequest) {
        if (!checkReady()) return;

        if (reader.getCardSearcher() != null) {
            reader.getCardSearcher().open(new CardListener() {
                @Override
                public void onPowerOn(PosEnums.PowerOnStatus powerOnStatus) {
                    if (powerOnStatus == PosEnums.PowerOnStatus.SUCCESS) {
                        try {
                            if (callback != null) {
                                callback.onCardSessionStart();
                            }
                            reader.getCardSearcher().searchCard(keyRequest);
                        } catch (Exception  e){
                            e.printStackTrace();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(4, powerOnStatus.toString());
                        }
                    }
                }

                @Override
                public void onCardDetected(CardType cardType, CardInfo cardInfo) {
                    currentCardType = cardType;
                    if (cardType == CardType.MSR) {
                        paymentRequest.setCardKind(cardTypeOf(cardType.getType()));
                        handleCardData(paymentRequest);
                    } else if (cardType == CardType.COMPOSITE) {
                        if (callback != null) {
                            callback.onError(4, "复合卡");
                        }
                    }
                }

                @Override
                public void onCardError(PosEnums.ReadCardError error) {
                    if (callback != null) {
                        callback.onError(4, error.getDesc());
                    }
                }

                @Override
                public void onCardPowerOn(CardType cardType, PosEnums.PowerOnResult result) {
                    // Without a callback this returns before processing, whereas a magnetic-stripe
                    // card detected in onCardDetected is processed even when callback is null.
                    if (callback == null) {
                        return;
                    }
                    if (result == PosEnums.PowerOnResult.FAIL) {
                        callback.onError(4, result.getDesc());
                    } else {
                        paymentRequest.setCardKind(cardTypeOf(cardType.getType()));
                        handleCardData(paymentRequest);
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onError(5, "蓝牙未连接");
            }
        }

    }

    /**
     * The only readiness test is a non-null reader; failure is reported as error code 0 and the
     * operation is abandoned.
     */
    private boolean checkReady() {
        if (reader == null) {
            if (callback != null){
                callback.onError(0, "资源释放或未初始化");
            }
            return false;
        }

        return true;
    }

    /**
     * Maps 0 to MSR, 1 to IC, 2 to RFID and 3 to COMPOSITE; any other value falls back to MSR.
     */
    private CardKind cardTypeOf(int t) {
        CardKind kind = CardKind.MSR;
        switch (t) {
            case 0:
                kind = CardKind.MSR;
                break;

            case 1:
                kind = CardKind.IC;
                break;

            case 2:
                kind = CardKind.RFID;
                break;

            case 3:
                kind = CardKind.COMPOSITE;
                break;
        }
        return kind;
    }

    private void handleCardData(PaymentRequest request) {
        if (!checkReady()) return;
        // Cancellation stops the read command from being sent; the second check in onCardInfo
        // drops data from a read that was already running when the cancel came in.
        if (cancelled) return;
        try {
            if (reader.getReadCallback() != null) {
                reader.getReadCallback().onCommand(request, new EmvResultCallback() {
                    @Override
                    public void onCardInfo(EmvCardInfo2 cardInfo) {
                        if (callback != null) {
                            if (cancelled) return;
                            CardData ci = new CardData();
                            ci.cardNum = cardInfo.getCardNum();
                            // Uses the type stored by onCardDetected rather than anything in
                            // cardInfo; if no detection came first this field is null.
                            ci.cardType = currentCardType.getType();
                            ci.expiryDate = cardInfo.getExpiryDate();
                            ci.field59Data = cardInfo.getField59Data();
                            ci.field55Data = cardInfo.getField55Data();
                            ci.pinBlock = cardInfo.getPinBlock();
                            ci.serials = cardInfo.getSerials();
                            ci.track2 = cardInfo.getTrack2();
                            ci.track3 = cardInfo.getTrack3();
                            callback.onCardData(ci);
                        }
                    }

                    @Override
                    public void onEmvError(TradeStatus tradeStatus) {
                        if (callback != null) {
                            callback.onError(2, tradeStatus.getDesc());
                        }
                    }
                });
            } else {
                if (callback != null){
                    callback.onError(5, "蓝牙未连接");
                }
            }

        } catch (Exception e) {
            // A failure while issuing the read command is reported as error code 2, the same code
            // as an EMV failure.
            if (callback != null) {
                callback.onError(2, e.toString());
            }
            e.printStackTrace();
        }

    }

    /**
     * An empty text sends null data to onReadResult.
     */
    private void calculateMac(String text) {
        // The hex text is decoded to bytes and sent with a fixed key scheme; the returned MAC
        // bytes go back to the caller as hex through onMacResult, and a failure is reported as
        // error code 3.
        if (!checkReady()) return;

        byte[] datas = null;
        if (!TextUtils.isEmpty(text)) {
            datas = ByteUtils2.hexToBytes(text);
        }
        KeyScheme scheme = KeyScheme.UNIONPAY;
        if (reader.getCommandCallback() != null) {
            reader.getCommandCallback().onReadResult(0, scheme, datas, new MacCallback() {
                @Override
                public void onMacSuccess(MacResponse macResponse) {
                    if (callback != null) {
                        String mac = ByteUtils2.bytesToHex(macResponse.getMacData());
                        callback.onMacResult(mac);
                    }
                }

                @Override
                public void onMacError(CryptoError cryptoError) {
                    if (callback != null) {
                        callback.onError(3, "计算Mac失败:"+cryptoError.getDesc());
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onError(5, "蓝牙未连接");
            }
        }

    }

}
