/*
 * Drives a payment terminal over Bluetooth. It turns on the default adapter, runs a timed
 * discovery that passes found devices to a ScanCallback, then opens a Channel to a given MAC on a
 * background task watched by a connect timer. Once connected, a receive loop on a shared thread
 * pool polls the channel for hex data, rebuilds frames that arrive in pieces, and routes each
 * complete response by its two-byte code to one of several lazily built command objects that share
 * the same channel. startSdk must run first, since scanning and connecting both check the context
 * and adapter it sets.
 */
package com.c.a.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalratec.core.DeviceDriver;
import com.zalratec.core.callback.CardSearcher;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ReadCallback;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.ConnectCallback;
import com.zalratec.core.callback.ScanCallback;
import com.pos.device.ConnectionError;
import com.pos.device.Logger;
import com.pos.device.PosEnums;
import com.pos.device.ScanError;
import com.c.a.b.transport.Channel;
import com.zalratec.core.utils.hex.ByteUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothPosTerminal extends DeviceDriver {
    /**
     * ReceiveTask runs its endless loop on this pool through executeOnExecutor, so it does not
     * hold AsyncTask's default serial executor that ConnectTask and the disconnect task use
     * through execute().
     */
    protected static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private String TAG = "POSTerminalImpl";
    /**
     * Milliseconds the connect timer waits before reporting CONNECT_TIMEOUT; setBaudRate replaces
     * it.
     */
    private int connectTimeout = 30 * 1000;
    /**
     * Milliseconds before a scan reports SCAN_TIMEOUT; kept across scans until sendCommand gets a
     * positive timeout.
     */
    private int scanTimeout = 30 * 1000;
    private Channel connection = null;
    private CardReader2 paymentCommands;
    private PinpadImpl queryCommands;
    private EmvTransaction menuCommands;
    private TerminalSetupImpl fileCommands;
    private BitmapTransmitter cardCallback;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Set only after the channel opens; the receive loop runs while it is true, and clearing it
     * ends that loop.
     */
    private boolean isConnect = false;
    private Context mContext;
    private ScanCallback scanCallback;
    private ConnectCallback connectCallback;
    /**
     * Tracks registration so unregisterReceiver is called only for a registered receiver, which
     * Android otherwise rejects with IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private Timer scanTimer;
    private Timer connectTimer;

    /**
     * Forwards each discovered device with its signal strength to the current scanCallback; it is
     * registered only for ACTION_FOUND.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice chxDev = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getExtras().getShort(
                        BluetoothDevice.EXTRA_RSSI);
                scanCallback.onDeviceFound(chxDev, rssi);
            } else if (action
                    .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // discovery finished: nothing to do
            }
        }
    };

    /**
     * Stores the context and default adapter and asks for Bluetooth to be enabled if it is off;
     * enable() returns before the adapter is on, so a scan started right after can fail to start.
     */
    @Override
    public void startSdk(PosEnums.BluetoothType type, Context ctx) {
        mContext = ctx;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.enable();
        }
    }

    /**
     * Starts discovery. A null callback is ignored; a missing context or adapter reports NOT_INIT,
     * and a running discovery reports ALREADY_STARTED. If startDiscovery fails, INTERNAL_ERROR is
     * reported but the timeout is still scheduled, so SCAN_TIMEOUT follows later.
     */
    @Override
    public void sendCommand(int timeout, ScanCallback callback) {
        if (callback == null)
            return;
        if (mContext == null || mBluetoothAdapter == null) {
            callback.onScanError(ScanError.NOT_INIT);
            return;
        }
        if (mBluetoothAdapter == null) {
            callback.onScanError(ScanError.BLUETOOTH_ERROR);
            return;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            callback.onScanError(ScanError.ALREADY_STARTED);
            return;
        }

        this.scanCallback = callback;
        // Unregistering first keeps the receiver from being registered twice when a scan is
        // started again.
        if (this.bluetoothReceiver != null && this.receiverRegistered) {
            this.mContext.unregisterReceiver(this.bluetoothReceiver);
            this.receiverRegistered = false;
        }

        IntentFilter chxFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.mContext.registerReceiver(this.bluetoothReceiver, chxFilter);
        this.receiverRegistered = true;

        if ((mBluetoothAdapter == null) ? true : !mBluetoothAdapter
                .startDiscovery()) {
            callback.onScanError(ScanError.INTERNAL_ERROR);
        }

        // The timeout is in seconds: 10 gives 10000 ms, while 0 or a negative value keeps the
        // previous scanTimeout.
        if (timeout > 0) this.scanTimeout = timeout * 1000;
        // Only the newest scan's timer may fire; an older one would end the new scan early.
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
            this.scanTimer = null;
        }
        this.scanTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A scan always ends this way, so SCAN_TIMEOUT is sent even when devices were
                // found, and startPolling then stops discovery.
                if (scanCallback != null)
                    scanCallback.onScanError(ScanError.SCAN_TIMEOUT);
                startPolling();
            }
        };
        this.scanTimer.schedule(task, this.scanTimeout);
    }

    /**
     * Stops a scan: cancels discovery, unregisters the receiver and cancels the scan timer. The
     * registration flag lets it be called repeatedly; the timer is only cancelled, and sendCommand
     * replaces it.
     */
    @Override
    public void startPolling() {
        if (this.mContext == null)
            return;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        if (this.bluetoothReceiver != null && this.receiverRegistered) {
            this.mContext.unregisterReceiver(this.bluetoothReceiver);
            this.receiverRegistered = false;
        }
        if (this.scanTimer != null)
            this.scanTimer.cancel();
    }

    /**
     * Checks the context, MAC and adapter, reporting NOT_INT, MAC_ERROR or BLUETOOTH_ERROR. It
     * stops any running scan, then hands the MAC to ConnectTask.
     */
    @Override
    public void connectDevice(String mac, ConnectCallback callback) {
        Logger.debug("*********** startConnect " +
                mac);
        if (this.mContext == null) {
            if (callback != null)
                callback.onConnectFailed(ConnectionError.NOT_INT);
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            if (callback != null)
                callback.onConnectFailed(ConnectionError.MAC_ERROR);
            return;
        }
        if (mBluetoothAdapter == null) {
            if (callback != null)
                callback.onConnectFailed(ConnectionError.BLUETOOTH_ERROR);
            return;
        }
        if (this.receiverRegistered)
            startPolling();

        this.connectCallback = callback;
        try {
            // getRemoteDevice throws IllegalArgumentException for a badly formed address, which is
            // reported here as MAC_ERROR.
            this.mBluetoothDevice = this.mBluetoothAdapter.getRemoteDevice(mac);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onConnectFailed(ConnectionError.MAC_ERROR);
            return;
        }
        new ConnectTask().execute(new String[]{mac});
    }

    /**
     * Opens the channel off the main thread; the result reaches handleConnectResult on the main
     * thread through onPostExecute.
     */
    private class ConnectTask extends
            AsyncTask {


        @Override
        protected Object doInBackground(Object[] objects) {
            return connectInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleConnectResult((Boolean) result);
        }



        /**
         * Arms the connect timer, blocks in createConnection, then disarms the timer. While
         * opening, isConnect is still false, so the timer's disConnect does nothing and the
         * channel is closed by the closeConn below once createConnection returns. On success it
         * starts the receive loop, sends the phone's current time to the terminal, and waits 150
         * ms before reporting.
         */
        protected Boolean connectInBackground(String... params) {
            boolean send = false;
            try {
                connectTimedOut = false;
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                connectTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        connectTimedOut = true;
                        disConnect();
                        if (connectCallback != null)
                            connectCallback.onConnectFailed(ConnectionError.CONNECT_TIMEOUT);
                    }
                };
                connectTimer.schedule(task, connectTimeout);
                send = createConnection(params[0]);

                connectTimer.cancel();
                // The timer has already reported CONNECT_TIMEOUT, so a channel that opened late is
                // closed and the result is dropped.
                if (connectTimedOut) {
                    closeConn();
                    return false;
                }

                if (send) {
                    isConnect = true;
                    new ReceiveTask().executeOnExecutor(
                            FULL_TASK_EXECUTOR, new String[0]);
                    // Built here so the time sync can go out right away; getResultCallback later
                    // returns this same object.
                    if (fileCommands == null)
                        fileCommands = new TerminalSetupImpl(connection);

                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date now = new Date(System.currentTimeMillis());// 获取当前时间
                    try {
                        // A failed time sync is only printed; the connection still counts as made.
                        fileCommands.syncDateTime(sDateFormat.format(now));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    SystemClock.sleep(150);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


        /**
         * Returns early after a timeout so the callback gets only the timeout failure. Otherwise
         * it reports connected, or SOCKET_ERROR when opening failed.
         */
        protected void handleConnectResult(Boolean connect) {
            if (connectTimedOut)
                return;
            if (connectCallback == null)
                return;
            if (connect) {
                Logger.debug("*********** onDeviceConnected ");
                connectCallback.onDeviceConnected();
            } else

                connectCallback.onConnectFailed(ConnectionError.SOCKET_ERROR);
        }
    }

    private boolean connectTimedOut = false;


    /**
     * Clears isConnect before closing, so the receive loop leaves its while and the channel is not
     * polled after close; the work runs on a background task.
     */
    @Override
    public void disConnect() {
        if (isConnect) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        isConnect = false;
                        closeConn();
                        Logger.error("disConnect over");
                    } catch (IllegalArgumentException ignored) {
                    }
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public boolean isConnected() {
        return this.isConnect;
    }

    /**
     * Stops any scan and disconnects; does nothing when startSdk found no adapter.
     */
    @Override
    public void close() {
        if (mBluetoothAdapter != null) {
            if (this.receiverRegistered)
                startPolling();
            if (this.isConnect == true) {
                Logger.error("disConnect start");
                disConnect();
            }
        }
    }

    /**
     * Each getter builds its command object over the current channel on first use and returns null
     * while there is none. dispatchResponse delivers a response group only to an object that
     * exists, so responses arriving before the getter is called are dropped.
     */
    @Override
    public CardSearcher getCardSearcher() {
        if (this.paymentCommands == null && this.connection != null)
            this.paymentCommands = new CardReader2(this.connection);
        return this.paymentCommands;
    }

    @Override
    public ReadCallback getCommandCallback() {
        if (this.queryCommands == null && this.connection != null)
            this.queryCommands = new PinpadImpl(this.connection);
        return this.queryCommands;
    }

    @Override
    public CommandCallback getReadCallback() {
        if (this.menuCommands == null && this.connection != null)
            this.menuCommands = new EmvTransaction(this.connection);
        return this.menuCommands;
    }

    @Override
    public ResultCallback getResultCallback() {
        if (this.fileCommands == null && this.connection != null)
            this.fileCommands = new TerminalSetupImpl(this.connection);
        return this.fileCommands;
    }

    @Override
    public void setSecureMode(boolean value) {
        Logger.setLogDisabled(value);
    }


    /**
     * Sets the connect timeout in seconds: 15 gives 15000 ms, and 0 or a negative value falls back
     * to 30 seconds.
     */
    @Override
    public void setBaudRate(int timeout) {
        int time = timeout;
        if (time <= 0)
            time = 30;
        this.connectTimeout = time * 1000;
    }

    /**
     * Opens a new channel only when none exists; with a channel already present it returns false,
     * so ConnectTask reports SOCKET_ERROR. A failed open clears the field.
     */
    private boolean createConnection(String mac) {
        Logger.debug("*********** createConn " + mac);
        if (this.connection == null) {

            this.connection = new Channel(mac);
            if (this.connection.open()) {
                return true;
            } else
                this.connection = null;
            return false;

        }

        return false;
    }

    /**
     * Drops every command object with the channel so none keeps using a closed channel; the
     * getters build new ones on the next connection.
     */
    private void closeConn() {
        if (this.connection != null) {
            this.connection.closeConn();
            this.connection = null;
            if (this.fileCommands != null)
                this.fileCommands = null;
            if (this.menuCommands != null)
                this.menuCommands = null;
            if (this.queryCommands != null)
                this.queryCommands = null;

            if (this.cardCallback != null)
                this.cardCallback = null;
            if (this.paymentCommands != null)
                this.paymentCommands = null;
        }
    }

    /**
     * Receive loop: reads incoming data and dispatches complete responses.
     */
    private class ReceiveTask extends
            AsyncTask {
        /**
         * True while a frame longer than the received chunk is being assembled across reads.
         */
        private boolean needMoreData = false;
        private byte[] pendingData = null;
        /**
         * Total byte length of the frame being assembled, taken from its header.
         */
        private int dataLen = 0;
        /**
         * Clears needMoreData after 2 s so a frame whose remaining data never arrives does not
         * absorb the next one.
         */
        private Timer frameTimer = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return receiveLoop((String[]) objects);
        }

        @Override
        public void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            handleReceived((String[]) values);
        }

        /**
         * Polls the channel while isConnect is set; the first readHex result is discarded. It
         * returns 1 when the channel drops while still connected, which makes handleResult report
         * CONNECT_CLOSE, and 2 on an exception or after disConnect.
         */
        protected Integer receiveLoop(String... params) {

            if (connection == null)
                return Integer.valueOf(2);
            String receiveData;
            connection.readHex();
            while (isConnect) {
                try {
                    if (connection == null || !connection.isConnect()) {
                        return Integer.valueOf(1);
                    }


                    if (connection != null && connection.getReceiveBufLen() > 0) {

                        // The short pause lets more of a burst arrive so fewer pieces need
                        // reassembly.
                        SystemClock.sleep(5);
                        receiveData = connection.readHex();
                        Logger.error("receive " + receiveData);
                        // handleReceived runs on the main thread, so the framing state is only
                        // changed there and by the frame timer.
                        publishProgress(new String[]{receiveData});
                    }

                } catch (Exception e) {
                    Logger.error("****** mBSC receive Error");
                    return Integer.valueOf(2);
                }
            }
            return Integer.valueOf(2);
        }

        /**
         * Rebuilds frames. With no frame pending, a chunk of more than 9 bytes gives the frame
         * length; shorter chunks are dropped. A complete chunk is dispatched at once; otherwise it
         * is stored and later chunks are appended until the total equals dataLen exactly.
         */
        public void handleReceived(String... params) {
            if (params[0] != null) {
                byte[] data = ByteUtils2.hexToBytes(params[0]);
                if (needMoreData) {
                    Logger.error("isNeedRev " + params[0]);
                    byte[] temp = new byte[data.length + pendingData.length];
                    System.arraycopy(pendingData, 0, temp, 0,
                            pendingData.length);
                    System.arraycopy(data, 0, temp, pendingData.length,
                            data.length);
                    if (dataLen == data.length + pendingData.length) {
                        needMoreData = false;
                        dispatchResponse(temp);
                    } else {
                        pendingData = temp;
                    }
                } else {
                    Logger.error("not NeedRev " + params[0] + " data.length " + data.length);
                    if (data.length > 9) {
                        // Bytes 1 and 2 hold a big-endian length that excludes 5 framing bytes;
                        // the masks undo sign extension. With data[1]=0x00 and data[2]=0x10 the
                        // frame is 16 + 5 = 21 bytes.
                        dataLen = ((data[1] << 8) & 0xFF00) + (data[2] & 0xFF) + 5;
                        if (dataLen <= data.length) {
                            dispatchResponse(data);
                        } else {
                            if (frameTimer != null)
                                frameTimer.cancel();
                            frameTimer = new Timer();
                            frameTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (needMoreData) {
                                        needMoreData = false;
                                    }
                                }
                            }, 2000);
                            needMoreData = true;
                            pendingData = data;
                        }
                    }
                }
            }
        }

        /**
         * Reads the header: bytes 4-5 are the response code, byte 6 the file type, bytes 7-8 the
         * payload length, with the payload from byte 9. The payload is copied out, and the code's
         * group picks the handler; codes in no group are ignored.
         */
        public void dispatchResponse(byte[] data) {
            if (data == null || data.length < 9)
                return;
            int respCode = ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
            int dataLength = ((data[7] & 0xFF) << 8) + (data[8] & 0xFF);
            int fileType = data[6] & 0xFF;
            Logger.debug(ByteUtils2.bytesToHex(data));
            // A length of 3 needs at least 12 bytes; 3 with only 11 bytes is rejected instead of
            // reading past the array.
            if (dataLength > data.length - 9) {
                Logger.error("invalid response length " + dataLength + " data.length " + data.length);
                return;
            }
            byte[] rData = null;
            // With a zero length the handler receives null instead of an empty array.
            if (dataLength > 0) {
                rData = new byte[dataLength];
                System.arraycopy(data, 9, rData, 0, dataLength);
            }
            switch (respCode) {
                case 0x9001:
                case 0x9003:
                case 0x9004:
                case 0x9005:
                case 0x9006:
                case 0x9007:
                    if (cardCallback != null) {
                        cardCallback.onResponse(respCode, fileType, rData);
                    }
                    break;
                case 0x9050:
                case 0x9051:
                case 0x9053:
                case 0x9054:
                case 0x9055:
                case 0x9056:
                case 0x9057:
                case 0x9058:
                case 0x9059:
                case 0x905A:
                    if (paymentCommands != null) {
                        paymentCommands.onResponse(respCode, fileType, rData);
                    }
                    break;
                case 0x903E:
                case 0x9071:
                case 0x9072:
                case 0x9073:
                case 0x9074:
                case 0x9075:
                case 0x9076:
                case 0x9077:
                case 0x9078:
                case 0x9079:
                    if (menuCommands != null) {
                        menuCommands.onEmvResponse(respCode, fileType, rData);
                    }
                    break;
                case 0x9030:
                case 0x9031:
                case 0x9032:
                case 0x9033:
                case 0x9034:
                case 0x9035:
                case 0x9036:
                case 0x9037:
                case 0x9038:
                case 0x9039:
                case 0x903A:
                case 0x903B:
                case 0x903C:
                case 0x903D:
                case 0x903F:
                case 0x9040:
                    if (queryCommands != null) {
                        queryCommands.onResponse(respCode, fileType, rData);
                    }
                    break;
                case 0x9010:
                case 0x9011:
                case 0x9012:
                case 0x9013:
                case 0x9014:
                case 0x9015:
                case 0x9017:
                case 0x9020:
                case 0x9021:
                    if (fileCommands != null) {
                        fileCommands.onDeviceResponse(respCode, fileType,
                                rData);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Only result 1, a channel lost while connected, acts: it closes the channel, clears
         * isConnect and reports CONNECT_CLOSE, and only when a connect callback was given.
         */
        public void handleResult(Integer result) {
            Logger.info("onPostExecute " + result);
            switch ((int) result) {
                case 0:
                    break;
                case 1:
                    if (connectCallback != null) {
                        closeConn();
                        isConnect = false;
                        connectCallback.onConnectFailed(ConnectionError.CONNECT_CLOSE);
                    }
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    }

}
