/*
 * Drives a Bluetooth card reader through blocking calls. init wraps the callback in an
 * I21BPosListener, gets the shared BluetoothCardReader and enables secure mode. searchByName and
 * startScan switch Bluetooth on if needed before searching, and connectDevice opens the chosen
 * address. Each operation reports the reader's response through AdapterCallback, so calcMac and
 * encryptPin deliver results via onWorkingKeyResult and onPinBlock and return null. A successful
 * startEmvSwipe stores ksn and pan, which encryptPin requires, so a swipe must precede PIN
 * encryption. release closes the device and clears that state together with the callback.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.b.bluetooth.BluetoothCardReader;
import com.b.bluetooth.CombinedCallback;
import com.b.bluetooth.CurrencyCode;
import com.b.bluetooth.ProtocolVersion;
import com.b.bluetooth.ResponseData;
import com.b.bluetooth.TlvData;
import com.b.bluetooth.TransactionDate;
import com.b.bluetooth.TransactionTime;
import com.b.bluetooth.TransactionType;
import com.b.a.log.DesCrypto;
import com.b.a.log.ByteUtils2;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.device.listener.I21BPosListener;

import java.util.Map;

public class I21BPosAdapter implements DeviceAdapter {

    private static final String TAG = "I21BPosAdapter";

    private Context mContext;

    private BluetoothCardReader i21bController;

    private CombinedCallback controllerListener;

    private AdapterCallback callback;

    /**
     * Hex of the PSAM number from the last successful swipe; encryptPin takes its first 16
     * characters to derive the session key. release resets it to null.
     */
    private String ksn;
    /**
     * Hex of the PAN from the last successful swipe; encryptPin XORs it into the padded PIN block.
     */
    private String pan;


    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        mContext = context;
        this.callback = callback;

        controllerListener = new I21BPosListener(callback);

        i21bController = BluetoothCardReader.getInstance(mContext, controllerListener);

        // Secure mode is switched on once, before any search, connect or card call reaches the
        // reader.
        i21bController.setSecureMode(true);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (null == i21bController) {
            return false;
        }
        return i21bController.isConnected();
    }

    @Override
    public void searchByName(Context context, final String terminalNo) {

        BluetoothClient provider = BluetoothProvider.getInstance(context);

        // When Bluetooth is off, a state listener is registered first and Bluetooth is then asked
        // to open, so the search starts only after it reports open. When Bluetooth is already on,
        // the search starts at once. Both paths hand the terminal number to the listener before
        // searching.
        if (!provider.isBluetoothOpened()){
            provider.registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean isOpen) {
                    if (isOpen) {
                        ((I21BPosListener)controllerListener).setTerminalNo(terminalNo);
                        i21bController.startSearch(controllerListener);
                    }
                }
            });
            provider.openBluetooth();
        }else{
            ((I21BPosListener)controllerListener).setTerminalNo(terminalNo);
            i21bController.startSearch(controllerListener);
        }
    }

    @Override
    public void stopSearch() {
        if (null == i21bController) {
            return;
        }
    }

    @Override
    public void connectDevice(String address) {
        if (null == i21bController) {
            return;
        }
        // openDevice returning 0 is reported as powered on; any other value is reported as false.
        // callback is not null-checked here.
        int flag = i21bController.openDevice(address);
        callback.onPowerChanged(flag == 0);
    }

    @Override
    public void fetchDeviceInfo() {
        if (null == i21bController) {
            return;
        }

        // Proceeds only when a response with a terminalId arrives. The id sent on is the PSAM
        // number bytes decoded with the platform default charset, and an empty result or missing
        // response yields error 103.
        ResponseData data = i21bController.readKsn();
        if (data != null && data.terminalId != null) {
            String deviceId = new String(data.psamNumber);
            if (!TextUtils.isEmpty(deviceId)) {
                callback.onDeviceInfo(deviceId);
            }else {
                callback.onError(103,"获取设备ID失败");
            }
        }else {
            callback.onError(103,"获取设备ID失败");
        }
    }

    @Override
    public void updateWorkingKey(String key, String mKey1, String mKey2) {
        if (null == i21bController) {
            return;
        }

        // The three hex strings are decoded and passed in the order mKey1, mKey2, key; a result of
        // 0 marks success and sets ready to true, anything else sets it false.
        byte[] serial = ByteUtils2.hexToBytes(mKey1);
        byte[] worker_pwd = ByteUtils2.hexToBytes(mKey2);
        byte[] detail = ByteUtils2.hexToBytes(key);
        ResponseData cmdret = i21bController.sendCommandDefault(serial, worker_pwd, detail);

        if (cmdret != null && cmdret.result == 0) {
            Log.d(TAG, "updateWorkingKey: 写入密钥成功");
            if (null != callback) {
                callback.onReadyChanged(true);
            }
        } else {
            Log.e(TAG, "updateWorkingKey: 写入密钥失败 code:"+(cmdret == null ? "null" : cmdret.result) );
            if (null != callback) {
                callback.onReadyChanged(false);
            }
        }
    }

    @Override
    public void swipeCard(String amount) {
        if (null == i21bController) {
            return;
        }
        // The amount argument is not passed on; startEmvSwipe builds its own transaction
        // parameters.
        startEmvSwipe();
    }

    @Override
    public String getEncryptionData() {
        // Reports null immediately and never queries the reader.
        callback.onEncryptionData(null);
        return null;
    }

    @Override
    public String calcMac(String origin, Map<String, Object> param) {
        if (null == i21bController) {
            return null;
        }

        // The origin hex string is decoded to bytes before the MAC request.
        ResponseData cmdret = this.i21bController.requestMac(
                1, 0,
                1, null, null,
                ByteUtils2.hexToBytes(origin));

        // Starts empty so a failed request still yields a string: toStringHex("") returns "", and
        // that empty string reaches onWorkingKeyResult.
        String macHex = "";

        if (cmdret != null && cmdret.mac != null) {
            macHex = ByteUtils2.bytesToHex(
                    cmdret.mac, 0,
                    cmdret.mac.length);
            Log.d(TAG, "mac计算成功:");
        } else {
            Log.e(TAG, "mac计算错误");
        }

        // The MAC bytes are hex-encoded and then decoded back by toStringHex, so the callback
        // receives the raw MAC bytes read as UTF-8 text; MAC bytes 0x41 0x42 become "4142" and
        // then "AB".
        String mac = toStringHex(macHex);
        Log.d(TAG,"转换后的 mac:"+mac);

        if (null != callback) {
            callback.onWorkingKeyResult(mac);
        }
        return null;
    }

    // 获取pinBlock
    @Override
    public String encryptPin(String pin, Map<String, String> param) {
        // ksn and pan are set only by a successful startEmvSwipe, so a PIN cannot be encrypted
        // before a card has been read.
        if (null == i21bController || null == ksn || null == pan) {
            return null;
        }

        // 默认密码格式
        String pwdFormat = "0";

        String password = null;
        // Builds the clear block as the format digit, the PIN length and the PIN, padded with 'F'
        // to 16 hex characters. PIN "123456" becomes "06123456", then "06123456FFFFFFFF", which
        // decodes to 8 bytes.
        String after_pin = pwdFormat + pin.length() + pin;

        if (after_pin.length() < 16) {
            int len2 = 16 - after_pin.length();
            for (int i = 0; i < len2; i++) {
                after_pin += "F";
            }
        }

        Log.d(TAG, "补位后的密码 ");
        byte[] clearPwd = ByteUtils2.hexToBytes(after_pin);
        byte[] pan_des = ByteUtils2.hexToBytes(pan);
        // 与PAN异或，直接写回明文密码数组
        byte[] clearPwdpan = clearPwd;
        // The loop runs over the PAN bytes, so the pan hex must decode to at most the 8 bytes of
        // the clear block. Because clearPwdpan is the same array as clearPwd, the XOR overwrites
        // the clear block in place.
        for (int i = 0; i < pan_des.length; i++) {
            clearPwdpan[i] = (byte) (clearPwd[i] ^ pan_des[i]);
        }
        Log.d(TAG, "格式化后的pin");

        // The bytes of this fixed string are used twice: to derive the session key and as the
        // first argument sent with the encrypted block to the reader.
        String Encryptkey = "12345678";

        // ksn must hold at least 16 characters or substring throws. The 16-character prefix is
        // doubled to 32 hex characters, which is 16 bytes of input for key derivation.
        String ksndes = ksn.substring(0, 16);
        Log.d(TAG,"ksndes:"+ksndes);

        byte[] Encryptkeydes = Encryptkey.getBytes();
        DesCrypto des_deal = new DesCrypto();
        byte[] ksndes_byte = ByteUtils2.hexToBytes(ksndes+ksndes);
        // 临时密钥
        byte[] taskKey = des_deal.encryptBothHalves(ksndes_byte, Encryptkeydes);
        Log.d(TAG, "本次临时密钥");

        byte[] encrptpin3des = des_deal.tripleDesEncrypt(clearPwdpan, taskKey);
        Log.d(TAG, "加密后的pin");
        // 密钥传入到蓝牙
        ResponseData cmdret = this.i21bController.sendPinBlock(
                Encryptkeydes, encrptpin3des);
        // Only a result of 0 turns the returned pinBlock into hex. On failure password stays null
        // and the callback receives null.
        if (cmdret != null
                && cmdret.result == 0) {
            password = ByteUtils2.bytesToHex(cmdret.pinBlock,
                    0, cmdret.pinBlock.length);
            Log.d(TAG, "pin转加密成功"
                    + ByteUtils2.bytesToHex(cmdret.pinBlock,
                    0, cmdret.pinBlock.length));
        } else {
            Log.e(TAG, "pin转加密失败:"+ (cmdret == null ? "null" : ByteUtils2.codeToString(cmdret.result)));
        }

        if (null != callback) {
            callback.onPinBlock(password);
        }
        return null;
    }


    @Override
    public void release() {

        if (null == i21bController) {
            return;
        }
        // The device is closed before the reader is released.
        i21bController.closeDevice();
        i21bController.release();

        // Clearing these makes encryptPin refuse to run until the next successful swipe.
        ksn = null;
        pan = null;

        // With callback null, later swipe, MAC and PIN results are no longer reported.
        callback = null;
        controllerListener = null;
    }

    @Override
    public void handleStep(int stateCode, Map<String, String> obj) {
    }

    @Override
    public void cancleTrans() {


    }

    @Override
    public void setParams(Map<String, String> params) {

    }
    /**
     * Runs the card transaction synchronously on the calling thread and reports the outcome
     * through onCardRead or onError.
     */
    public void startEmvSwipe() {

        ResponseData cmdret = new ResponseData();

        TlvData tlv = new TlvData();

        // 交易时间
        TransactionDate transactionDate = new TransactionDate();
        transactionDate.setDate(ByteUtils2.getCurrentDate());

        TransactionTime transactionTime = new TransactionTime();
        transactionTime.setTime(ByteUtils2.getCurrentTime());

        // 国家码 （0156代表CNY,人民币，国内都是0156，不用改的）
        CurrencyCode currencyCode = new CurrencyCode();
        currencyCode.setCode("0156");

        TransactionType transactionType = new TransactionType();
        transactionType.setType("00");


        tlv.setDateElement(transactionDate);
        tlv.setCodeElement(currencyCode);
        tlv.setTimeElement(transactionTime);
        tlv.setTypeElement(transactionType);

        // These three bytes go to icCardTransaction as its source argument.
        byte[] source = "123".getBytes();

        // "10000011" parses as binary to 131 (0x83), the first work-parameter byte, followed by
        // 0x03 and two zero bytes.
        int workFlags = ByteUtils2.parseBinary("10000011");
        byte[] workParamsLength = new byte[]{(byte) workFlags,
                (byte) 0x03, (byte) 0x00, (byte) 0x00};

        cmdret = this.i21bController.icCardTransaction(
                (byte) 0x20, workParamsLength, source, "100",
                null, 30, tlv,
                ProtocolVersion.PROTOCOL_32);
        // Only a result of 0 is treated as a read card; any other result or a null response yields
        // error 101.
        if (cmdret != null
                && cmdret.result == 0) {
            CardInfo cardInfo = new CardInfo();
            // 表示刷卡类型
            int swipetype = cmdret.cardType;
            // Reader card type 0 maps to CardInfo type 1 and reader type 1 maps to type 0. Any
            // other type aborts with error 102 and returns before ksn and pan are stored.
            if (swipetype == 0) {
                cardInfo.setCardType(1);
            } else if (swipetype == 1) {
                cardInfo.setCardType(0);
            } else {
                Log.e(TAG, "statSwiperI21B 降级交易");
                if (null != callback) {
                    callback.onError(102,"请插入IC卡");
                }
                return;
            }

            if (cmdret.trackData != null) {
                Log.d(TAG, "Return_PSAMTrack:"+
                        ByteUtils2.bytesToHex(
                        cmdret.trackData, 0,
                        cmdret.trackData.length) + "\n");

                // trackLengths[1] is used only as a character offset that splits the hex of
                // trackData into two parts for the log.
                if (cmdret.trackLengths != null) {
                    byte[] trackLength = cmdret.trackLengths;
                    Log.d(TAG, "磁道数据:"+ trackLength[1]
                            + " "
                            + ByteUtils2.bytesToHex(
                            cmdret.trackData, 0,
                            cmdret.trackData.length)
                            .substring(0, trackLength[1])
                            + "\n"
                            + trackLength[2]
                            + " "
                            + ByteUtils2.bytesToHex(
                            cmdret.trackData, 0,
                            cmdret.trackData.length)
                            .substring(trackLength[1]));


                } else {
                    Log.e(TAG, "cmdret.trackLengths is null");
                }
            }
            String creditNo = "";
            if(cmdret.cardNumber != null){
                creditNo = new String(cmdret.cardNumber);
            }

            // For reader type 1, track3 and cardSerialNumber must be non-null, since their lengths
            // are read directly. Track 2 for both types is the trackData hex followed by the
            // randomData hex.
            if (swipetype == 1) {
                String track3 = ByteUtils2.bytesToHex(
                        cmdret.track3, 0,
                        cmdret.track3.length);
                String track2 = ByteUtils2.bytesToHex(
                        cmdret.trackData, 0,
                        cmdret.trackData.length)
                        + ByteUtils2.bytesToHex(
                        cmdret.randomData, 0,
                        cmdret.randomData.length);

                // a chip card's sequence number: the order sends this field as CRDSQN
                String cardSeq = ByteUtils2.bytesToHex(
                        cmdret.cardSerialNumber, 0,
                        cmdret.cardSerialNumber.length);
                cardInfo.setCardNumber(creditNo);
                cardInfo.setTrack2(track2);
                cardInfo.setTrack3(track3);
                cardInfo.setExpiry(cardSeq);
            } else if (swipetype == 0) {
                String track2 = ByteUtils2.bytesToHex(
                        cmdret.trackData, 0,
                        cmdret.trackData.length)
                        + ByteUtils2.bytesToHex(
                        cmdret.randomData, 0,
                        cmdret.randomData.length);
                cardInfo.setCardNumber(creditNo);
                cardInfo.setTrack2(track2);
            }

            // psamNumber and pan must be non-null here. They are saved only on this success path,
            // which is what encryptPin later depends on.
            ksn = ByteUtils2.bytesToHex(
                    cmdret.psamNumber, 0,
                    cmdret.psamNumber.length);
            pan = ByteUtils2.bytesToHex(
                    cmdret.pan, 0,
                    cmdret.pan.length);

            // The callback fires only after ksn and pan are stored, so a PIN request made from
            // onCardRead can already use them.
            if (null != callback) {
                callback.onCardRead(cardInfo);
            }
        } else {
            if (null != callback) {
                callback.onError(101,"刷卡失败");
            }
            Log.e(TAG, "statEmvSwiperI21: 失败,应答码:"+(cmdret == null ? "null" : ByteUtils2.codeToString(cmdret.result)) );
        }
    }
    /**
     * Turns each pair of hex characters into one byte and decodes the bytes as UTF-8. A trailing
     * odd character is dropped: "414" gives one byte 0x41, so "A". A pair that fails to parse is
     * logged and leaves a zero byte, and if decoding throws the input string is returned
     * unchanged.
     */
    public String toStringHex(String s) {

        byte[] baKeyword = new byte[s.length() / 2];

        for (int i = 0; i < baKeyword.length; i++) {

            try {

                baKeyword[i] = (byte) (0xff & Integer.parseInt(

                        s.substring(i * 2, i * 2 + 2), 16));

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        try {

            s = new String(baKeyword, "utf-8");// 使用UTF-8编码

        } catch (Exception e1) {

            e1.printStackTrace();

        }
        return s;

    }

    @Override
    public void startScan(Context context) {
        // Follows the same open-then-search steps as searchByName but does not set a terminal
        // number on the listener.
        final BluetoothClient provider = BluetoothProvider.getInstance(context);

        if (!provider.isBluetoothOpened()){
            provider.registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean isOpen) {
                    if (isOpen) {
                        i21bController.startSearch(controllerListener);
                    }
                }
            });
            provider.openBluetooth();
        }else{
            i21bController.startSearch(controllerListener);
        }
    }

    @Override
    public void startPinEntry() {
    }
}
