/*
 * Offers one process-wide entry point to the card-reader transport. The constructor builds a
 * BluetoothProxy and stores it as mCommonMethods, so lifecycle, connection, listener and command
 * calls all forward to Bluetooth. Bluetooth-only queries such as isBTEnable and the connected
 * device's name go straight to mBluetoothProxy. The nested interfaces define the transport
 * contract and the callbacks for status, raw data, command replies with countdown, and
 * secure-channel setup.
 */
package com.quavovik.shoushua.connectionmanager;

import android.content.Context;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.communication.bluetooth.BluetoothProxy;
import com.quavovik.shoushua.communication.usb.UsbProxy;

public class ConnectionManager {
    public static final String SDK = "jiaohang";
    private final String TAG = ConnectionManager.class.getSimpleName();
    private static ConnectionManager mConnectionManager;
    private BluetoothProxy mBluetoothProxy;
    public static final String MAINKEY = "111111111111111111111111";
    public static String PAN = "6217122111121212";
    private UsbProxy mUsbProxy;
    private OnSetUpSecureChunnel mOnSetOnSetUpSecureChunnel;//协商密钥回调

    /**
     * All forwarding methods below go through this reference; it is assigned only in the
     * constructor.
     */
    private CommonMethods mCommonMethods;

    private ConnectionManager(Context context) {
        mBluetoothProxy = new BluetoothProxy(context);
        mCommonMethods = mBluetoothProxy; //如果使用蓝牙磁条卡，则赋值为mBluetoothProxy
    }

    /**
     * Double-checked lazy creation: the context passed on the first call is the one the proxy
     * keeps, and later contexts are ignored.
     */
    public static ConnectionManager getInstance(Context context) {
        if (mConnectionManager == null) {
            synchronized (ConnectionManager.class) {
                if (mConnectionManager == null) {
                    mConnectionManager = new ConnectionManager(context);
                }
            }
        }
        return mConnectionManager;
    }

    /**
     * Reads the Bluetooth proxy directly, whatever mCommonMethods points at.
     */
    public boolean isBleDeviceConnected() {
        return mBluetoothProxy.isBleConnected();
    }

    public void connectDevice(String address, boolean isAutoConnect) {
        mCommonMethods.connectDevice(address, isAutoConnect);
    }

    public void disConnectDevice() {
        mCommonMethods.disConnectDevice();
    }

    public void listenDeviceStatus(onStatusChangeListener listener) {
        mCommonMethods.listenDeviceStatus(listener);
    }

    public void listenSetUpSecureChunnel(OnSetUpSecureChunnel listener) {
        mCommonMethods.listenSetUpSecureChunnel(listener);
    }

    public void listenOnReceiveDeviceListener(onReceiveDeviceListener listener) {
        mCommonMethods.listenOnReceiveDeviceListener(listener);
    }


    public void sendCmd(CmdBaseBean cmd, OnCommandSendListener listener) {
        mCommonMethods.sendCmd(cmd, listener);
    }


    public boolean isBTEnable() {
        return mBluetoothProxy.isBTEnable();
    }

    public boolean IsConnected() {
        return mCommonMethods.isConnected();
    }

    public void onCreate() {
        mCommonMethods.onCreate();
    }

    public void onStart() {
        mCommonMethods.onStart();
    }

    public void onResume() {
        mCommonMethods.onResume();
    }

    public void onDestroy() {
        mCommonMethods.onDestroy();
    }

    public String getConnectedDeviceName() {
        return mBluetoothProxy.getConnectedDeviceName();
    }

    public String getConnectedDeviceAddress() {
        return mBluetoothProxy.getConnectedDeviceAddress();
    }

    public void cancelOperation() {
        mCommonMethods.cancelOperation();
    }

    public void afterSetUpSecureChunnel() {
        mCommonMethods.afterSetUpSecureChunnel();
    }

    /**
     * UsbProxy reports only 0 for no connection and 3 for connected through this callback.
     */
    public interface onStatusChangeListener {
        void onStatusChange(int state);
    }

    public interface onReceiveDeviceListener {
        void onReceive(byte[] bs);
    }

    /**
     * Per-command callbacks: beforeSend runs before transmission; doRsponse gets the reply and
     * returns true to finish, while false starts one-second onProgress ticks counting down to
     * onTimeout.
     */
    public interface OnCommandSendListener {
        void beforeSend();

        boolean doRsponse(byte[] bytes , String tag);//如果不需要接收就写完成就好

        void onTimeout();

        void onProgress(int countDown);
    }

    public interface OnSetUpSecureChunnel{
        void setUpSecureChunnel();

        void getLastCmd();
    }


    /**
     * Transport contract behind ConnectionManager; an implementation may leave methods empty, as
     * UsbProxy does for connectDevice.
     */
    public interface CommonMethods {

        void onCreate();

        void onStart();

        void onResume();

        void onDestroy();


        void connectDevice(String address, boolean isAutoConnect);

        void disConnectDevice();

        void cancelOperation();

        void afterSetUpSecureChunnel();

        void listenDeviceStatus(onStatusChangeListener listener);

        void listenSetUpSecureChunnel(OnSetUpSecureChunnel listener);

        void listenOnReceiveDeviceListener(onReceiveDeviceListener listener);

        void sendCmd(CmdBaseBean cmd, OnCommandSendListener listener);

        boolean isConnected();
    }

}
