/*
 * Adapts a card reader controller to the DeviceAdapter contract. init wraps the callback in a
 * SposPosListener, gets the shared controller with that listener and registers its receiver; the
 * other methods forward calls to that controller. fetchDeviceInfo and setParams report straight to
 * the callback. Other outcomes, such as from swipeCard, are not returned to the caller. init must
 * run first, since the null checks on controller and callback turn most methods into no-ops before
 * it. release unregisters the receiver and destroys the controller.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.b.bluetooth.CounterValue;
import com.b.bluetooth.CurrencyCode;
import com.b.bluetooth.TlvData;
import com.b.bluetooth.TransactionDate;
import com.b.bluetooth.TransactionTime;
import com.b.bluetooth.TransactionType;
import com.b.a.log.ByteUtils2;
import com.b.reader.CSwiperListener;
import com.b.reader.CardReaderController;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.device.listener.SposPosListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class BasicPosAdapter implements DeviceAdapter {

    /**
     * Shared instance obtained in init; stays null until then, which is what the guards in each
     * method test.
     */
    private CardReaderController controller;

    /**
     * Built from the same AdapterCallback and handed to the controller in init.
     */
    private CSwiperListener controllerListener;

    private AdapterCallback callback;

    private Context mContext;

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {

        this.callback = callback;
        mContext = context;
        controllerListener = new SposPosListener(callback);

        controller = CardReaderController.getInstance(context, controllerListener);

        // Paired with unregisterReceiver in release; init and release should be called in matching
        // pairs.
        controller.registerReceiver();

        return true;
    }

    @Override
    public boolean isConnected() {

        // Dereferences controller without a null check, so it requires init to have run.
        return controller.isDevicePresent();
    }

    @Override
    public void searchByName(Context context,String terminalNo) {

    }

    @Override
    public void stopSearch() {

    }

    @Override
    public void connectDevice(String address) {

    }

    @Override
    public void fetchDeviceInfo() {

        if (null == controller || null == callback) {
            return;
        }

        if (!controller.isDevicePresent()) {
            // Absence of the device is reported as error code 100.
            callback.onError(100,"设备断开连接");
        }

        String deviceId = controller.getKSN();

        // An empty KSN or one made only of '0' characters counts as no device id, so the callback
        // receives null instead of the string.
        if(!TextUtils.isEmpty(deviceId) && !isZeroKsn(deviceId)){
            callback.onDeviceInfo(deviceId);
        }else {
            callback.onDeviceInfo(null);
        }
    }

    @Override
    public void updateWorkingKey(String key, String mKey1, String mKey2) {

    }

    @Override
    public void swipeCard(String amount) {
        if (null == controller || null == callback) {
            return;
        }
        // Collects the date, currency, counter, time and type elements that are passed to
        // processIcTrack together.
        TlvData i21TlvData = new TlvData();

        // 交易时间
        Date now = new Date();
        TransactionDate transactionDate = new TransactionDate();
        transactionDate.setDate(new SimpleDateFormat("yyMMdd", Locale.US).format(now));

        TransactionTime transactionTime = new TransactionTime();
        transactionTime.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));


        // 国家码 （0156代表CNY,人民币，国内都是0156，不用改的）
        CurrencyCode currencyCode = new CurrencyCode();
        currencyCode.setCode("0156");

        // 交易计数器
        CounterValue counterValue = new CounterValue();
        // The counter is the same fixed value on every call; nothing here increments it.
        counterValue.setCounterValue("00000001");

        TransactionType transactionType = new TransactionType();
        transactionType.setType("00");

        i21TlvData.setDateElement(transactionDate);
        i21TlvData.setCodeElement(currencyCode);
        i21TlvData.setCounterElement(counterValue);
        i21TlvData.setTimeElement(transactionTime);
        i21TlvData.setTypeElement(transactionType);

        // The bit string is parsed as binary, so "10001110" becomes 142 (0x8E), which the cast
        // below stores as the signed byte -114 in the first slot of the four-byte work parameter.
        int workFlags = ByteUtils2.parseBinary("10001110");
        byte[] workParam = new byte[]{(byte) workFlags,
                (byte) 0x00, (byte) 0x00, (byte) 0x00};

        // The amount string is passed through unchanged, and any return value of processIcTrack is
        // discarded.
        controller.processIcTrack((byte) 0x00, workParam, null,
                amount, null, 50, i21TlvData);
    }

    @Override
    public String getEncryptionData() {
        return null;
    }

    @Override
    public String calcMac(String origin, Map<String, Object> param) {
        return null;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> param) {
        return null;
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public void release() {
        // Calling release before init does nothing.
        if (null == controller) {
            return;
        }

        // Unregisters the receiver before destroying the controller, reversing the setup order in
        // init.
        controller.unregisterReceiver();
        controller.destroy();
    }

    @Override
    public void setParams(Map<String, String> params) {
        if (null == params) {
            return;
        }

        // Forwards the whole map unchanged as event 601. callback is not null-checked here, so
        // init must have run.
        callback.onEvent(601,"", params);
    }

    @Override
    public void startScan(Context context) {

    }

    @Override
    public void cancleTrans() {

    }

    /**
     * Only step codes 201 and 202 act; every other code is ignored.
     */
    @Override
    public void handleStep(int stateCode, Map<String, String> obj) {

        if (null == controller) {
            return;
        }

        if (stateCode == 201) {

            // Step 201 stops the current read on the calling thread.
            controller.stopReading();
        }else if(stateCode == 202) {
            //写回IC卡数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The write-back runs on a new thread so the caller of handleStep is not
                    // blocked while the card is written.
                    controller.writeBackIcCard("00", null);
                }
            }).start();
        }
    }

    /**
     * Returns true when every character is '0': "000000" gives true, while "000100" returns false
     * at index 3. A null argument throws, which fetchDeviceInfo avoids by checking isEmpty first.
     */
    public boolean isZeroKsn(String ksn){
        for (int i = 0; i < ksn.length(); i++) {
            if(ksn.charAt(i) != '0'){
                return false;
            }
        }
        return true;
    }
}
