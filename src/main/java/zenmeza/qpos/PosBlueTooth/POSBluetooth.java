/*
 * Drives a single Bluetooth RFCOMM link for the POS layer: a lazily built singleton wraps the
 * default adapter, turns adapter broadcasts into setEvent calls, and keeps at most one connect,
 * accept and connected worker thread at a time. Start() calls connect(), which launches a
 * ConnectThread; a successful socket goes through connected() to a ConnectedThread, while a failed
 * connect or a lost link falls back to an AcceptThread when accepting is enabled. write() first
 * runs Start() and then sends through the ConnectedThread, whose read loop assembles replies into
 * a small queue that read() polls. Connection state and thread fields are changed under the
 * instance lock, the reply queue under dataAcceptLock, and setListener supplies the Context that
 * receiver registration and getBTVersion need.
 */
package zenmeza.qpos.PosBlueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Controller.Packet;
import zenmeza.qpos.Controller.StatusCode;
import zenmeza.qpos.Controller.DataUtil;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public final class POSBluetooth extends POS {

    /**
     * Used only as a monitor for mQueue, separate from the instance lock, so the reader thread can
     * queue replies without waiting on connect or close calls that hold the instance lock.
     */
    private static final byte[] dataAcceptLock = new byte[0];
    /**
     * The same service UUID is used both for the listening server socket and for outgoing sockets,
     * so a peer only connects if it uses this UUID too.
     */
    private final static UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Built by getInstance and cleared by Destroy, after which the next getInstance creates a
     * fresh instance.
     */
    private static POSBluetooth posBluetooth = null;
    private static final String Tag = "BluetoothMode";
    /**
     * Static and set only in getInstance; the adapter methods below dereference it directly, so
     * they require getInstance to have returned non-null since the last Destroy.
     */
    private static BluetoothAdapter mAdapter = null;

    private ConnectThread mConnectThread;
    private AcceptThread mAcceptThread;
    private ConnectedThread mConnectedThread;
    private Context mContext;
    /**
     * Counts 100 ms polling steps in Start(), not milliseconds: the default 200 gives about 20
     * seconds of waiting.
     */
    private int mConnectWaitTime = 200;

    /**
     * Reused across calls; Start() passes its text to connect(), where anything that is not a
     * valid address is rejected with BT_ADDRESS_ERROR.
     */
    private StringBuilder mBtAddress; //连接的蓝牙地址

    /**
     * The reader polls while the queue holds more than this many replies before offering a new
     * one, so after each offer at most two remain: with two queued, one is dropped and the new one
     * makes two again.
     */
    private static final int mQueueSize = 1;

    private POSBluetooth() {
        mBtAddress = new StringBuilder();
    }

    /**
     * When the device has no adapter it returns null without creating an instance, so a later call
     * tries again.
     */
    public synchronized static POSBluetooth getInstance() {
        if (posBluetooth == null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter == null) {
                return null;
            }
            posBluetooth = new POSBluetooth();
        }
        return posBluetooth;
    }

    /**
     * Registered in setListener and removed in CancelListener or the next setListener; each
     * handled broadcast becomes one setEvent call.
     */
    private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) { // 蓝牙设备名称改变

                String name = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                setEvent(LocalBTNameChanged, name);

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 蓝牙设备状态改变

                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙打开中
                        setEvent(POSStatus, StatusCode.BT_STATE_TURNING_ON);
                        break;
                    case BluetoothAdapter.STATE_ON: // 蓝牙已打开
                        setEvent(POSStatus, StatusCode.BT_STATE_ON);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF: // 蓝牙关闭中
                        setEvent(POSStatus, StatusCode.BT_STATE_TURNING_OFF);
                        break;
                    case BluetoothAdapter.STATE_OFF: // 蓝牙已关闭
                        setEvent(POSStatus, StatusCode.BT_STATE_OFF);
                        break;
                    default: // 蓝牙状态未知
                        setEvent(POSStatus, StatusCode.STATE_UNKNOWN);
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) { // 蓝牙开始搜索

                setEvent(POSStatus, StatusCode.BT_DISCOVERY_STARTED);

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 搜索到一个蓝牙设备

                // The RSSI extra is read as a short from the broadcast and stored with the device
                // name, address and bond state.
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                DeviceBean deviceBean = new DeviceBean(d.getName(), d.getAddress(),
                        d.getBondState(), intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                setEvent(RemoteBTDevice, deviceBean);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 蓝牙搜索结束

                setEvent(POSStatus, StatusCode.BT_DISCOVERY_FINISHED);

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { // 蓝牙设备绑定结果

                switch (intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE)) {
                    case BluetoothDevice.BOND_NONE: // 未绑定
                        setEvent(POSStatus, StatusCode.BT_BOND_NONE);
                        break;
                    case BluetoothDevice.BOND_BONDING: // 绑定中
                        setEvent(POSStatus, StatusCode.BT_BOND_BONDING);
                        break;
                    case BluetoothDevice.BOND_BONDED: // 绑定成功
                        setEvent(POSStatus, StatusCode.BT_BOND_BONDED);
                        break;
                    default: // 蓝牙状态未知
                        setEvent(POSStatus, StatusCode.STATE_UNKNOWN);
                        break;
                }

            }
        }
    };

    /**
     * super.setListener runs even for a null context, but the receiver is only registered for a
     * non-null one; the result is true once registration succeeded.
     */
    @Override
    public boolean setListener(Context context, Event eventListener) {
        super.setListener(context, eventListener);
        //防止上下文为空，导致异常。
        if (context == null) {
            return false;
        }
        // Unregistering from the previous context first keeps the receiver from being registered
        // on two contexts when the listener is set again.
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mBtReceiver);
            } catch (Exception e) {
                L.e("蓝牙注销广播崩溃");
            }
        }
        mContext = context;
        boolean registered = false;

        try {
            IntentFilter filters = new IntentFilter();

            filters.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED); // 蓝牙设备名称改变

            filters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙设备状态改变

            filters.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); // 蓝牙开始搜索

            filters.addAction(BluetoothDevice.ACTION_FOUND); // 搜索到一个蓝牙设备

            filters.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 蓝牙搜索结束

            filters.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 蓝牙设备绑定结果

            filters.setPriority(1000);

            mContext.registerReceiver(mBtReceiver, filters);
            registered = true;

            // Broadcasts only report changes, so the current adapter state is sent once right
            // after registering.
            if (isBTEnabled()) {
                setEvent(POSStatus, StatusCode.BT_STATE_ON);
            } else {
                setEvent(POSStatus, StatusCode.BT_STATE_OFF);
            }

        } catch (Exception e) {
            L.e("蓝牙注册广播异常！");
        }
        return registered;
    }

    /***
     注销蓝牙广播，并停止
     */
    @Override
    public void CancelListener() {
        // Clearing mContext makes getBTVersion report "unknown" and lets a later setListener skip
        // the unregister step.
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mBtReceiver);
            } catch (Exception e) {
                L.e("蓝牙注销广播异常！");
            }
        }
        mContext = null;
        super.CancelListener();
    }

    /***
     打开蓝牙
     @return 开启结果，true 开启成功；false 开启失败；
     */
    @Override
    public boolean OpenBT() {
        // When Bluetooth is off the result only tells whether enable() accepted the request; the
        // BT_STATE_ON event arrives later through the receiver. When already on, no broadcast
        // follows, so the event is sent here directly.
        boolean result = true;
        if (!isBTEnabled()) {
            result = mAdapter.enable();
        } else {
            setEvent(POSStatus, StatusCode.BT_STATE_ON);
        }
        return result;
    }

    @Override
    public boolean isBTEnabled() {
        return mAdapter.isEnabled();
    }

    /**
     * The bond state and signal strength fields do not apply to the local adapter, so
     * BluetoothDevice.ERROR and 0 are passed for them.
     */
    @Override
    public DeviceBean getLocalBTDevice() {
        return new DeviceBean(mAdapter.getName(), mAdapter.getAddress(),
                BluetoothDevice.ERROR, 0);
    }

    /**
     * Only Bluetooth LE support is detected: with the feature present "4.0" is returned,
     * otherwise, or without a context, "unknown".
     */
    @Override
    public String getBTVersion() {
        if (mContext == null)
            return "unknown";
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return "4.0";
        } else {
            return "unknown";
        }
    }

    /***
     关闭蓝牙
     @return true 关闭成功；false 关闭失败；
     */
    @Override
    public boolean CloseBT() {
        // Close() runs before disable() so the worker threads and their sockets are shut down
        // while the adapter is still on.
        boolean result = true;
        if (isBTEnabled()) {
            Close();
            result = mAdapter.disable();
        } else {
            setEvent(POSStatus, StatusCode.BT_STATE_OFF);
        }
        return result;
    }

    /***
     搜索蓝牙设备
     @return true 成功；false 失败；
     */
    @Override
    public boolean startBTDiscovery() {
        // A running scan is cancelled first so each call restarts discovery; found devices arrive
        // as RemoteBTDevice events from the receiver.
        if (!isBTEnabled()) return false;

        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
        return mAdapter.startDiscovery();
    }

    /***
     是否正在搜索蓝牙设备
     @return true 是；false 否；
     */
    @Override
    public boolean isBTDiscovering() {
        if (!isBTEnabled()) return false;
        return mAdapter.isDiscovering();
    }

    /***
     获取已绑定的蓝牙设备
     @return 已绑定的蓝牙设备集合
     */
    @Override
    public ArrayList<DeviceBean> getBTBondedDevices() {
        // Never returns null: with Bluetooth off or no bonded set the list is simply empty.
        ArrayList<DeviceBean> devices = new ArrayList<DeviceBean>();

        if (!isBTEnabled()) return devices;

        Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();

        if (bondedDevices != null) {
            for (BluetoothDevice d : bondedDevices) {
                devices.add(new DeviceBean(d.getName(), d.getAddress(), d.getBondState(), 0));
            }
        }
        return devices;
    }

    /***
     删除已绑定的蓝牙设备
     @return true 成功；false 失败；
     */
    @Override
    public boolean removeBonded(String DeviceMAC) {
        // The active link is closed before the bond is removed, and the result of
        // ClsUtils.removeBond is returned as is.
        if (!isBTEnabled()) return false;

        if (!BluetoothAdapter.checkBluetoothAddress(DeviceMAC)) {
            return false;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(DeviceMAC);

        if (device == null) {
            return false;
        }
        Close();
        return ClsUtils.removeBond(device.getClass(), device);
    }

    /***
     删除全部的已绑定的蓝牙设备
     @return true 成功；false 失败；
     */
    @Override
    public boolean removeAllBonded() {
        // Stops with false at the first invalid address or missing device; the result of each
        // removeBond is ignored, so true only means every bonded address was processed.
        if (!isBTEnabled()) return false;

        Close();

        ArrayList<DeviceBean> deviceBeen = getBTBondedDevices();

        for (DeviceBean deviceBean : deviceBeen) {
            if (!BluetoothAdapter.checkBluetoothAddress(deviceBean.getAddress())) {
                return false;
            }
            BluetoothDevice device = mAdapter.getRemoteDevice(deviceBean.getAddress());

            if (device == null) {
                return false;
            }
            ClsUtils.removeBond(device.getClass(), device);
        }
        return true;
    }

    /***
     取消蓝牙扫描。
     @return true 成功；false 失败；
     */
    @Override
    public boolean cancelBTDiscovery() {
        // Returns true when no scan is running, so callers can treat it as done.
        if (!isBTEnabled()) return false;
        return mAdapter.isDiscovering() ? mAdapter.cancelDiscovery() : true;
    }

    /**
     * Read by startAcceptListen; while false, a failed connect or a lost link does not start the
     * AcceptThread.
     */
    private boolean isAccept = false;

    /**
     * Enabling goes through startAcceptListen, which also drops a pending connect and the current
     * connection; disabling only stops the AcceptThread.
     */
    @Override
    public synchronized void setBTAccept(boolean enable) {
        isAccept = enable;
        if (enable) {
            startAcceptListen();
        } else {
            cancelAccept();
        }
    }

    /**
     * Written only through setState under the instance lock; Start(), read() and the worker
     * threads decide what to do from it.
     */
    private int mState = StatusCode.STATE_NONE;

    /**
     * Every state change is also sent as a POSStatus event with the new state as its value, so listeners
     * see connection states alongside the adapter events.
     */
    private synchronized void setState(int state) {
        // Every state change is logged with the old and new value before it is stored.
        L.e("before:" + mState + "~after:" + state);
        mState = state;
        setEvent(POSStatus, state);
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * An existing AcceptThread is kept rather than replaced, so repeated calls leave one listener
     * running; the state still moves to STATE_LISTEN.
     */
    private synchronized void startAcceptListen() {
        L.e("BT startAcceptListen is:" + isAccept);
        if (!isAccept)
            return;

        cancelConnect();
        cancelConnected();
        setState(StatusCode.STATE_LISTEN);

        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    /**
     * A pending ConnectThread is cancelled only while the state is STATE_CONNECTING, while any
     * ConnectedThread is always dropped; the AcceptThread is left running, so an incoming
     * connection can still win.
     */
    private synchronized int connect(String address) {

        L.e("BT connecting to: " + address);
        // Error codes are returned instead of exceptions; STATE_CONNECTING means the attempt was started, not
        // that it succeeded.
        if (!BluetoothAdapter.checkBluetoothAddress(address))
            return StatusCode.BT_ADDRESS_ERROR;

        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        if (device == null)
            return StatusCode.BT_DEVICE_NULL;

        if (mState == StatusCode.STATE_CONNECTING) {
            cancelConnect();
        }
        cancelConnected();

        // Starting the thread before setState is harmless because this method holds the instance
        // lock, and the thread's final check waits for that lock, so it always sees
        // STATE_CONNECTING.
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(StatusCode.STATE_CONNECTING);

        return StatusCode.STATE_CONNECTING;
    }

    /**
     * Cancels every other worker, including the AcceptThread whose server socket is closed here;
     * when called from a ConnectThread, that thread cleared mConnectThread first so cancelConnect
     * does not close the socket being handed over.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        L.e("BT connected to: " + device.getAddress());

        cancelConnect();
        cancelConnected();
        cancelAccept();

        setState(StatusCode.STATE_CONNECTED);

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
    }

    /***
     设置蓝牙连接地址
     @param address 蓝牙address；
     @return true 设置成功，false 设置失败；
     */
    @Override
    public boolean SetBlueToothAddress(String address) {
        // The address is not validated here; the current link is closed so the next Start()
        // connects to the new address, and a bad address is only rejected then by connect().
        Close();
        mBtAddress.setLength(0);
        mBtAddress.append(address);
        L.e("设置的蓝牙地址：" + mBtAddress.toString());
        return true;
    }

    /***
     设置蓝牙连接等待时长
     @param seconds 等待时长，范围1-1800，单位：秒。
     @return true 设置成功，false 设置失败,一般参数错误；
     */
    @Override
    public boolean setConnectTimer(int seconds) {
        // For example 30 seconds becomes 300 polling steps of 100 ms; 1800 seconds becomes 18000
        // steps.
        if (seconds > 0 && seconds <= 1800) {
            mConnectWaitTime = seconds * 10;
            return true;
        }
        return false;
    }

    /***
     启动蓝牙连接
     @return 打开结果，参考ErrorCode
     */
    @Override
    protected int Start() {
        // Returns at once when already connected; otherwise any error code from connect() is
        // passed back unchanged.
        if (StatusCode.STATE_CONNECTED != getState()) {
            L.e("连接的蓝牙地址：" + mBtAddress.toString());
            //尝试连接
            int ret = connect(mBtAddress.toString());
            if (ret != StatusCode.STATE_CONNECTING)
                return ret;

            // With the default 200 steps the loop waits about 20 seconds; Close() on timeout stops
            // the still-running ConnectThread.
            for (int i = 0; i < mConnectWaitTime; i++) {

                L.e("BT STATE_CONNECTING");
                //连接成功，返回
                if (StatusCode.STATE_CONNECTED == getState()) {
                    return StatusCode.STATE_CONNECTED;
                }

                //异常断开，返回
                if (StatusCode.STATE_CONNECTED != getState() && StatusCode.STATE_CONNECTING != getState()) {
                    return StatusCode.STATE_DISCONNECT;
                }

                //连接中
                if (!sleep_ms(100)) {
                    Close();
                    return StatusCode.CONNECTING_INTERRUPTED;
                }
            }
            //连接超时
            Close();
            return StatusCode.CONNECTING_TIMEOUT;
        }
        return StatusCode.STATE_CONNECTED;
    }

    /***
     关闭蓝牙连接
     */
    @Override
    public synchronized void Close() {
        // Stops all three workers, drops queued replies and any discovery scan, then reports
        // STATE_NONE; being synchronized, it cannot interleave with connect() or connected().
        L.e("stop all Thread");

        cancelConnect();
        cancelConnected();
        cancelAccept();
        ClearQueue();

        cancelBTDiscovery();

        setState(StatusCode.STATE_NONE);
    }

    /**
     * Clearing both static fields makes the next getInstance fetch the adapter again and build a
     * new instance.
     */
    @Override
    public void Destroy() {
        super.Destroy();

        mAdapter = null;
        posBluetooth = null;
    }

    /***
     使用当前蓝牙连接发送数据;
     @return 0 写入成功；非0 写入失败；
     */
    @Override
    public int write(byte[] order, int delay, int timeout, boolean checkLen) {
        // The delay argument is passed on as the reader's verify_mode, so -1 makes the first
        // received chunk count as the whole reply; the result of Start() is not used, the state
        // check below decides.
        Start();

        ConnectedThread connectedThread;
        synchronized (this) {
            if (mState != StatusCode.STATE_CONNECTED) {
                L.e("Write to NOT connected BT, ignored");
                return StatusCode.STATE_DISCONNECT;
            }
            connectedThread = mConnectedThread;
        }

        // Called outside the lock on the thread taken under the lock, so a Close() on another
        // thread makes the write fail on the closed socket instead.
        return connectedThread.write(order, delay);
    }

    @Override
    public byte[] read() {
        // When not connected the caller gets the encoded RECEIVE_DISCONNECT error instead of null, so null means
        // only that no reply is queued yet.
        if (StatusCode.STATE_CONNECTED != getState()) {
            L.e("Bluetooth DISCONNECT!");
            return DataUtil.IntToHex(StatusCode.RECEIVE_DISCONNECT);
        }

        byte[] data = null;

        // Non-blocking: returns the oldest queued reply, or null when none has arrived yet.
        synchronized (dataAcceptLock) {
            if (mQueue.size() > 0) {
                data = mQueue.poll();
            }
        }
        return data;
    }

    /**
     * Each cancel helper closes its thread's socket and clears the field, so a second call is a
     * no-op; callers hold the instance lock.
     */
    private void cancelConnect() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAccept() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private Queue<byte[]> mQueue = new LinkedList<byte[]>();

    /**
     * Also called by Close(), by the reader after a lost link and before each write, so a reply
     * from an earlier exchange is never returned for a new one.
     */
    private void ClearQueue() {
        synchronized (dataAcceptLock) {
            mQueue.clear();
        }
    }

    /**
     * Whether a secure or insecure server socket is created depends on
     * BluetoothTypeAdapter.isSecure(); the same choice is made for outgoing sockets in
     * ConnectThread.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mBtServerSocket;

        @SuppressLint("NewApi")
        public AcceptThread() {
            L.e("Accept create");
            BluetoothServerSocket tmp = null;

            try {
                if (BluetoothTypeAdapter.isSecure()) {
                    tmp = mAdapter.listenUsingRfcommWithServiceRecord(Tag,
                            MY_UUID);
                } else {
                    tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(Tag,
                            MY_UUID);
                }
            } catch (IOException e) {
                L.e("Accept not created");
            }
            mBtServerSocket = tmp;
        }

        @Override
        public void run() {
            L.e("Accept BEGIN");
            BluetoothSocket socket = null;
            if (mBtServerSocket == null) {
                L.e("END AcceptThread");
                return;
            }

            // Loops until some connection reaches STATE_CONNECTED; accept() blocks, so cancel() closing the
            // server socket is what ends this thread, through the IOException break.
            while (mState != StatusCode.STATE_CONNECTED) {

                try {
                    // The server socket was created in the constructor; a null one ends the
                    // thread before this loop.
                    socket = mBtServerSocket.accept();
                } catch (IOException e) {
                    L.e("accept() failed");
                    break;
                }

                if (socket != null) {
                    synchronized (POSBluetooth.this) {
                        // Runs under the outer lock so the state cannot change between the check
                        // and connected(). Sockets arriving while idle (STATE_NONE) or already connected
                        // (STATE_CONNECTED) are closed; while listening, connecting or after a loss they
                        // become the active link.
                        switch (mState) {
                            case StatusCode.STATE_NONE:
                            case StatusCode.STATE_CONNECTED:
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    L.e("Could not close unwanted ServerSocket");
                                }
                                break;
                            case StatusCode.STATE_LISTEN:
                            case StatusCode.STATE_CONNECTING:
                            case StatusCode.STATE_DISCONNECT:
                                // connected() cancels this thread, closing its server socket, and
                                // sets STATE_CONNECTED, so the loop condition ends the thread
                                // afterwards.
                                connected(socket, socket.getRemoteDevice());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            L.e("END AcceptThread");
        }

        public void cancel() {
            L.e("cancel AcceptThread");
            if (mBtServerSocket == null) return;
            try {
                mBtServerSocket.close();
            } catch (IOException e) {
                L.e("close() of server failed");
            }
        }
    }

    /**
     * The socket is created in the constructor, so cancel() can close it while run() is still
     * blocked in connect().
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mBtSocket;
        private final BluetoothDevice mBtDevice;

        @SuppressLint("NewApi")
        public ConnectThread(BluetoothDevice device) {
            L.e("Connect create");
            mBtDevice = device;
            BluetoothSocket tmp = null;

            try {
                if (BluetoothTypeAdapter.isSecure())
                    tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
                else
                    tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                L.e("Connect sockets not created");
            }
            mBtSocket = tmp;
        }

        @Override
        public void run() {
            L.e("Connect BEGIN");

            // A running discovery scan slows RFCOMM connection setup, so it is stopped before
            // connecting.
            mAdapter.cancelDiscovery();

            try {
                mBtSocket.connect();
            } catch (IOException e) {
                // Setting STATE_DISCONNECT before startAcceptListen means the state check after this block
                // fails, so the closed socket is never passed to connected().
                setState(StatusCode.STATE_DISCONNECT);
                L.e("Connection Failed is:" + "Connect socket failed");
                try {
                    mBtSocket.close();
                } catch (IOException e2) {
                    L.e("Could not close unwanted Socket");
                }
                startAcceptListen();
            }

            // Reached after a failed connect as well; the state was then set to STATE_DISCONNECT, so the check
            // below skips connected(). Only a thread still in STATE_CONNECTING hands off its socket.
            synchronized (POSBluetooth.this) {

                if (StatusCode.STATE_CONNECTING == POSBluetooth.this.getState()) {
                    // Clearing the field before connected() keeps its cancelConnect call from
                    // closing the socket just handed over.
                    mConnectThread = null;
                    connected(mBtSocket, mBtDevice);
                }
            }
        }

        /**
         * Closing the socket makes a blocked connect() throw, which sends the thread through the
         * failure path.
         */
        public void cancel() {
            L.e("cancel ConnectThread");
            try {
                mBtSocket.close();
            } catch (IOException e) {
                L.e("Connect socket disconnect failed");
            }
        }
    }


    /**
     * verify_mode starts at 0, so until a write sets -1 each reply is checked with
     * Packet.BaseValidLength.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;
        private final ByteArrayOutputStream mBTbuffer;
        private int verify_mode;

        public ConnectedThread(BluetoothSocket socket) {
            L.e("Connected create");
            mSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                L.e("Connected sockets not created");
            }

            mInStream = tmpIn;
            mOutStream = tmpOut;
            mBTbuffer = new ByteArrayOutputStream();
        }

        @Override
        public void run() {
            L.e("BEGIN Connected");
            // Replies longer than this 100-byte chunk arrive over several reads and are joined in
            // mBTbuffer.
            byte[] buffer = new byte[100];
            int bytes;

            byte[] RecvCmd;
            while (true) {

                try {

                    L.d("开始读数据循环");
                    // Reads accumulate in mBTbuffer until a packet is judged complete. With
                    // verify_mode -1 the first chunk is taken as a whole reply; otherwise reading
                    // continues until Packet.BaseValidLength accepts the bytes. If the stream
                    // reaches end (-1), the link is handled as lost.
                    while ((bytes = mInStream.read(buffer)) != -1) {
                        L.d("开始读数据中");
                        mBTbuffer.write(buffer, 0, bytes);
                        RecvCmd = mBTbuffer.toByteArray();
                        L.e(DataUtil.byteArray2Hex(RecvCmd));
                        if (verify_mode == -1) {
                            //不校验，直接返回
                            break;
                        } else {
                            //校验数据包长度
                            if (Packet.BaseValidLength(RecvCmd)) break;
                        }
                    }
                    // A read of -1 leaves the inner loop without a complete packet; turning it
                    // into an IOException sends end of stream through the same loss handling as a
                    // read error.
                    if (bytes == -1) {
                        throw new IOException("end of stream");
                    }

                } catch (IOException e) {
                    synchronized (POSBluetooth.this) {
                        // A link already replaced or closed locally is not reported as lost.
                        if (mConnectedThread == this) {
                            setState(StatusCode.STATE_DISCONNECT);
                            L.e("Connection Lost is:" + "Connected socket failed-->read");
                            mBTbuffer.reset();
                            ClearQueue();
                            //连接丢失后，开启连接监听
                            startAcceptListen();
                        }
                    }
                    break;
                }
                // The whole assembled packet is queued after trimming, so read() always sees
                // complete replies rather than single chunks.
                synchronized (dataAcceptLock) {
                    while (mQueue.size() > mQueueSize) {
                        L.e("POLL:" + mQueue.poll());
                    }
                    mQueue.offer(mBTbuffer.toByteArray());
                }

                String data = DataUtil.byteArray2Hex(mBTbuffer.toByteArray());

                // Resetting after queueing starts the next reply with an empty buffer.
                mBTbuffer.reset();
                Lw.WriteLog(mContext, "READ：" + data);
                L.e("READ:" + data);
            }
        }

        /**
         * The buffer and queue are emptied before sending so bytes from an earlier reply are not
         * joined with the answer to this command; a failed write returns SEND_FAIL but leaves the
         * state unchanged, as loss is detected by the reader.
         */
        public int write(byte[] buffer, int verify_mode) {
            try {
                mBTbuffer.reset();
                ClearQueue();
                L.e("开始发送数据");
                mOutStream.write(buffer);

                this.verify_mode = verify_mode;
            } catch (IOException e) {
                L.e("Connected socket failed-->write");
                return StatusCode.SEND_FAIL;
            }
            return 0;
        }

        /**
         * Closing the socket makes the blocked read throw; the caller clears mConnectedThread
         * under the same lock, so the reader's catch sees it was replaced and reports no loss.
         */
        public void cancel() {
            L.e("cancel ConnectedThread");
            try {
                mSocket.close();
            } catch (IOException e) {
                L.e("Connected socket disconnect failed");
            }
        }
    }
}
