/*
 * Adapts a USB-attached device to the ConnectionManager.CommonMethods contract. Construction
 * registers a receiver for attach, detach and permission broadcasts, then asks for permission and
 * tries to open the device at once. Connection state lives in static flags of UsbDeviceManager,
 * and changes reach the status listener as STATE_CONNECTED or STATE_NONE. sendCmd hands the
 * request bytes to a worker thread that writes them, waits 300 ms, reads the reply and posts it to
 * the handler. The handler gives the reply to the command listener and, if the listener does not
 * finish, runs a one-second countdown that ends in onTimeout.
 */
package com.quavovik.shoushua.communication.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;

public class UsbProxy implements ConnectionManager.CommonMethods{
    private static final String TAG = UsbProxy.class.getSimpleName();
    /**
     * Refers to the UsbDeviceManager singleton; it is fetched in both the constructor and initUsb
     * and cleared in onDestroy.
     */
    private UsbDeviceManager mUsbManager = null;

    /**
     * Message codes for the handler: one-second countdown ticks versus delivery of a reply read by
     * the worker thread.
     */
    private static final int MESSAGE_CMD_TIMEOUT = 11;
    private static final int MESSAGE_RESPONSE = 12;

    // Constants that indicate the current connection state
    private static final int STATE_NONE = 0;       // we're doing nothing
    /**
     * These two values are the only states this class reports through onStatusChange.
     */
    private static final int STATE_CONNECTED = 3;  // now connected to a remote device

    /**
     * Set only by listenDeviceStatus; the paths in initUSB, the receiver and send skip
     * notification while it is null, so the open attempt made during construction is never
     * reported.
     */
    private ConnectionManager.onStatusChangeListener statusChangeListener;

    /**
     * mContext is kept so onDestroy can unregister the receiver registered by initUsb.
     */
    public UsbProxy(Context context){
        mContext = context;
        mUsbManager = UsbDeviceManager.getInstance(context);
        initUsb(context);
    }

    public boolean isUsb(){
        // Static flag shared with UsbDeviceManager; the detach broadcast sets it to false.
        return UsbDeviceManager.isUsb;
    }

    private void initUsb(Context context){
        mUsbManager = UsbDeviceManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("com.android.example.USB_PERMISSION");
        // The receiver is registered before initUSB runs, so the permission broadcast answering
        // the request made there can be handled.
        context.registerReceiver(mUsbReceiver, filter);
        initUSB(context);
    }

    /**
     * Used only by onDestroy to unregister mUsbReceiver.
     */
    private Context mContext;

    /**注册和申请Android手机的usb权限*/
    private void initUSB(Context context) {
        UsbManager manager=(UsbManager)context.getSystemService(Context.USB_SERVICE);
        PendingIntent pi=PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

        // Permission is requested only when a device is known; the answer arrives later as the
        // permission broadcast handled in mUsbReceiver.
        if(mUsbManager.getmUsbDevice()!=null){
            Log_OC.v(TAG,"******9999");
            manager.requestPermission(mUsbManager.getmUsbDevice(),pi);
        }

        // The open is attempted now without waiting for the permission answer, and skipped when
        // the static flag already says connected.
        if(!UsbDeviceManager.isConnect){
            boolean ret = mUsbManager.openDevice();
            if(statusChangeListener==null) return;
            if(ret){
                statusChangeListener.onStatusChange(STATE_CONNECTED);
            }else {

                statusChangeListener.onStatusChange(STATE_NONE);
            }
        }
    }

    /**获得接收到USB的广播的广播接收者*/
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        // Detach clears both static flags and reports STATE_NONE; attach reruns initUSB; a granted
        // permission opens the device only while not yet connected, so repeated grants do not
        // reopen it.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                UsbDeviceManager.isUsb = false;
                UsbDeviceManager.isConnect = false;
                if(statusChangeListener==null) return;
                statusChangeListener.onStatusChange(STATE_NONE);
            }else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                initUSB(context);
            }else if ("com.android.example.USB_PERMISSION".equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && !UsbDeviceManager.isConnect) {
                    boolean ret = mUsbManager.openDevice();
                    if(statusChangeListener==null) return;
                    statusChangeListener.onStatusChange(ret ? STATE_CONNECTED : STATE_NONE);
                }
            }
        }
    };

    /**
     * Needs an open device: otherwise it reports STATE_NONE and returns before the listener is
     * touched. On the send path it replaces mLastCmd, calls beforeSend on the caller's thread and
     * leaves the reply to the worker thread.
     */
    private boolean send(CmdBaseBean cmd, ConnectionManager.OnCommandSendListener listener){
        final byte[] bytes = cmd.requestPackage;
        Log_OC.v(TAG,"USB send command : "+HexTools.bytesToHexString(bytes));
        if (!UsbDeviceManager.isConnect){
            if(statusChangeListener != null){
                statusChangeListener.onStatusChange(STATE_NONE);
            }
            return false;
        }

        mLastCmd = new CommandBean(bytes , listener);
        // Whole seconds of countdown, by integer division: timeOut 5000 gives 5, and 2500 gives 2.
        mLastCmd.count = cmd.timeOut / 1000;
        listener.beforeSend();

        Log_OC.v(TAG,"Apdu :"+HexTools.bytesToHexString(bytes));
        new Thread(new Runnable() {  // 新建一个线程发送指令，线程写完后接收数据并通知上层处理，上层处理完成后停止定时器，如果定时器到时，说明处理超时，提示用户重新操作
            @Override
            public void run() {
                // The transmit result is only logged; the read below runs whatever it returns.
                int i = mUsbManager.transmitApdu(bytes);
                Log_OC.v(TAG,"transmitApdu i: "+i);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // aRead logs the full read before the call below trims it.
                byte[] recvData = mUsbManager.recvDataChannel();
                String aRead = HexTools.bytesToHexString(recvData);
                // Called with 10 and recvData.length - 10, so a 30-byte read gives the arguments
                // 10 and 20.
                recvData = CRC16.bytesSub( recvData , 10 , recvData.length - 10 );
                Log_OC.v(TAG,"USB receive data :"+aRead);
                // The Handler is bound to the looper of the thread that built this object, so
                // doRsponse, onProgress and onTimeout run there, not on this worker thread.
                handler.obtainMessage(MESSAGE_RESPONSE , recvData).sendToTarget();

            }
        }).start();

        return false;
    }

    private CommandBean mLastCmd;  // 存储最后一条发送的指令信息
    /**
     * count holds the seconds left in the countdown and is decremented by the handler; isparseok
     * is set when the listener accepts a reply or when cancelOperation runs.
     */
    private class CommandBean{
        byte[] body;
        ConnectionManager.OnCommandSendListener listener;
        int count;
        boolean isparseok;
        private CommandBean(byte[] body, ConnectionManager.OnCommandSendListener listener){
            this.body = body;
            this.listener = listener;
        }
    }

    private Handler handler = new Handler(){  // 收到消息通知上层，并执行倒计时
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RESPONSE:
                    byte[] buffer = (byte[]) msg.obj;
                    // When the listener returns false, a countdown with 1 s ticks starts. Each tick calls
                    // onProgress and decrements count, and onTimeout fires once count reaches 0.
                    if (mLastCmd.listener.doRsponse(buffer , TAG)){  // 上层处理完成后返回true，取消超时；反之开始倒计时
                        // Drops pending ticks, so a countdown started by an earlier reply stops
                        // here.
                        handler.removeMessages(MESSAGE_CMD_TIMEOUT);
                        if(mLastCmd != null){
                            mLastCmd.isparseok = true;
                        }
                    }else {
                        // The first tick comes one second after the reply.
                        handler.sendEmptyMessageDelayed(MESSAGE_CMD_TIMEOUT , 1000);
                    }
                    break;
                case MESSAGE_CMD_TIMEOUT:  // 命令超时通知上层
                    if (mLastCmd == null)
                        break;
                    // With a count of 3 the listener sees onProgress(3), (2) and (1), then
                    // onTimeout, about 4 s after the reply.
                    if (mLastCmd.count == 0){
                        mLastCmd.listener.onTimeout();
                        handler.removeMessages(MESSAGE_CMD_TIMEOUT);
                        break;
                    }
                    // The listener sees the count before it is decremented, so the last onProgress
                    // value is 1.
                    mLastCmd.listener.onProgress(mLastCmd.count);
                    handler.sendEmptyMessageDelayed(MESSAGE_CMD_TIMEOUT , 1000);
                    mLastCmd.count -- ;
                    break;
            }
        }
    };

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Releases the device and unregisters the receiver; the fields are nulled afterwards, so this
     * instance must not be used again.
     */
    @Override
    public void onDestroy() {
        mUsbManager.onDestroy();
        mContext.unregisterReceiver(mUsbReceiver);
        mUsbManager = null;
        mUsbReceiver = null;

    }

    @Override
    public void cancelOperation() {
        // Removing pending ticks means neither onProgress nor onTimeout fires for the current
        // command.
        handler.removeMessages(MESSAGE_CMD_TIMEOUT);
        if(mLastCmd != null){
            mLastCmd.isparseok = true;
        }
    }

    @Override
    public void afterSetUpSecureChunnel() {

    }

    @Override
    public void connectDevice(String s, boolean b) {

    }

    @Override
    public void disConnectDevice() {

    }

    @Override
    public void listenDeviceStatus(ConnectionManager.onStatusChangeListener listenerStatus) {
        // The new listener is told the current state straight away, so it must not be null.
        this.statusChangeListener = listenerStatus;
        if (UsbDeviceManager.isConnect){
            statusChangeListener.onStatusChange(STATE_CONNECTED);
        }else {
            statusChangeListener.onStatusChange(STATE_NONE);
        }
    }

    @Override
    public void listenSetUpSecureChunnel(ConnectionManager.OnSetUpSecureChunnel listener) {

    }

    @Override
    public void listenOnReceiveDeviceListener(ConnectionManager.onReceiveDeviceListener listener) {

    }

    @Override
    public void sendCmd(CmdBaseBean cmd, ConnectionManager.OnCommandSendListener listener) {
        // The boolean from send is discarded here.
        send(cmd , listener);
    }

    @Override
    public boolean isConnected(){
        return UsbDeviceManager.isConnect;
    }
}
