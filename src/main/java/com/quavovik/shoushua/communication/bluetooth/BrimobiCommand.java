/*
 * Runs request-response exchanges with a paired Bluetooth device through BluetoothChatService, one
 * command at a time. send() builds a CommandBean, wraps it for the secure channel when needed,
 * writes it and schedules main-looper messages. mHandler then drives the per-second timeout ticks,
 * resends, polling and response decoding, and all of these share mLastCmd and the TIMEOUT
 * countdown. onCreate or isBTEnable must load the adapter before onResume or connectDevice use it,
 * and onStart creates the chat service that send needs. Replies are decoded by GroupHeader and
 * handed to the command's listener; device-initiated data goes to OnReceiveDeviceListener instead.
 */
package com.quavovik.shoushua.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.business.command.CmdBeginTrade;
import com.quavovik.shoushua.business.command.GroupHeader;
import com.quavovik.shoushua.business.utility.ClsUtils;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.jiaohang.bean.ConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BrimobiCommand {

    /**
     * The command in flight. The tick, retry and polling messages all act on it, and they do
     * nothing once it is set to null after a failed or lost connection.
     */
    public CommandBean mLastCmd;
    /**
     * Overall countdown for a task: it is set from bean.timeOut when a task begins and drops by
     * one on each timeout tick, about once a second. send() reads it as seconds while a task runs
     * (TIMEOUT * 1000 ms) and as raw milliseconds otherwise, so the default 10000 gives a 10 s
     * busy window.
     */
    public int TIMEOUT = 10000;
    private static final String CURRENT_CMD = "current_cmd";// 用于临时存放当前的命令
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;// 连接失败
    public static final int MESSAGE_TOAST_DEVICE_LOST = 6;// 对方设备connect lost / unable to connect device
    private static final int MESSAGE_CMD_TIMEOUT = 11;
    private static final int MESSAGE_CMD_POLLING = 12;
    private static final int MESSAGE_CMD_RETRY = 13;// 命令超时重试
    public static final int MESSAGE_CMD_RESPONSE = 10;// 命令回复
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String TOAST = "toast";

    private String mConnectedDeviceName = null;
    private String mConnectedDeviceAddress = null;
    /**
     * One-slot holder, under CURRENT_CMD, for a command parked while the secure channel is built.
     * afterSetUpSecureChunnel takes the command out and clears the slot.
     */
    private Map<String, CommandBean> mCurrentCmd = new HashMap<String, BrimobiCommand.CommandBean>();// 用于临时存放当前的命令
    private static final String TAG = BrimobiCommand.class.getSimpleName();
    private static BrimobiCommand mInstance;

    // Context
    private Context mContext;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
    /**
     * Per-try countdown of the latest CommandBean, kept so that MESSAGE_CMD_RETRY can restart
     * cmdTimeOut after a resend.
     */
    private int mCmdTimeOut;
    private OnReceiveDeviceListener mOnReceiveDeviceListener;
    private OnSetUpSecureChunnel mOnSetUpSecureChunnel;
    // if request paired devices getting an error
    private boolean mFirstReject = true;

    public interface OnReceiveDeviceListener {
        public void onReceive(byte[] data);

    }

    public interface OnSetUpSecureChunnel {
        public void setUpSecureChunnel();

        public void getLastCmd();
    }

    public interface OnStatusChangeListener {
        public void onStatusChange(final int state);
    }

    private BrimobiCommand(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Creates the shared instance lazily. The context given on the first call is kept, and later
     * contexts are ignored.
     */
    public static BrimobiCommand getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BrimobiCommand(context);
        }
        return mInstance;
    }

    public void onCreate() {

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void goSetUpSecureChunnel() {
        mOnSetUpSecureChunnel.setUpSecureChunnel();
    }

    /**
     * Resumes the command that send() parked when the secure channel was missing, so it must
     * follow such a send, or the slot is null. The body is wrapped by GroupHeader.getFinal only
     * here, because send returned before its wrapping step. Unlike send, this queues the timeout
     * tick with no delay whether or not the command begins a task.
     */
    public void afterSetUpSecureChunnel() {
        mLastCmd = mCurrentCmd.get(CURRENT_CMD);
        mLastCmd.timestamp = System.currentTimeMillis();
        // cancel() marked it parsed while the channel was built; it now waits for its reply again
        mLastCmd.isparseok = false;
        mLastCmd.listener.beforeSend();
        mLastCmd.body1 = GroupHeader.getFinal(HexTools.bytesToHexString(mLastCmd.body1));//待发命令组包
        mChatService.write(mLastCmd.body1);
        mCurrentCmd.put(CURRENT_CMD, null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_TIMEOUT, 0);
                if (mLastCmd.isPolling) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_POLLING, 300);
                }
            }
        }, 50);
    }

    /**
     * Loads the default adapter on first use, so it can stand in for onCreate.
     */
    public boolean isBTEnable() {
        if (mBluetoothAdapter == null) {
            onCreate();
        }
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * The service is created once and reused. It is handed mHandler, so its messages are handled
     * on the main looper.
     */
    public void onStart() {
        if (mChatService == null) {
            mChatService = new BluetoothChatService(mHandler);
        }
    }

    /**
     * State 4 is the only value treated as connected; cmdOver sets it again after each finished
     * command.
     */
    public boolean isBleConnected() {
        return (mChatService != null) && (mChatService.getState() == 4);
    }

    /**
     * If Bluetooth is off, the chat service is dropped, so the next onStart or connectDevice
     * builds a new one.
     */
    public void onResume() {

        if (!mBluetoothAdapter.isEnabled()) {
            mChatService = null;
            return;
        }

        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            // started already
            if (mChatService.getState() == 0) {
                // Start the Bluetooth chat services
                mChatService.start();

            }
        }
    }

    private void clearRecevingPackage() {
        mChatService.clearRecevingPackage();
    }

    public void disConnect() {
        if (mChatService != null) {
            mChatService.stop();
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /**
     * Calling removeAll with the list itself empties it, so every registered status listener is
     * dropped.
     */
    public void onDestroy() {
        // Stop the Bluetooth chat services
        disConnect();
        mOnStatusChangeListener.removeAll(mOnStatusChangeListener);
    }


    /**
     * Does nothing when the link is not connected. Otherwise it marks the command as ending the
     * task, so cmdOver also stops the timeout tick and clears isTaskExecuting.
     */
    public void cancel() {
        if (!isBleConnected()) {
            return;
        }
        if (mLastCmd != null) {
            mLastCmd.taskOver = true;
        }
        cmdOver();
    }

    /**
     * Finishes the current command: it is marked parsed so send() accepts the next one, pending
     * polling, read and retry messages are removed, and the chat service returns to state 4. The
     * timeout tick is removed only when the command ends a task, so within a task it keeps
     * counting TIMEOUT down across commands.
     */
    public void cmdOver() {
        if (mLastCmd != null) {
            mLastCmd.isparseok = true;
            if (mLastCmd.taskOver) {
            /*
             * 状态已应答完成,取消轮询命令(IC55结果轮询/IC87结果重试)，停止超时处理
             */
                mHandler.removeMessages(MESSAGE_CMD_TIMEOUT);
                CmdBaseBean.isTaskExecuting = false;
            }
        }
        /*
         * IC55结果轮询/IC87结果重试
         */
        mHandler.removeMessages(MESSAGE_CMD_POLLING);
        mHandler.removeMessages(MESSAGE_READ);
        mHandler.removeMessages(MESSAGE_CMD_RETRY);
        mChatService.setState(4);
    }

    /**
     * Returns true only after the request is written. It returns false when there is no chat
     * service, the service is in state 1, the previous command is unanswered inside the busy
     * window, the request is empty, the listener is null, or the command was parked for the secure
     * channel.
     */
    public boolean send(CmdBaseBean bean, OnCommandSendListener listener) {
        if (mChatService == null) {
            return false;
        }
        if (mChatService.getState() == 1) {
            // stop, and reset recevingPackage;
            mChatService.setState(0);
            mChatService.setState(1);
            return false;
        }

        // Example: while a task runs with TIMEOUT at 60 the window is 60,000 ms, so a send 5 s
        // after an unanswered command is refused and getLastCmd is raised. Outside a task, the
        // default 10000 gives a 10,000 ms window.
        if (mLastCmd != null && System.currentTimeMillis() - mLastCmd.timestamp < (CmdBaseBean.isTaskExecuting ? TIMEOUT * 1000L : TIMEOUT) && !mLastCmd.isparseok) {
            mChatService.setState(5);
            mChatService.setState(4);
            Log_OC.v(TAG, "请稍后");
            mOnSetUpSecureChunnel.getLastCmd();
            return false;

        }

        if (bean.requestPackage.length <= 0 || listener == null) {
            return false;
        }
        // Only the command that opens a task resets TIMEOUT and sets isTaskExecuting; later
        // commands of the task share that countdown.
        if (bean.taskBegin) {// 任务开始时，更新超时时长
            TIMEOUT = bean.timeOut;
            CmdBaseBean.isTaskExecuting = true;
        }
        mLastCmd = new CommandBean(bean, listener);
        mLastCmd.timestamp = System.currentTimeMillis();
        mLastCmd.listener.beforeSend();

        /*
         * 
         * 判断命令是否需要安全通道
         */
        if (mLastCmd.goSecureChunnel) {
            // The command is stored and the secure-channel callback is raised;
            // afterSetUpSecureChunnel completes the send later.
            if (!ConfigBean.isSetUpSecureChunnel) {// 需要安全通道但当前还没连接成功
                mCurrentCmd.put(CURRENT_CMD, mLastCmd);
                goSetUpSecureChunnel();
                return false;// 否则return，等待回淘
            } 
            	/*
            	 * 需要安全通道并且当前安全链路可用，对cmd进行加密组包
            	 */
            	mLastCmd.body1 = GroupHeader.getFinal(HexTools.bytesToHexString(mLastCmd.body1));
            
        } 
        mChatService.write(mLastCmd.body1);
        // After 50 ms, a command that begins a task and is still unanswered starts the 1 s timeout
        // tick, and a polling command starts the 300 ms poll.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mLastCmd != null && mLastCmd.taskBegin && !mLastCmd.isparseok) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_TIMEOUT, 1000);
                }

                if (mLastCmd != null && mLastCmd.isPolling) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_POLLING, 300);
                }
            }
        }, 50);

        return true;

    };

    /**
     * Bound to the main looper, so the chat service's messages, the self-posted ticks and the
     * response decoding all run on one thread, one at a time.
     */
    private Handler mHandler = new Handler(Looper
            .getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    //状态栏
                    for (int i = 0; i < mOnStatusChangeListener.size(); i++) {
                        mOnStatusChangeListener.get(i).onStatusChange(msg.arg1);
                    }

                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    mConnectedDeviceAddress = msg.getData().getString(DEVICE_ADDRESS);
                    break;
                // Steps the chat service through state 0 to 1, cancels the tick and the poll, and
                // drops the current command. Retries already queued then do nothing because
                // mLastCmd is null.
                case MESSAGE_TOAST:
                    mChatService.setState(0);
                    mChatService.setState(1);
                    mHandler.removeMessages(MESSAGE_CMD_TIMEOUT);// 主动取消超时消息
                    mHandler.removeMessages(MESSAGE_CMD_POLLING);
                    mLastCmd = null;
                    break;
                case MESSAGE_TOAST_DEVICE_LOST:
                    mChatService.setState(6);
                    mChatService.setState(1);
                    mHandler.removeMessages(MESSAGE_CMD_TIMEOUT);// 主动取消超时消息
                    mHandler.removeMessages(MESSAGE_CMD_POLLING);
                    mLastCmd = null;
                    break;
                // Replies that arrive with no current command are ignored. If parseTunnel throws,
                // the reply is dropped and the command keeps waiting for its tick.
                case MESSAGE_CMD_RESPONSE:
                    byte[] opContent = (byte[]) msg.obj;
                    if (mLastCmd != null) {
                        Log_OC.v(TAG, "doResponse" + HexTools.bytesToHexString(opContent));//返回数据
                        /*
                         * 1、判断命令是否需要通过加密通道返回数据
                         *。2、加密通道,则需要解密返回的数据(但主动上传数据时，无需解密)
                         * 3、非加密通道，则解析组报后得到返回的数据
                         */
                        if (mLastCmd.goSecureChunnel && !CmdBaseBean.isInitiative) {
                            try {
                                /*
                                 * 解析加密并校验相关的验证信息
                                 */
                                opContent = GroupHeader.parseTunnel(opContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        } else if (!CmdBaseBean.isInitiative) {
                            opContent = GroupHeader.parseRowData(opContent);
                        }
                        handleResponse(opContent);
                    }
                    break;
                // Example with cmdTimeOut 3 and retryTimes 2: ticks take cmdTimeOut to 2, 1, 0 and
                // -1. At -1 a resend is queued, retryTimes drops to 1, and the resend restores
                // cmdTimeOut to 3. After the second resend retryTimes is 0, and the next
                // unanswered tick calls doRsponse(null) and cancel. Separately, TIMEOUT falls by
                // one per tick: at 0 onTimeout fires, otherwise onProgress reports the remaining
                // count.
                case MESSAGE_CMD_TIMEOUT:
                    if (mLastCmd != null) {
                        TIMEOUT--;
                        Log_OC.v(TAG, "TIMEOUT : " + TIMEOUT);
                        mLastCmd.cmdTimeOut--;
                        
                        /*
                         * 超时处理
                         */
                        if (!mLastCmd.isparseok && mLastCmd.retryTimes <= 0) {
                            // 超过重试次数，超时处理
                            clearRecevingPackage();
                            mLastCmd.listener.doRsponse(null);
                            Log_OC.v(TAG, "after twice cmd retry , cmd times out");
                            cancel();
                            // Returning here skips both the TIMEOUT check and the next tick.
                            return;
                        } else if (!mLastCmd.isparseok && mLastCmd.cmdTimeOut < 0) {
                            // 单次超时
                            clearRecevingPackage();
                            // 重新发送后取消,不能处理超时消息
                            Log_OC.v(TAG, "MESSAGE_CMD_RETRY");
                            mHandler.sendEmptyMessage(MESSAGE_CMD_RETRY);
                            mLastCmd.retryTimes--;
                        }
                        if (TIMEOUT == 0) {
                            mLastCmd.listener.onTimeout();
                            cancel();
                            break;
                        }
                        mLastCmd.listener.onProgress(TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_TIMEOUT, 1000);
                    }
                    break;
                // Resends the same body, already wrapped for the secure channel when needed, and
                // restarts the per-try countdown from the value the latest CommandBean recorded.
                case MESSAGE_CMD_RETRY:
                    if (mLastCmd == null) {
                        break;
                    }
                    mChatService.write(mLastCmd.body1);
                    mLastCmd.cmdTimeOut = mCmdTimeOut;
                    break;
                // Repeats every 300 ms until cmdOver removes it. When CmdBeginTrade.mIsRcOk is
                // set, it clears the flag, restores the full retry count and resends the command.
                case MESSAGE_CMD_POLLING://IC55的结果轮询，每隔一定的时间去读取一次
                    if (mLastCmd != null) {
                        if (CmdBeginTrade.mIsRcOk) {
                            CmdBeginTrade.mIsRcOk = false;
                            mLastCmd.retryTimes = ConfigBean.TIMES_RETRY;
                            mHandler.sendEmptyMessage(MESSAGE_CMD_RETRY);
                        }
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CMD_POLLING, 300);
                    }
                    break;
            }
        }
    };

    /**
     * Snapshot of one request. Its bytes and flags are copied from CmdBaseBean, while timestamp,
     * isparseok, cmdTimeOut and retryTimes change as the handler works on it.
     */
    private class CommandBean {
        byte[] body1;;
        String body;
        OnCommandSendListener listener;
        boolean isPolling;
        boolean goSecureChunnel;
        boolean taskBegin;
        boolean taskOver;
        int cmdTimeOut = ConfigBean.TIMEOUT_COMMON;
        int retryTimes = ConfigBean.TIMES_RETRY;
        long timestamp;
        boolean isparseok;

        public CommandBean(CmdBaseBean bean, OnCommandSendListener listener) {
            super();
            this.body1 = bean.requestPackage;
            this.listener = listener;
            this.isPolling = bean.isPolling;
            this.goSecureChunnel = bean.goSecureChunnel;
            this.taskBegin = bean.taskBegin;
            this.taskOver = bean.taskOver;
            this.cmdTimeOut = bean.cmdTimeOut;
            this.retryTimes = bean.retryTimes;
            mCmdTimeOut = bean.cmdTimeOut;
        }

        public CommandBean(String body, OnCommandSendListener listener) {
            super();
            this.body = body;
            this.listener = listener;
        }

    }

    /**
     * doRsponse returns true when the listener parsed the reply, and a polling command ends only
     * then. It receives null when all retries have run out.
     */
    public interface OnCommandSendListener {
        public void beforeSend();

        public boolean doRsponse(byte[] data);

        public void onProgress(int process);

        public void onTimeout();
    }

    public void setOnReceiveDeviceListener(OnReceiveDeviceListener listener) {
        this.mOnReceiveDeviceListener = listener;
    }

    public void setOnSetUpSecureChunnel(OnSetUpSecureChunnel listener) {
        this.mOnSetUpSecureChunnel = listener;
    }

    /**
     * Creates and starts the chat service if needed. An unbonded device is bonded first and
     * connected from mReceiver once BOND_BONDED arrives; a bonded device is connected at once.
     */
    public void connectDevice(String address, boolean secure) {

        if (mChatService == null) {
            onStart();
            onResume();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered with the context; disConnect unregisters it.
        mContext.registerReceiver(mReceiver, filter);

        String serviceName;
        if ("jiaohang".equals("nongxin")) {
            BluetoothDevice mDevice = null;
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // 取最后一个已配对的设备
                for (BluetoothDevice device : pairedDevices) {
                    mDevice = device;
                }
            }
            if (mDevice == null) {
                mChatService.setState(0);
            } else {
                mChatService.connect(mDevice, secure);
            }
        } else {
            // The address is resolved with getRemoteDevice, so it must be a valid Bluetooth
            // hardware address.
            serviceName = address;
            BluetoothDevice connectDevice = mBluetoothAdapter.getRemoteDevice(serviceName);
            if (connectDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                try {
                    Log_OC.v(TAG, "NOT BOND_BONDED");
                    // Reset so that the first bond refusal in this attempt gets one more try.
                    mFirstReject = true;
                    ClsUtils.createBond(connectDevice.getClass(), connectDevice);
                } catch (Exception e) {
                    Log.d("mylog", "setPiN failed!");
                    e.printStackTrace();
                }
            } else {
                mChatService.connect(connectDevice, secure);
            }
        }

    }

    /**
     * Completes the bonding path of connectDevice. A finished bond connects with secure set to
     * false. A first refusal retries the bond with a fixed PIN, and a second refusal puts the chat
     * service in state 0.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:

                        Log_OC.v(TAG, "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log_OC.v(TAG, "完成配对");
                        mChatService.connect(device, false);// connect

                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log_OC.v(TAG, "取消配对");
                        if (mFirstReject) {
                            mFirstReject = false;
                            try {
                                ClsUtils.setPin(device.getClass(), device, "0000");
                                ClsUtils.createBond(device.getClass(), device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mChatService.setState(0);
                        }
                    default:
                        break;
                }
            }

        }
    };

    // 返回设备的扫描模式
    public int getScanMode() {
        // Returns 0 when the adapter has not been loaded.
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.getScanMode();
        }
        return 0;
    }

    /**
     * A non-polling command is finished before its listener runs, so the listener can send the
     * next command without being refused. A polling command is finished only when its listener
     * reports success.
     */
    private void handleResponse(byte[] opContent) {

        if (!mLastCmd.isPolling) {
            cmdOver();
        }

        if (CmdBaseBean.isInitiative) {
            mOnReceiveDeviceListener.onReceive(opContent);
        } else {
        /*
         * mLastCmd.listener.doRsponse(opContent)返回true表示解析成功
         */


            if (mLastCmd.listener.doRsponse(opContent) && mLastCmd.isPolling) {
                //IC55,状态已经个更改，移除结果轮询和超时轮询指令
                cmdOver();
            }


        }


    }

    private ArrayList<OnStatusChangeListener> mOnStatusChangeListener = new ArrayList<OnStatusChangeListener>();

    /**
     * Holds at most one listener: any earlier one is cleared before the new one is added.
     */
    public void setOnStatusChangeListener(OnStatusChangeListener l) {
        if (mOnStatusChangeListener.size() != 0) {
            mOnStatusChangeListener.clear();
        }
        mOnStatusChangeListener.add(l);

    };

    private ArrayList<BluetoothDevice> mDevicesList = new ArrayList<BluetoothDevice>();

    public String getConnectedDeviceName() {
        return mConnectedDeviceAddress;
    }

    public String getmConnectedDeviceAddress() {
        return mConnectedDeviceName;
    }
}
