/*
 * Sends one command packet to a card terminal and waits a bounded time for its reply, using a
 * caller thread and a worker thread. SendData marks the object busy, calls the Start hook, then
 * starts a CommunicationsThread and waits on the caller's own thread monitor. The worker writes
 * the packet, or opens the swipe module, then polls read() through receiveCommand until a matching
 * reply, a status code or a timeout. It stores the outcome in the shared volatile response and
 * notifies the caller. Subclasses supply the transport by overriding the empty hooks such as
 * Start, Stop, Reset, Close, write and read.
 */
package zenmeza.qpos.Controller;

import android.content.Context;

import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * 说明：
 * 1. cancelSwipeCard();可以看做是由子类实现的关闭刷卡模块的抽象函数。
 * 2. startSwipeCard();可以看做是由子类实现的打开刷卡模块的抽象函数。
 */
public abstract class POS {

    /**
     * Poll interval in milliseconds. ReceiveData makes waitingTime*10 polls, so each unit of
     * waitingTime is about one second of polling.
     */
    public static final int SleepTime = 100;
    /**
     * 休眠指定毫秒数，被中断时返回false，否则返回当前是否仍在通讯
     */
    protected final boolean sleep_ms(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return false;
        }
        // Returning isRunning lets a receive loop stop once SendData has timed out and cleared the
        // flag, even when no interrupt arrived.
        return isRunning;
    }

    /**
     * 通讯成功且不要求结束时调用Reset()，否则调用Stop()
     */
    private final void setStop(boolean isSuccess, boolean isStop) {
        // Reset is used only when the exchange succeeded and the caller asked to keep the link; a
        // failure always ends in Stop.
        if (isSuccess && !isStop) {
            Reset();
        } else {
            Stop();
        }
    }

    /**
     * Written by the worker thread and read by the caller after its wait. Null means no outcome
     * yet, which SendData treats as a timeout while the worker is still alive.
     */
    public volatile byte[] response;
    /**
     * Event type codes passed to Event.setEvent. The two timing events carry elapsed milliseconds
     * as a Long.
     */
    public static final int POSStatus = 3073;
    public static final int POSSendData = 3074;
    public static final int POSReceiveData = 3075;
    public static final int POSPlug = 3076;
    public static final int LocalBTNameChanged = 3077;
    public static final int RemoteBTDevice = 3078;
    public static final int POSConnimeConsuming = 3079;//POS连接总耗时
    public static final int POSCommimeConsuming = 3080;//POS收发拔卡耗时
    /**
     * Busy flag: a SendData call made while it is set returns STATE_BUSY. sleep_ms also reads it,
     * so clearing it stops the worker's polling.
     */
    protected volatile boolean isRunning = false;
    /**
     * Status of the worker's last write or receive. SendData calls Close only if it still holds
     * COMMUNICATION_TIMEOUT, meaning the worker has recorded nothing else.
     */
    private volatile int result = StatusCode.COMMUNICATION_TIMEOUT;
    private Event mEvent;//事件接口
    private Context mContext;

    /**
     * 设置事件回调，context与event均不为空时返回true
     */
    public boolean setListener(Context context, Event event) {
        // The event is stored before the null check, so passing a null event clears any earlier
        // listener. The context is kept only when both arguments are present.
        mEvent = event;
        if (context == null || event == null) return false;
        mContext = context;
        return true;
    }

    /**
     * Any exception from the callback is swallowed, including the one raised when no listener is
     * set, so event delivery cannot end an exchange.
     */
    protected void setEvent(int eventType, Object data) {
        try {
            mEvent.setEvent(eventType, data);
        } catch (Exception e) {
            //数据回调异常
        }
    }

    /**
     * 取消回调
     */
    public void CancelListener() {
        mContext = null;
        mEvent = null;
    }


    public void Destroy() {
        // Callbacks are cleared first and then the overridable Close hook runs.
        CancelListener();
        Close();
    }

    public void setDebugMode(final int iDebugMode) {

    }

    /**
     * The base transport hooks do nothing. Subclasses override them to drive the real link.
     */
    protected void Stop() {
    }

    protected void Reset() {
    }

    protected int Start() {
        return StatusCode.STATE_CONNECTED;
    }

    protected void startSwipeCard() {
    }

    public void Close() {
    }

    /**
     * Expected to return 0 on success. The base version always reports SEND_FAIL.
     */
    protected int write(byte[] data, int length, int delay, boolean isHEX) {
        return StatusCode.SEND_FAIL;
    }

    /**
     * 超时waitingTime 发送数据
     */
    public final byte[] SendData(byte[] packets, int waitingTime, byte[] verify, int mode) {
        // Defaults isStop to true, so the link is stopped after every exchange.
        return SendData(packets, waitingTime, verify, mode, true);

    }

    protected void cancelSwipeCard() {

    }

    /**
     * Null or empty means nothing has arrived yet; receiveCommand treats both as "keep polling".
     */
    protected byte[] read() {
        return new byte[]{};
    }

    /**
     * 超时waitingTime 发送数据
     *
     * @param isStop  false 通讯成功时调用Reset()而不是Stop()
     */
    public final byte[] SendData(byte[] packets, int waitingTime, byte[] verify, int mode, boolean isStop) {

        // Defaults isResponse to true, so the call waits for and checks a reply.
        return SendData(packets, waitingTime, verify, mode, isStop, true);
    }


    /**
     * 若isResponse的值为false，子线程发送完数据后直接返回,而不需要等待收date的数据,若isResponse的值为true，则需要等待date返回的数据
     *
     * @param isResponse  false：只发出命令，不需要date响应相应的数据；  true：date响应后通过read方法读取返回
     */
    public final byte[] SendData(byte[] packets, int waitingTime, byte[] verify, int mode, boolean isStop, boolean isResponse) {
        /**
         * 当前有数据在通讯时，新的发送命令取消操作
         */
        if (isRunning) return DataUtil.IntToHex(StatusCode.STATE_BUSY);
        // Every return path below clears this flag again, including the exception path.
        isRunning = true;
        CommunicationsThread mThread = null;
        try {
            long TimeStart = System.nanoTime();
            int ret = Start();
            // This calls mEvent directly, so without a listener the NullPointerException lands in
            // the catch and the caller gets STATE_UNKNOWN.
            mEvent.setEvent(POSConnimeConsuming, (System.nanoTime() - TimeStart) / 1000000L);
            //判断ret未成功要退出
            if (ret != StatusCode.STATE_CONNECTED) {
                // If connecting fails, the connection code returned by Start is handed back as
                // bytes.
                Stop();
                isRunning = false;
                return DataUtil.IntToHex(ret);
            }

            // Shared state is reset before the worker starts so that an answer left from the
            // previous exchange is never returned.
            result = StatusCode.COMMUNICATION_TIMEOUT;
            response = null;
            final Thread curThread = Thread.currentThread();
            mThread = new CommunicationsThread(
                    curThread, packets, waitingTime, verify, mode, isStop, isResponse);
            TimeStart = System.nanoTime();
            // The worker is started while this monitor is held. Its notifyAll needs the same
            // monitor, so it cannot fire before wait releases the lock, and the notification
            // cannot be lost.
            synchronized (curThread) {
                mThread.start();
                // waitingTime is in seconds: 8 gives 8000 ms. The worker's receive loop uses the
                // same budget.
                curThread.wait(waitingTime * 1000);
            }
            mEvent.setEvent(POSCommimeConsuming, (System.nanoTime() - TimeStart) / 1000000L);
            // Timeout case: the caller woke with no response while the worker is still running.
            // The worker is interrupted, and clearing isRunning also makes its sleep_ms return
            // false.
            if (response == null && mThread.isAlive()) {
                if (result == StatusCode.COMMUNICATION_TIMEOUT) Close();
                L.d("这里打断1！");
                mThread.interrupt();
                L.e("通讯超时");
                isRunning = false;
                return DataUtil.IntToHex(StatusCode.COMMUNICATION_TIMEOUT);
            }
            // The worker finished, so response holds either the device reply or a status code as
            // bytes.
            isRunning = false;
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Same cleanup as the timeout case when an exception leaves the worker running.
            if (mThread != null && result == StatusCode.COMMUNICATION_TIMEOUT && mThread.isAlive()) { //判断线程是否执行完毕，若没有，则关闭串口，中断发送数据的线程
                Close();
                L.d("这里打断2！" + e.getMessage());
                mThread.interrupt();
            }

            Stop();
            isRunning = false;
            return DataUtil.IntToHex(StatusCode.STATE_UNKNOWN);
        }
    }

    /**
     * Builds a command with no data field, signed in MAC+CRC mode with the current DES_KEY. It
     * sends with an 8 second budget and isResponse false, so only the write status comes back. The
     * verify bytes equal the Flag and OCLA bytes that Packet.Command extracts.
     */
    public byte[] powerOff() {
        byte[] data = Packet.CompositionPacket(0x0a, 0x03, 0x0a, null, Packet.MAC_CRC_Verify);
        String className = DataUtil.byteArray2Hex(data);
        Lw.WriteLog(mContext, "写入的数据：" + className);
        L.e("写入的数据:" + className);
        return SendData(data, 8, new byte[]{0x0a, 0x03}, Packet.MAC_CRC_Verify, true, false);
    }

    /**
     * Configuration hooks with no effect unless overridden.
     */
    public void setCS(final int max) {
    }

    public void setCS(final String value) {
    }

    public void setULpara(byte max, byte minL, byte min2, byte max2, byte min1, byte t1) {
    }

    //获取蓝牙信息
    public boolean isBTEnabled() {
        // The Bluetooth queries below report disabled, empty or failed results until a subclass
        // overrides them.
        return false;
    }

    public DeviceBean getLocalBTDevice() {
        return new DeviceBean("", "", 0, 0);
    }

    public boolean SetBlueToothAddress(final String address) {
        return false;
    }

    public boolean isBTDiscovering() {
        return false;
    }

    public ArrayList<DeviceBean> getBTBondedDevices() {
        return new ArrayList<DeviceBean>();
    }

    public boolean startBTDiscovery() {
        return false;
    }

    public boolean cancelBTDiscovery() {
        return false;
    }

    public String getBTVersion() {
        return "no";
    }

    // 获取POS状态
    public int getState() {
        return StatusCode.STATE_NONE;
    }

    public boolean removeBonded(final String address) {
        return false;
    }

    public boolean removeAllBonded() {
        return false;
    }

    public boolean setConnectTimer(final int time) {
        return false;
    }

    public boolean OpenBT() {
        return false;
    }

    public boolean CloseBT() {
        return false;
    }

    public void setBTAccept(final boolean bt_accept) {
    }

    /**
     * Worker for one exchange. It writes, optionally polls for the reply, stores the result in
     * response and always wakes the waiting caller.
     */
    private final class CommunicationsThread extends Thread {
        public CommunicationsThread(Thread mThread, byte[] packets,
                                    int waitingTime, byte[] verify, int mode, boolean isStop, boolean isResponse) {
            // mThread is the caller's thread; it serves only as the monitor to notify.
            this.mThread = mThread;
            this.packets = packets;
            this.waitingTime = waitingTime;
            this.verify = verify;
            this.mode = mode;
            this.isStop = isStop;
            this.isResponse = isResponse;
        }

        private Thread mThread;
        private byte[] packets;
        private int waitingTime;
        private byte[] verify;
        private int mode;
        private boolean isStop;
        private boolean isResponse;//是否需要等待响应的数据

        @Override
        public void run() {
            String data;
            try {
                // With a non-empty packet the bytes are written. Otherwise the swipe module is
                // opened and the write counts as successful, so the receive loop polls for card
                // data.
                if (packets != null && packets.length > 0) {

                    data = DataUtil.byteArray2Hex(packets);
                    mEvent.setEvent(POSSendData, data); //发送的数据
                    Lw.WriteLog(mContext, "写入的数据：" + data);
                    L.e("Length:"+data.length()+"~写入的数据:" + data);
                    result = write(packets, mode, waitingTime, false);
                } else {
                    result = 0;
                    startSwipeCard();
                }
                // Success means a reply of at least 9 bytes whose status byte at index 6 is zero.
                // For example, a reply with status 0x01 leads to Stop even when isStop is false.
                if (result == 0 && isResponse) {
                    response = ReceiveData(waitingTime, verify, mode);
                    setStop((response != null
                            && response.length >= 9 && response[6] == 0), isStop);

                } else if (result == StatusCode.COMMUNICATION_TIMEOUT) {
                    // A write timeout calls neither Stop nor Reset; SendData's timeout path
                    // decides whether to Close.
                    response = DataUtil.IntToHex(result);//超时没有返回
                } else {
                    // Covers write failures and a successful write with isResponse false. The
                    // latter returns the bytes of 0 and applies Reset or Stop according to isStop.
                    response = DataUtil.IntToHex(result);//0写数据成功
                    setStop(result == 0, isStop);
                }
            } catch (Exception e) {
                L.e("这里打断3！" + e.getMessage());
                // Thread.interrupted both separates an interrupt from other failures and clears
                // the interrupt flag.
                if (Thread.interrupted()) {
                    result = StatusCode.RECEIVE_INTERRUPTED;
                    response = DataUtil.IntToHex(result);
                } else {
                    result = StatusCode.SEND_FAIL;
                    response = DataUtil.IntToHex(result);
                }
                L.e("发送数据唤醒App子线程异常！");

            } finally {
                // Notifying in finally wakes the caller on every outcome, including exceptions.
                synchronized (mThread) {
                    mThread.notifyAll();
                }
            }
        }

        /**
         * 循环等待接收数据，超时自动返回
         */
        private final byte[] ReceiveData(int waitingTime, byte[] verify, int mode) {
            // Seconds are turned into a poll count: 8 gives 80 polls of 100 ms.
            waitingTime = waitingTime * 10;
            int i = 0;
            byte[] rsp = null;
            while (rsp == null) {
                rsp = receiveCommand(verify, mode);
                if (rsp != null && rsp.length > 0) {
                    L.d("rsp null--->" + (rsp != null));
                    break;
                }

                if (++i > waitingTime) {
                    rsp = DataUtil.IntToHex(StatusCode.COMMUNICATION_TIMEOUT);
                    L.e("Receive time out");
                    break;
                }
                // 以休眠轮询代替阻塞读取，便于响应中断
                if (!sleep_ms(SleepTime)) {
                    // sleep_ms fails on an interrupt or when SendData has cleared isRunning.
                    rsp = DataUtil.IntToHex(StatusCode.RECEIVE_INTERRUPTED);
                    L.e("RECEIVE_INTERRUPTED");
                    break;
                }
            }
            L.d("while ends");
            // The swipe module is closed after every receive, whatever the outcome.
            cancelSwipeCard();

            String data = DataUtil.byteArray2Hex(rsp);
            mEvent.setEvent(POSReceiveData, data); //返回的数据
            Lw.WriteLog(mContext, "读取的数据：" + data);
            L.e("读取的数据:" + data);
            return rsp;
        }

        private final byte[] receiveCommand(byte[] verify, int mode) {
            // Returning null keeps ReceiveData polling. Only a non-null result ends the loop.
            byte[] packets = read();
            if (packets == null || packets.length == 0) {
                return null;
            }
            L.e("Verify:" + DataUtil.byteArray2Hex(packets));
            // In this mode raw bytes are accepted with no structure or checksum test.
            if (mode == Packet.NO_Verify_NO_LENGTH) {
                L.d("这里return1");
                return packets;
            }

            if (!Packet.ValidLength(packets)) { //验证包非法
                // A read that fails the length test but whose integer value equals
                // RECEIVE_DISCONNECT is passed through, so the caller sees the disconnect code.
                if (DataUtil.byteArrayToInt(packets) == StatusCode.RECEIVE_DISCONNECT) {
                    L.d("这里return2");
                    return packets;
                }

                L.d("这里return3");
                return DataUtil.IntToHex(StatusCode.RECEIVE_DATA_LENGTH_ERROR);
            }

            // 1. 判断 status
            if (packets[6] != 0x00) { //status不是00
                // A non-zero status is returned at once, with no command or checksum test.
                L.d("这里return4");
                return packets;
            }

            // 2. 判断指令是否一致
            if (!Arrays.equals(Packet.Command(packets), verify)) {
                // A reply to a different command is dropped and polling continues.
                L.d("这里return5");

                L.d("packets的指令是->" + DataUtil.byteArray2Hex(Packet.Command(packets)));
                L.d("verify的指令是->" + DataUtil.byteArray2Hex(verify));

                return null;
            }
            // 3. 校验包
            byte[] result = Packet.VerifyValid(packets, mode);
            // VerifyValid returns the bytes of 0 on a pass. Otherwise its error code becomes the
            // reply.
            if (Arrays.equals(result, DataUtil.IntToHex(0))) {
                L.d("这里return6");
                L.d("packets========" + DataUtil.byteArray2Hex(packets));
                return packets;
            }
            L.d("这里return7");
            return result;
        }
    }

}
