/*
 * Drives a JhlDevice Bluetooth terminal for the DeviceAdapter contract. init builds a
 * JhlPosListener around the caller's callback and this adapter, then takes the JhlDevice bound to
 * that listener, so init must run first; every other SDK call returns quietly while jhlDevice is
 * null. Searches hand a scan to the SDK and arm a daemon Timer that reports a timeout unless
 * stopSearch, release or a new search cancels it first. Card, PIN, MAC and key requests are fired
 * at the SDK and their methods return null or nothing, while the card number comes back through
 * onCardNumber into cardNo for encryptPin.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.util.Log;

import com.renritec.jhlblueconn.JhlEventListener;
import com.renritec.jhlblueconn.JhlDevice;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.device.listener.JhlPosListener;
import com.talnevel.core.model.DeviceConfig;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter over the JhlDevice Bluetooth terminal SDK. It also receives the card number from
 * JhlPosListener, so a later encryptPin call can use it.
 */
public class JhlPosAdapter implements DeviceAdapter, JhlPosListener.CardNumberCallback {

    private Context mContext;
    private AdapterCallback callback;
    private JhlDevice jhlDevice;
    private JhlEventListener jhlListener;


    /**
     * Last card number passed in by the listener; it stays null until a card is read and is
     * cleared by release, and in that state encryptPin sends null.
     */
    private String cardNo;

    private DeviceConfig config;
    /**
     * At most one timer is live, since startSearchTimeout cancels any earlier one before arming a
     * new one.
     */
    private Timer timeoutTimer = null;
    /**
     * Scan duration handed to scanDevice; the timeout timer waits this plus 10 seconds.
     */
    private int timeoutSeconds = 30;

    @Override
    public boolean init(Context mContext, DeviceConfig config, AdapterCallback callback) {
        this.mContext = mContext;
        this.config = config;
        this.callback = callback;
        // The listener gets both the caller's callback and this adapter, so card numbers it sees
        // come back through onCardNumber.
        jhlListener = new JhlPosListener(callback, this);
        jhlDevice = JhlDevice.getInstance(jhlListener, mContext);
        JhlDevice.configure(0, 3, 1);
        return true;
    }


    @Override
    public void setParams(Map<String, String> params) {
        return;
    }

    @Override
    public boolean isConnected() {
        if (jhlDevice == null) return false;
        return jhlDevice.isConnected();
    }

    @Override
    public void searchByName(Context context, String deviceId) {
        if (jhlDevice == null) return;
        // The cast holds because init always stores a JhlPosListener here; the listener is given
        // the target terminal before the scan starts.
        if (jhlListener != null) {
            ((JhlPosListener) jhlListener).setTerminalNo(deviceId);
        }
        // The device id is the only name filter given to this scan.
        jhlDevice.scanDevice(new String[]{deviceId}, timeoutSeconds, 1);
        startSearchTimeout(timeoutSeconds);
    }

    private void startSearchTimeout(int timeoutSeconds) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
        // A daemon timer, so a pending timeout does not keep the process alive.
        timeoutTimer = new Timer(true);
        // Fires 10 seconds past the scan duration: with the default 30 this is (30 + 10) * 1000 =
        // 40000 ms.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread; the timer is cleared before the error is reported,
                // so one search reports its timeout at most once.
                cancelSearchTimeout();
                if (callback != null) {
                    callback.onError(100, "搜索超时");
                }
            }
        }, (timeoutSeconds + 10) * 1000L);
    }

    private void cancelSearchTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void startScan(Context context) {
        if (jhlDevice == null) return;
        // With no configured prefix the scan filter is an empty string.
        String prefix = "";
        if (config != null && config.getPrefix() != null) {
            prefix = config.getPrefix();
        }
        jhlDevice.scanDevice(new String[]{prefix}, timeoutSeconds, 1);
        startSearchTimeout(timeoutSeconds);
    }

    @Override
    public void stopSearch() {
        // The timer is cancelled before the null check, so a pending timeout is cleared even when
        // the SDK is gone.
        cancelSearchTimeout();
        if (jhlDevice == null) return;
        jhlDevice.stopScan();
    }

    @Override
    public void connectDevice(String deviceAddress) {
        if (jhlDevice == null) return;
        jhlDevice.connect(deviceAddress);
    }

    @Override
    public void fetchDeviceInfo() {
        if (jhlDevice == null) return;
        Log.d("JHLPosAdapter", "[getDeviceId] GetDeviceInfo()");
        jhlDevice.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (jhlDevice == null) return;
        // A dropped link is reported through the callback here instead of being ignored.
        if (jhlDevice.isConnected() == false) {
            callback.onError(100, "蓝牙连接断开");
            return;
        }
        // The keys go out as one block in pin, mac, des order, not the parameter order; three
        // 32-digit hex keys become one 48-byte array.
        jhlDevice.loadWorkKey(hexToBytes(pinKey + macKey + desKey));
    }

    @Override
    public void swipeCard(String amount) {
        if (jhlDevice == null) return;
        // The dot is stripped before parsing, so "12.50" becomes 1250; a null amount or non-digit
        // text throws here.
        jhlDevice.readCard(30000L,Long.valueOf(amount.replace(".", "")),3);
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public String encryptPin(String pin,Map<String, String> params) {
        if (jhlDevice == null) return null;
        // Sends the PIN with the card number from the last onCardNumber call; this method always
        // returns null.
        jhlDevice.getEncPin(pin, this.cardNo);
        return null;
    }

    @Override
    public String getEncryptionData() {
        // No encryption data is produced: the callback is always given null.
        callback.onEncryptionData(null);
        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {
        if (jhlDevice == null) return null;
        // The hex data is converted with hexToBytes before it goes to the SDK; the return is null.
        jhlDevice.getMac(hexToBytes(data));
        return null;
    }

    @Override
    public void onCardNumber(String cardNumber) {
        this.cardNo = cardNumber;
    }

    @Override
    public void handleStep(int step, Map<String, String> params) {
    }

    @Override
    public void release() {
        cardNo = null;
        // callback and jhlListener are cleared only when a device exists; cardNo and the timer are
        // cleared either way.
        if (jhlDevice != null) {
            jhlDevice.close();
            jhlDevice = null;
            jhlListener = null;
            callback = null;
        }
        cancelSearchTimeout();
    }

    @Override
    public void cancleTrans() {
        return;
    }

    /**
     * Reads each pair of hex digits into one byte; an odd-length string loses its last digit,
     * because the array holds length / 2 bytes.
     */
    public byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hexPairToByte(hex.substring(i * 2, i * 2 + 1), hex.substring(i * 2 + 1, i * 2 + 2)); //16进制两个字节
        }
        return bytes;
    }

    /**
     * Each digit decodes to 0..15, and a non-hex digit makes Byte.decode throw
     * NumberFormatException. Worked: high "f", low "3" gives 15 << 4 = 240, which narrows to -16
     * as a byte, and -16 | 3 = -13, the byte 0xF3.
     */
    private byte hexPairToByte(String high, String low) {
        byte x = 0, y = 0;
        x = Byte.decode("0x" + high); //解码成字节
        x <<= 4;                   //字节数据向左移4位
        y = Byte.decode("0x" + low);
        y = (byte) (x | y);        //进行或运算
        return y;
    }
}
