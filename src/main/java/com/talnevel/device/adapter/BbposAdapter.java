/*
 * Drives readers through the WisePadController singleton that init obtains. init also builds the
 * WisePadEventListener that gets the controller's events, together with the callback, the config
 * and this adapter as the card-number sink. State passes between calls through fields.
 * updateWorkingKey stores the padded keys, gives them to the listener and starts checkCard,
 * onCardNumber records the PAN, and encryptPin and calcMac reuse both. swipeCard starts EMV only
 * once the listener holds EMV parameters, and handleStep answers the steps with amounts and fixed
 * replies.
 */
package com.talnevel.device.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.TransactionType;
import com.talnevel.device.listener.WisePadEventListener;

import java.util.Hashtable;
import java.util.Map;

public class BbposAdapter implements DeviceAdapter, WisePadEventListener.CardNumberCallback {

    private WisePadController controller;
    private WisePadEventListener listener;
    private Context mContext;
    private AdapterCallback callback;
    private DeviceConfig config;
    private String pinKey;
    private String dataKey;
    private String macKey;
    private String cardNo;

    /**
     * Name prefixes passed to controller.startScan, always with 180 as the second argument, in
     * both startScan branches.
     */
    public static final String[] scanPrefixes = {"B", "D", "F", "G", "U", "M", "V", "Q", "P", "W","0","Z"};


    /**
     * Must run first: several methods return early while controller is null, but encryptPin,
     * startPinEntry, calcMac, handleStep and release use it directly.
     */
    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        this.mContext = context;
        this.callback = callback;
        this.config = config;
        listener = new WisePadEventListener(this.callback,config, this);
        controller = WisePadController.getInstance(context, listener);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (controller == null) {
            return  false;
        }
        return controller.isDevicePresent();
    }

    @Override
    public void startScan(Context context) {
        if (controller == null) {
            return;
        }
       // When Bluetooth is off, a state listener starts the same scan once Bluetooth reports open,
       // and openBluetooth asks for it to be switched on; each call made in that state registers
       // another listener.
       if (!BluetoothProvider.getInstance(context).isBluetoothOpened()) {
           BluetoothProvider.getInstance(context).registerBluetoothStateListener(new com.inuker.bluetooth.library.connect.listener.BluetoothStateListener() {
               @Override
               public void onBluetoothStateChanged(boolean isOpen) {
                   if (isOpen) {
                       controller.startScan(scanPrefixes, 180);
                   }
               }
           });
           BluetoothProvider.getInstance(context).openBluetooth();
       } else {
           controller.startScan(scanPrefixes, 180);
       }
    }

    @Override
    public void searchByName(Context context, String name) {

    }

    @Override
    public void stopSearch() {
        if (controller == null) {
            return;
        }
        controller.stopScan();
    }

    @Override
    public void connectDevice(String mac) {
        if (controller == null) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, such as one in
        // lowercase or without colons.
        controller.startBTv2(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
    }

    @Override
    public void setParams(Map<String, String> paramsMap) {

    }

    @Override
    public void fetchDeviceInfo() {
        if (controller == null || callback == null) {
            return;
        }

        // With no device present it reports null through onDeviceInfo at once instead of asking
        // the controller.
        if (controller.isDevicePresent()) {
            controller.getDeviceInfo();
        } else {
            callback.onDeviceInfo(null);
        }
    }

    @Override
    public void updateWorkingKey(String mainKey, String pinKey, String macKey) {
        if (controller == null) {
            return;
        }
        // Each key gets eight F characters appended, so a pinKey of ABCD becomes ABCDFFFFFFFF; the
        // main key is stored as the data key.
        this.pinKey = pinKey + "FFFFFFFF";
        this.dataKey = mainKey + "FFFFFFFF";
        this.macKey = macKey + "FFFFFFFF";
        String amount =  null;
        // Hashtable rejects null values, so a missing transaction or a null amount makes the put
        // below throw NullPointerException.
        if (PosManager.getInstance().getTransData() != null) {
            amount = PosManager.getInstance().getTransData().getAmount();
        }

        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("amount", amount);
        hashtable.put("encPinKey", this.pinKey);
        hashtable.put("encDataKey", this.dataKey);
        hashtable.put("encMacKey", this.macKey);
        Log.d("BBPosAdapter", "updateWorkingKey: amount-->" + amount);
        // The listener receives the same padded keys, in data, pin, mac order, before checkCard
        // starts.
        listener.setKeys(this.dataKey,this.pinKey,this.macKey);
        controller.checkCard(hashtable);
    }

    @Override
    public void swipeCard(String amount) {
        // The amount argument is ignored; EMV starts only with the parameters the listener already
        // holds and does nothing while they are null.
        if (controller == null || listener.getEmvParams() == null) {
            return;
        }
        controller.startEmv(listener.getEmvParams());
    }

    @Override
    public String getEncryptionData() {
        // Reports null to the callback synchronously and returns null, with no call to the device.
        callback.onEncryptionData(null);
        return null;
    }

    @Override
    public String calcMac(String macMeta, Map<String, Object> data) {
        Log.d("BBPosAdapter", "calMacData: macMeta=" + macMeta + " map:" + data);
        // Uses the padded MAC key, so updateWorkingKey must have run first; otherwise the null
        // value makes Hashtable throw.
        String workingKey = macKey;
        String encryptionMethod = WisePadController.EncryptionMethod.MAC_METHOD_2.toString();
        String encryptionKeySource = WisePadController.EncryptionKeySource.BY_SERVER_8_BYTES_WORKING_KEY.toString();
        String encryptionPaddingMethod = WisePadController.EncryptionPaddingMethod.ZERO_PADDING.toString();
        // The MAC input is the transaction data that PosManager builds; macMeta and data are only
        // logged.
        String dataString = PosManager.getInstance().buildTransData();

        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        hashtable.put("data",dataString);
        hashtable.put("encWorkingKey",workingKey);
        hashtable.put("encryptionMethod",encryptionMethod);
        hashtable.put("encryptionKeySource",encryptionKeySource);
        hashtable.put("encryptionPaddingMethod",encryptionPaddingMethod);
        hashtable.put("macLength","8");
        // Only M368 and M380 also receive all three working keys with the MAC request.
        if (config.getModel() == DeviceModel.BBPOS_M368 || config.getModel() == DeviceModel.BBPOS_M380) {
            hashtable.put("encPinKey", this.pinKey);
            hashtable.put("encDataKey", this.dataKey);
            hashtable.put("encMacKey", this.macKey);
        }
        Log.d("BBPosAdapter", "calMacData");
        controller.encryptDataWithSettings(hashtable);
        return null;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> dataMap) {

        // The PAN comes from the last onCardNumber call and the keys from updateWorkingKey; if
        // either has not happened, the null value makes Hashtable throw NullPointerException.
        // dataMap is not used.
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        hashtable.put("pin",pin);
        hashtable.put("pan",cardNo);
        hashtable.put("encPinKey",pinKey);
        hashtable.put("encDataKey",dataKey);
        hashtable.put("encMacKey",macKey);
        controller.encryptPin(hashtable);
        return null;
    }

    @Override
    public void startPinEntry() {

        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        // The timeout of 120 is stored as an Integer.
        hashtable.put("pinEntryTimeout" ,120);
        controller.startPinEntry(hashtable);
    }

    /**
     * Clears the stored keys and card number, then stops any scan and disconnects; controller must
     * exist, so init must have run.
     */
    @Override
    public void release() {
        dataKey = null;
        pinKey = null;
        macKey = null;
        cardNo = null;
        controller.stopScan();
        controller.disconnect();
    }

    // 101 设置金额, 102 密码输入结果, 103 最终确认, 104 联机处理结果
    @Override
    public void handleStep(int stepType, Map<String, String> data) {
        // A BALANCE_QUERY sends empty amounts with INQUIRY, and every other type sends data's
        // amount with GOODS. Both use the same fixed third argument and the YUAN character.
        if (stepType == 101) {
            String amount = data.get("amount");
            WisePadController.CurrencyCharacter[] currencyCharacters = {WisePadController.CurrencyCharacter.YUAN};
            if (AdapterState.transactionType == TransactionType.BALANCE_QUERY) {
                controller.setAmount("", "", "156", WisePadController.TransactionType.INQUIRY, currencyCharacters);
            } else {
                controller.setAmount(amount, "", "156", WisePadController.TransactionType.GOODS, currencyCharacters);
            }
        } else if(stepType == 102) {
            // Steps 102 to 104 reply with fixed values and ignore data; any other stepType does
            // nothing.
            controller.sendPinEntryResult("000000");
        } else if(stepType == 103) {
            controller.sendFinalConfirmResult(true);
        } else if(stepType == 104) {
            controller.sendOnlineProcessResult("8A023030");
        }

    }

    @Override
    public void cancleTrans() {
        if (controller == null) {
            return;
        }
        controller.cancelCheckCard();
    }

    /**
     * Card-number sink given to the listener in init; encryptPin sends the stored value as the
     * PAN, and release clears it.
     */
    @Override
    public void onCardNumber(String cardNo) {
        this.cardNo = cardNo;
    }
}
