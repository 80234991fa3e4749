/*
 * Runs a two-way link to a device on the wired headset jack by playing and recording audio
 * signals. Outgoing frames are split into packets, played through a PlayThread and resent until
 * the peer answers, while incoming packets read from a DecodeThread are reassembled, acknowledged
 * and passed up. open() builds every thread in startThreads(), and each public send method goes
 * through sendFrame(), which first cancels pending sends and then posts the command to SendHandler
 * on its own HandlerThread. RecvThread puts each completed frame on the shared notifyQueue, which
 * SendHandler polls to match ACKs and replies against the packet it is waiting on. Results and
 * errors reach the Listener only through ListenHandler on a dedicated listen thread, and Close()
 * or a failed open() tears everything down through release(), which restores the saved
 * music-stream volume.
 */
package com.teltalor.het.control;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.setting.AudioParams;
import com.teltalor.het.setting.CommSession;
import com.teltalor.het.setting.SessionFactory;
import com.teltalor.het.stream.DecodeThread;
import com.teltalor.het.stream.MessageHandler;
import com.teltalor.het.stream.NotifyQueue;
import com.teltalor.het.stream.Packet2;
import com.teltalor.het.stream.PacketAssembler;
import com.teltalor.het.stream.PacketSequence;
import com.teltalor.het.stream.PacketSource;
import com.teltalor.het.stream.PacketTool;
import com.teltalor.het.stream.PlayThread;
import com.teltalor.het.util.ByteConverter;

/*
用于创建通信信道, 其中包含若干控制模块:
1.消息(数据)收发, 音频信号的编/译码; 2.错误处理
即 上层对打包后的消息的发送; 收(无用户)的数据进入解码后 通知给上层( 通过listen线程);
*/
public class CCommController {

    /** 监听控制回调 **/
    protected Listener listener = null;

    /** 上下文对象 **/
    protected Context mContext = null;

    /** 音频管理器 **/
    protected AudioManager mAudioManager = null;

    /** 监听线程 **/
    protected Handler listenHandler = null;

    /** 监听线程 **/
    protected HandlerThread listenThread = null;

    /** 音频播放 **/
    protected PlayThread playThread = null;

    /** 音频解码线程 **/
    protected DecodeThread decodeThread = null;

    /** 会话对象 **/
    protected AudioParams session = null;

    /** 主线程handler **/
    protected Handler mainHandler = null;

    /** 是否开启通信 **/
    protected boolean opened = false;

    /** 消息发送线程 **/
    protected HandlerThread sendThread = null;

    /** 发送handler **/
    protected SendHandler sendHandler= null;

    /** 消息接收线程 **/
    protected RecvThread recvThread = null;

    /** 消息通知队列 **/
    protected NotifyQueue<Notify> notifyQueue = new NotifyQueue<Notify>();

    /** 监听对象锁 **/
    protected Object listenerLock = new Object();

    /** 音量 **/
    protected int savedVolume = 0;

    /** 监听回调接口 **/
    public interface  Listener
    {
        /**
         * Each callback is run by ListenHandler on the listen HandlerThread, never on the thread
         * that called a send method; a null payload is replaced by an empty array before it
         * arrives here.
         */
        void onData(byte[] data);

        /**
         * Reported with the command byte once every packet of that outgoing frame has been
         * answered; for sendData this is the only completion signal.
         */
        void onSend(byte cmd);

        /**
         * Receives the payload of the peer's same-command reply to sendParameter; onCancel and
         * onShutDown get the replies to their own commands in the same way.
         */
        void onParameter(byte[] data);

        void onCancel(byte[] data);

        void onShutDown(byte[] data);

        /**
         * Receives each complete incoming frame with command 77; onData gets frames with command
         * 68, after their ACK has already been queued for playback.
         */
        void onMessage(byte[] data);

        /**
         * errCode is -1 or -2 when resends run out (wrong reply versus timeout), -3 on a playback
         * write failure, -5 or -6 when recording or playback fails to start, and -11 when an
         * incoming packet cannot be unpacked.
         */
        void onError(int errCode, String objDesc);

        void onDevicePlugged();

        void onDeviceUnplugged();
    }

    /** 设备是否open **/
    public synchronized boolean isOpened(){
        // Read under the controller's monitor, the same lock that open() and Close() hold while
        // changing it.
        return opened;
    }

    /** 开启设备,入参(通信信道参数, 上下文, 回调处理) **/
    public synchronized int open(CommSession aSession, Context cx, Listener aListener) {
        do {
            // A null listener or context is treated as a programming error and throws rather than
            // returning an error code.
            if (aListener == null || cx == null)
                throw new IllegalArgumentException(
                        "CCommController : Open arguments are invalid ; listener="
                        + aListener + " cx=" + cx);

            // Re-opening closes the running link first, so only one set of threads exists at a
            // time.
            if (opened) {
                Close();
            }

            int errRet = startThreads(aSession, cx, aListener); // 启动队列消息录音,播放等
            if (0 == errRet)
            {
                opened = true;
            }
            else
            {
                // startThreads may fail after some threads are already running, so release() stops
                // whatever was created and restores the volume saved at its start.
                release();
                opened = false;
            }

            return errRet;

        } while (false);
    }


    /** 设置系统音量 */
    private void setMediaVolume(int dstVolumn) {
        if (null == mAudioManager) {
            return;
        }

        int curVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (dstVolumn == curVolumn) {
            return;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, dstVolumn, 0);
        curVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // setStreamVolume may not land exactly on the target, so the value is read back and nudged
        // one step per adjust call; e.g. a target of 15 read back as 12 gives three ADJUST_RAISE
        // calls. A remaining mismatch is only logged.
        if (curVolumn != dstVolumn) {
            int absDiff = Math.abs(curVolumn - dstVolumn);
            int vol = curVolumn < dstVolumn ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER;
            for (int i = 0; i < absDiff; i++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            }
        }

        int dbgCurrentVolumn = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (dbgCurrentVolumn != dstVolumn) {
            DebugLogger.getInstance().log(
                    "I-CCommController.txt",
                    "setMediaStreamVolumn fail." + dstVolumn
            );
        }
    }

    /** 设置系统最大音量音量 **/
    protected void setMaxVolume() {
        if (null == mAudioManager)
            return;

        // SendHandler calls this before every packet attempt, so transmission uses the loudest
        // music-stream level; the user's level comes back through restoreVolume().
        setMediaVolume(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        DebugLogger.getInstance().log("I-CCommController.txt", "initSysMediaVolumn complete.");
    }

    /** 保存音量 **/
    protected void saveVolume() {
        if (null == mAudioManager) {
            return;
        }

        // Captured once in startThreads, before any packet raises the level; release() sets it
        // back.
        savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** 还原系统音量(释放通信设备后执行) **/
    protected  void restoreVolume() {
        if (null == mAudioManager) {
            return;
        }

        setMediaVolume(savedVolume);
    }

    /** 创建录音播放线程, 成功返回0. 行动:
     1.mPlayThread线程Reset Start! ; 2.发送线程启动 3.接受线程启动!! **/
    protected  int startThreads(CommSession aSession, Context cx, Listener aListener) {
        do {
            mContext = cx;
            mAudioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            saveVolume(); // NOTE : 先保存系统音量,最后还原.

            // Set under listenerLock because ListenHandler reads it from the listen thread.
            synchronized (listenerLock) {
                listener = aListener;
            }

            // The session built here supplies the play and decode threads as well as the frame
            // length and rates used by sendParameter and by packet splitting.
            session = SessionFactory.create(aSession);

            // RoutineHandler runs on the main looper; the session is handed it so that its events
            // are handled there and turned into listener errors.
            mainHandler = new RoutineHandler(Looper.getMainLooper());
            session.setHandler(mainHandler);

            playThread = session.createConnector();
            decodeThread = session.createTransport();
            // Daemon threads, so a link left open does not keep the process alive on its own.
            playThread.setDaemon(true);
            decodeThread.setDaemon(true);

            // 启动监听回调线程
            listenThread = new HandlerThread("Robert.CCommController.ListenThread");

            listenThread.setDaemon(true);
            listenThread.start();
            // The listen thread is started before the send and receive threads because both post
            // to listenHandler as soon as they run.
            listenHandler = new ListenHandler(listenThread.getLooper());

            // 启动发送线程
            sendThread = new HandlerThread("Robert.CCommController.SendThread");

            sendThread.setDaemon(true);
            sendThread.start();
            sendHandler = new SendHandler(sendThread.getLooper());
            // Raises the scheduling priority of the thread that plays packets and waits for
            // replies.
            android.os.Process.setThreadPriority(sendThread.getThreadId(),
                    android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // 启动接收线程
            recvThread = new RecvThread();
            recvThread.setDaemon(true);
            // RecvThread starts before decodeThread; its run() calls decodeThread.Reset() before
            // entering its read loop.
            recvThread.start();

            // 启动录音和播放线程
            playThread.Reset();
            playThread.start();
            decodeThread.start();
            // Checked right after start(): -6 means playback did not initialize and -5 that
            // recording is not running; RoutineHandler reports the same codes later through
            // onError.
            if (!playThread.isInitialized()) {
                return -6;
            }
            if (!decodeThread.isRecording()) {
                return -5;
            }

            return 0;
        } while(false);
    }

    /** 释放音频设备通道开启的线程对象（recv线程，播放线程，发送线程） **/
    protected  void release() {
        do {
            // Threads stop in a fixed order: decoding first so no new packets arrive, then the
            // sender, the receiver, playback and finally the listen looper. Each join is bounded
            // to 10 s, so a stuck thread delays Close() but does not block it forever.
            if (null != decodeThread) {
                DebugLogger.getInstance().log("I-CCommController.txt", "ready release decodeThread");
                decodeThread.Stop();
                try {
                    decodeThread.join(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (null != sendThread) {
                DebugLogger.getInstance().log("I-CCommController.txt", "ready release sendThread");
                // Quitting the looper drops queued send requests; stopHandler() then sets the exit
                // flag and posts REQ_EXIT so a handler blocked in pollWithTimeout returns.
                sendHandler.getLooper().quit();
                sendHandler.stopHandler();
                try {
                    sendThread.join(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (null != recvThread) {
                DebugLogger.getInstance().log("I-CCommController.txt", "ready release recvThread");
                // stopLoop sets the exit flag and interrupts; the loop re-tests the flag after
                // each readFrame.
                recvThread.stopLoop();
                try {
                    recvThread.join(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (null != playThread) {
                DebugLogger.getInstance().log("I-CCommController.txt", "ready release playThread");
                playThread.Reset();
                playThread.Stop();
                try {
                    playThread.join(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (null != listenThread) {
                DebugLogger.getInstance().log("I-CCommController.txt", "ready release listenThread");
                // Only asked to quit, not joined; a callback already running there may still
                // finish.
                listenThread.getLooper().quit();
            }

        } while (false);

        playThread = null;
        decodeThread = null;
        sendHandler = null;
        sendThread = null;
        recvThread = null;

        // Volume is restored only after the sender has stopped, since SendHandler raises it to
        // maximum before each packet and could otherwise undo the restore.
        restoreVolume();
        mContext = null;

        DebugLogger.getInstance().log("I-CCommController.txt", "ready wait listenThread quit");

        // Clearing the listener under the lock makes ListenHandler drop any message it handles
        // after this point.
        synchronized (listenerLock)
        {
            listener = null;
        }

        DebugLogger.getInstance().log("I-CCommController.txt", "release complete.");
    }

    /** 检查外接设备(耳机) **/
    protected boolean isDevicePresent() {
        DebugLogger.getInstance().log("I-CCommController.txt","checkDeviceExist");
        // Uses wired-headset state as the presence test; before the first open mAudioManager is
        // null, so this reports no device and queueFrame returns -10.
        if (null != mAudioManager) {

            return mAudioManager.isWiredHeadsetOn();
        } else {
            return false;
        }
    }


    protected void cancelPending() {

        // 去除所有未决的发送消息
        if (!opened) {
            return;
        }

        // Removes queued send requests for every command in Packet2.signature except ACK 65 and
        // NACK 78, so only the newest frame is sent.
        for (byte cmdCode : Packet2.signature) {

            // 除ACK\NACK之外，移除其它命令
            if (cmdCode != 65
                    && cmdCode != 78) {

                if (null != sendHandler) {
                    sendHandler.removeMessages(cmdCode);
                }

            }
        }

        if (null != notifyQueue) {
            // REQ_EXIT makes a SendHandler that is waiting for a reply to an older frame give up
            // and free its thread; if no wait is in progress, the clear() at the start of the next
            // frame discards it.
            notifyQueue.put(new Notify(Notify.REQ_EXIT, -1, -1, null));
        }
    }

    /** 关闭通信通道 **/
    public synchronized void Close() {
        if (!opened)
            return;

        // Closing twice is harmless; only an open link is released.
        release();

        opened = false;

    }

    /** 发送通信header信息 **/
    public synchronized int sendParameter() {
        // Payload layout: byte 0 is 0, then the send sample rate, receive baud rate and send baud
        // rate as 16-bit big-endian pairs, byte 7 is 1, bytes 8-9 hold the frame length, followed
        // by the device model name.
        byte[] deviceName = Build.MODEL.getBytes();

        int deviceNameLen = deviceName.length; // data part length
        int protoLen = 10;

        // The whole payload is capped at 64 bytes by trimming the model name; e.g. a 60-byte name
        // gives 70, so 6 bytes are cut and 54 are copied.
        if ((protoLen + deviceNameLen) > 64) {
            deviceNameLen -= (protoLen + deviceNameLen) - 64;
            if (deviceNameLen < 0) {
                DebugLogger.getInstance().log("I-CCommController.txt", "SendParameter model len is negative!");
                return -3000;
            }
        }

        int dataLen = protoLen + deviceNameLen;
        byte[] sendData = new byte[dataLen];

        int pos = 0;
        sendData[pos++] = 0;
        // Only the low 16 bits of each value are sent; e.g. 44100 (0xAC44) becomes 0xAC then 0x44.
        sendData[pos++] = (byte) ((session.getSendSampleRate() >> 8) & 0xFF);
        sendData[pos++] = (byte) ((session.getSendSampleRate() >> 0) & 0xFF);
        sendData[pos++] = (byte) ((session.getRecvBaudrate() >> 8) & 0xFF);
        sendData[pos++] = (byte) ((session.getRecvBaudrate() >> 0) & 0xFF);
        sendData[pos++] = (byte) ((session.getSendBaudrate() >> 8) & 0xFF);
        sendData[pos++] = (byte) ((session.getSendBaudrate() >> 0) & 0xFF);
        sendData[pos++] = 1;
        sendData[pos++] = (byte) ((session.getFrameLength() >> 8) & 0xFF);
        sendData[pos++] = (byte) ((session.getFrameLength() >> 0) & 0xFF);
        if (deviceNameLen > 0) {
            System.arraycopy(deviceName, 0, sendData, pos, deviceNameLen); // device

        }

        // The peer's reply to this command reaches the listener through onParameter, after onSend.
        return sendFrame((byte) 80, sendData);
    }


    /** 发送字节类型的数据 **/
    public synchronized int sendData(byte[] byteData) {
        // Returns once the frame is queued; delivery is reported later by onSend or onError.
        return sendFrame((byte) 68, byteData);
    }

    /** 发送取消信号 **/
    public synchronized int sendCancel()
    {
        return sendFrame((byte) 67, null);
    }

    /** 发送挂起请求 **/
    public synchronized int sendShutDown(){
        return sendFrame((byte) 83, null);
    }

    /** 发送前预处理操作（清空需要消息发送对立） **/
    public synchronized void prepareSend() {

        // Every send passes through here, so starting a new frame abandons any frame still queued
        // or waiting for its reply.
        cancelPending();
    }

    /** 消息加入队列 (命令, 数据)**/
    public synchronized int queueFrame(byte cmd, byte[] data) {

        int errRet;
        do {

            // Error codes: -7 when closed, -10 when no wired headset is reported, -8 when the
            // command is not in Packet2.signature or is ACK/NACK.
            if (!opened) {
                errRet = -7;
                break;
            }

            if (!isDevicePresent()) {
                errRet = -10;
                break;
            }

            boolean isValidCmdCode = false;
            for (byte cmdCode : Packet2.signature) {

                if (cmdCode != cmd) {
                    continue;
                }

                // ACK\NACK 不能手动发送
                if (cmdCode == 65
                        || cmdCode == 78) {
                    break;
                }

                // 合法cmd
                byte[] temp = null;
                // The payload is cloned because the send thread reads it later; the caller may
                // change its own array once this returns.
                if (data != null) {
                    temp = data.clone();
                }

                // The command byte becomes the message's what, which SendHandler reads as the
                // command and which removeMessages in cancelPending matches.
                sendHandler.obtainMessage(cmd, temp).sendToTarget();
                isValidCmdCode = true;
                break;
            }

            if (!isValidCmdCode) {

                errRet = -8;
                break;
            }

            return 0;

        } while (false);

        return errRet;
    }


    /** 发送数据到接收对方 **/
    public synchronized int sendFrame(byte cmd, byte[] data) {

        int errRet;
        do {
            // Runs inside the controller monitor, as do the prepareSend and queueFrame it calls
            // (the lock is reentrant), so cancelling and queueing cannot interleave with another
            // send or with Close().
            prepareSend();

            errRet = queueFrame(cmd, data);
            if (0 != errRet) {
                break;
            }

            return 0;

        } while (false);

        return errRet;
    }

    /**
     * Turns message codes posted by the other threads into Listener calls on the listen thread.
     */
    protected class ListenHandler extends Handler {
        public ListenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Listener cb = null;
            // The listener is copied under listenerLock and called outside it, so a slow callback
            // does not hold up release(), which takes the same lock to clear it. Messages arriving
            // after Close() are dropped.
            synchronized (listenerLock) {

                if (null == listener || !opened) {
                    return;
                }

                cb = listener;
            }

            if (null == cb) {
                return;
            }

            // Codes: 0 onSend with the command in arg1, 1 onParameter, 2 onData, 3 onCancel, 4
            // onShutDown, 5 onMessage, 6 onError with the code in arg1, 7 and 8 plug events;
            // unknown codes are ignored.
            switch (msg.what) {
                case 2: {

                    // A null payload is passed on as an empty array, so the byte-array callbacks
                    // never receive null.
                    byte[] data = (byte[]) (msg.obj == null ? new byte[0]
                            : msg.obj);

                    DebugLogger.getInstance().log(
                            "I-CCommController.txt",
                            "ListenCallback - onData - " + data.length + " "
                                    + data);

                    cb.onData(data);
                }
                break;

                case 7: {

                    DebugLogger.getInstance().log("I-CCommController.txt",
                            "ListenCallback - devicePlugged");

                    cb.onDevicePlugged();
                }
                break;
                case 8: {
                    DebugLogger.getInstance().log("I-CCommController.txt",
                            "ListenCallback - deviceUnplugged");
                    cb.onDeviceUnplugged();
                }
                break;
                case 6: {

                    String objDesc = (String) (msg.obj == null ? new String(
                            "Unknow error.") : msg.obj);

                    DebugLogger.getInstance().log("I-CCommController.txt",
                            "ListenCallback - onError - " + objDesc);

                    cb.onError(msg.arg1, objDesc);
                }
                break;

                case 0: {

                    DebugLogger.getInstance().log("I-CCommController.txt",
                            "ListenCallback - onSend - ");

                    cb.onSend((byte) msg.arg1);
                }
                break;


                case 4: {
                    byte[] data = (byte[]) (msg.obj == null ? new byte[0]
                            : msg.obj);

                    DebugLogger.getInstance().log(
                            "I-CCommController.txt",
                            "ListenCallback - onShutDown - " + data.length + " "
                                    + data);

                    cb.onShutDown(data);
                }
                break;

                case 1: {
                    byte[] data = (byte[]) (msg.obj == null ? new byte[0]
                            : msg.obj);

                    DebugLogger.getInstance().log(
                            "I-CCommController.txt",
                            "ListenCallback - onParameter - " + data.length + " "
                                    + data);

                    cb.onParameter(data);
                }
                break;

                case 3: {
                    byte[] data = (byte[]) (msg.obj == null ? new byte[0]
                            : msg.obj);

                    DebugLogger.getInstance().log(
                            "I-CCommController.txt",
                            "ListenCallback - onCancel - " + data.length + " "
                                    + data);

                    cb.onCancel(data);
                }
                break;

                case 5: {
                    byte[] data = (byte[]) (msg.obj == null ? new byte[0]
                            : msg.obj);

                    DebugLogger.getInstance().log(
                            "I-CCommController.txt",
                            "ListenCallback - onMessage - " + data.length + " "
                                    + data);

                    cb.onMessage(data);

                }
                break;
            }
        }
    }

    /**
     * Item carried on notifyQueue: RecvThread posts REQ_SUCC with the command, sequence and
     * payload of each completed incoming frame, and REQ_EXIT wakes the send thread's wait;
     * SendHandler reads the kind to decide whether its packet was answered.
     */
    protected class Notify {

        /** Exit request */
        public static final int REQ_EXIT = 3;
        /** A subpacket or ACK packet decoded success */
        public static final int REQ_SUCC = 0;
        /** AudioTrack.write() fail */
        public static final int REQ_WRITE_FAIL = 1;

        private int mSequence = 0;
        private int mCommand = 0;
        private int mType = REQ_EXIT;
        private byte[] mPayload = null;

        public Notify(int type, int command, int sequence, byte[] payload) {
            mType = type;
            mCommand = command;
            mSequence = sequence;
            mPayload = payload;
        }

        public int getSequence() {
            return mSequence;
        }

        public byte[] getPayload() {
            return mPayload;
        }

        public int getKind() {
            return mType;
        }

        public int getCommand() {
            return mCommand;
        }

    }

    /**
     * Handles events on the main looper; playback init failure (-4) and recording init failure
     * (-2) become onError with -6 and -5, while the write-complete and write-fail events are only
     * logged.
     */
    protected class RoutineHandler extends MessageHandler {

        public RoutineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch(msg.what) {

                case -1: {

                    DebugLogger.getInstance().log("I-CCommController.txt","CCtrlRoutineHandler - EVENT_PLAY_WRITE_FAIL");

                    if (msg.arg1 == -1)
                    {
                        break;
                    }

                    if (msg.arg1 == 65 || msg.arg1 == 78)
                    {
                        break;
                    }
                }
                break;

                case -4: {
                    DebugLogger.getInstance().log("I-CCommController.txt","CCtrlRoutineHandler - EVENT_PLAY_INIT_FAIL:Initial or start AudioTrack occur error.");

                    listenHandler.obtainMessage(6, -6,
                            0, "Initial or start AudioTrack occur error.").sendToTarget();
                }
                break;

                case -2: {

                    DebugLogger.getInstance().log("I-CCommController.txt","CCtrlRoutineHandler - EVENT_RECORD_INIT_FAIL:Initial or start AudioRecord occur error.");
                    listenHandler.obtainMessage(6, -5,
                            0, "Initial or start AudioRecord occur error.").sendToTarget();
                }
                break;

                case 0: {

                    DebugLogger.getInstance().log("I-CCommController.txt","CCtrlRoutineHandler - EVENT_PLAY_WRITE_COMPLETE");

                    if (-1 != msg.arg1  && msg.arg1 != 65
                            && msg.arg1 != 78) {

                        DebugLogger.getInstance().log("I-CCommController.txt","EVENT_PLAY_WRITE_COMPLETE - " +
                                "write ok but no send to listenHandler!");
                        break;
                    }

                }
                break;

                default:
                    break;
            }

        }
    }

    /**
     * Reads decoded packets, reassembles frames, answers data packets with ACK or NACK, and feeds
     * every completed frame to notifyQueue for SendHandler.
     */
    protected class RecvThread extends Thread {

        protected boolean exiting = false;

        /**
         * Two PacketTool instances: A reassembles incoming packets and B builds outgoing ACK/NACK
         * packets, so replying does not disturb a frame still being assembled.
         */
        protected PacketTool recvBufferA = new PacketTool();
        protected PacketTool recvBufferB = new PacketTool();
        protected PacketAssembler recvFrame = recvBufferA;
        protected PacketSequence recvWriter = recvBufferA;
        protected PacketSource sendSplitter = recvBufferB;
        protected PacketSequence sendWriter = recvBufferB;

        public void stopLoop() {
            // Interrupts the thread as well as setting the flag; the loop ends only when it next
            // tests exiting.
            exiting = true;
            interrupt();
        }

        private void sendWithoutAck(byte cmd, short seq, byte[] aBuffer) {

            DebugLogger.getInstance().log("I-CCommController.txt", "RecvThread SendDataWithoutACK [" + cmd + "][" + seq + "]");

            // Reply packets are split using the session frame length and the given sequence, then
            // handed straight to playThread without waiting for any answer.
            sendWriter.reset();
            sendWriter.setPacketSize(session.getFrameLength());
            sendWriter.setSequence(seq);

            int packetNum = sendSplitter.split(cmd, aBuffer);
            for (int i = 0; i < packetNum; i++) {
                playThread.enqueueEncoded(sendSplitter.getPacket(i).getFrame());
            }
        }

        @Override
        public void run() {
            super.run();
            // Resets the decoder before the first read; decodeThread itself is started after this
            // thread, in startThreads.
            decodeThread.Reset();
            do {
                byte[] subFrame = decodeThread.readFrame(0L);
                // A null read jumps to the loop condition, so exiting is re-tested before the next
                // read.
                if (subFrame == null) {
                    continue;
                }
                Packet2 curPacket = new Packet2(subFrame);
                int ret = recvFrame.addPacket(curPacket);
                byte cmd = curPacket.getCommand();
                int seq = curPacket.getSequence();

                curPacket.getData();
                curPacket.getDataLength();

                // addPacket returns 0 when the frame is complete, -10 or -11 for the cases the log
                // calls not over or repeat, and any other value for a failure.
                if (ret == 0) {

                    byte[] frame = recvFrame.getPayload();

                    DebugLogger.getInstance().log("I-CCommController.txt", "RecvThread - FRAME_SUCCESS - " + cmd);

                    // Every completed frame goes to notifyQueue whatever its command; this is how
                    // SendHandler sees the ACK or same-command reply it is waiting for.
                    notifyQueue.put(new Notify(Notify.REQ_SUCC, cmd, seq, frame));

                    if (cmd == 77) {
                        listenHandler.obtainMessage(5, frame).sendToTarget();
                    } else if (cmd == 68) {
                        // The ACK carries seq+1: e.g. an incoming data packet with sequence 7 is
                        // answered with sequence 8, the value a sender compares against its own
                        // packet's sequence plus one. The ACK is queued before onData is posted.
                        sendWithoutAck((byte) 65, (short)(seq+1), null);
                        listenHandler.obtainMessage(2, frame).sendToTarget();
                    } else {
                        // Other commands, such as ACKs and replies to this side's frames, are only
                        // logged here; SendHandler consumes them from notifyQueue.
                        DebugLogger.getInstance().log("I-CCommController.txt", "RecvThread - FRAME_SUCCESS - ??? " + cmd);
                    }
                } else if (-10 != ret && -11 != ret) {
                    DebugLogger.getInstance().log("I-CCommController.txt", "RecvThread - FRAME_FAIL " + ret + " and SEND NAK " + (seq+1));
                    if (curPacket.getCommand() == 68) {
                        // Only data packets get a NACK, but every failure, whatever the command,
                        // is reported as onError -11.
                        sendWithoutAck((byte) 78,(short)(seq+1), null);
                    }
                    listenHandler.obtainMessage(6,
                            -11, 0,
                            "Unpack data failure.").sendToTarget();
                } else {
                    DebugLogger.getInstance().log("I-CCommController.txt", "RecvThread - FRAME_NOT_OVER or REPEAT " + ret);
                    if (curPacket.getCommand() == 68) {
                        // Incomplete or repeated data packets are still acknowledged, so the peer
                        // moves on to its next packet or stops resending a repeat.
                        sendWithoutAck((byte) 65,(short)(seq+1), null);
                    }
                }
            }while (!exiting);
            // On exit REQ_EXIT is posted so a SendHandler still waiting for a reply returns.
            notifyQueue.put(new Notify(Notify.REQ_EXIT, -1, -1, null));
        }
    }

    /**
     * Runs on the send thread; for each queued frame it splits the payload into packets and plays
     * them one at a time, waiting on notifyQueue for an answer before moving to the next.
     */
    protected class SendHandler extends Handler {

        private boolean exiting = false;
        /**
         * Starting sequence for the next frame; after each split it becomes the writer's sequence
         * plus 8, wrapping as a short.
         */
        private short sendSeq = 0;
        /**
         * Resends allowed after the first attempt, so each packet is played at most four times.
         */
        private int maxResends = 3;
        private PacketTool sendBuffer = new PacketTool();
        private PacketSource sendSplitter = sendBuffer;
        private PacketSequence sendWriter = sendBuffer;

        public SendHandler(Looper looper) {
            super(looper);
        }

        //退出请求
        public void stopHandler() {
            // The flag is set first, so a wait woken by the interrupt or by REQ_EXIT sees it and
            // returns at once.
            exiting = true;
            getLooper().getThread().interrupt();

            // 如果线程阻塞在pollWithTimeout()调用上，则要把它唤醒、让其退出。
            notifyQueue.put(new Notify(Notify.REQ_EXIT, -1, -1,
                    null));

            DebugLogger.getInstance().log("I-CCommController.txt", "curThreadID = " + getLooper().getThread().getId()
                    + " name:"
                    + getLooper().getThread().getName());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // After stopHandler, any message still delivered is dropped.
            if (exiting) {
                DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - mExit is true,return and loss all msgs");
                return;
            }

            byte[] aBuffer = (byte[])msg.obj;

            byte cmd = 0;
            switch (msg.what) {
                // Only these four commands are sent; any other code, including ACK/NACK, is
                // ignored here.
                case 80:
                case 68:
                case 83:
                case 67: {
                    cmd = (byte)msg.what;
                    break;
                }
                default: return;
            }

            sendWriter.reset();
            sendWriter.setPacketSize(session.getFrameLength());
            sendWriter.setSequence(sendSeq);

            int packetNum = sendSplitter.split(cmd, aBuffer);
            // The sequence advances even when the frame is then dropped because no headset is
            // present.
            sendSeq = (short)(sendWriter.getSequence() + 8);

            if (!isDevicePresent()) {
                DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - Ready send but isDevicePresent = false,return");
                return;
            }
            DebugLogger.getInstance().log("I-CCommController.txt", "ready clear NotifyQueue.");
            // Notifications left from earlier frames, including a REQ_EXIT from cancelPending, are
            // discarded so that only replies arriving after this point count.
            notifyQueue.clear();
            DebugLogger.getInstance().log("I-CCommController.txt", "clear NotifyQueue complete.");
            Notify notification = null;
            byte[] data = null;
            for (int i = 0; i < packetNum; ) {
                // 不断重试
                int performFlag = -1, resendCnt = 0;

                byte[] subPacket = sendSplitter.getPacket(i).getFrame();
                short[] buffer = playThread.decodeToPcm(subPacket);
                // The reply wait is the packet's playback time plus 2000 ms; e.g. a packet lasting
                // 300 ms waits up to 2300 ms.
                int wait_ms = playThread.getDurationMs(buffer) + 2000;
                DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - sub frame data [" + i + "]:" + ByteConverter.toHexString(subPacket, true));
                do { // 不断重试策略

                    // Volume is set to maximum before every attempt, not once per frame.
                    setMaxVolume();
                    if (!isDevicePresent()) {
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - Sending but isDevicePresent = false,return");
                        // 无通知并未真正发出一个包
                        return;
                    }

                    DebugLogger.getInstance().log("I-CCommController.txt", "ready play [" + i + "]" + sendSplitter.getPacket(i));
                    playThread.enqueueSegment(buffer, cmd, sendSplitter.getPacket(i).getSequence());

                    DebugLogger.getInstance().log("I-CCommController.txt", "play ok to queue");

                    // ACK\NACK 不需要对方应答
                    if (cmd == 65 || cmd == 78) {
                        continue;
                    }

                    // Each wait is one attempt: a timeout, or a notification that matches none of
                    // the rules below, leads to a resend of the same packet.
                    notification = notifyQueue.pollWithTimeout(wait_ms); // 等待通知
                    if (exiting) { // 在等待期间没有其他线程通知该线程，马上检查状态标志位
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - mExit is true,return");
                        return;
                    }

                    // Accepted answers: for a data frame, an ACK whose sequence equals this
                    // packet's sequence plus one, or on the last packet an incoming data or
                    // message frame; for the other commands, an incoming frame with the same
                    // command, whose payload is kept for the listener. REQ_EXIT ends the frame
                    // silently and REQ_WRITE_FAIL ends it with onError -3.
                    if (null == notification) {
                        if (!exiting) {
                            DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - mHandoutNotifyQueue.decrease null but mExit = false");
                        } else {
                            DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - mHandoutNotifyQueue.decrease null but mExit = true");
                            // 无通知并未真正发出一个包
                            return;
                        }
                    } else if (notification.getKind() == Notify.REQ_EXIT) {
                        //线程退出
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.REQ_EXIT");
                        return;
                    } else if (notification.getKind() == Notify.REQ_SUCC
                            && cmd == 68
                            && notification.getCommand() == 65
                            && notification.getSequence() == (short) (sendSplitter.getPacket(i).getSequence() + 1)) {
                        //收ACK退出
                        performFlag = 0;
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.REQ_SUCC recv ACK");
                    } else if (notification.getKind() == Notify.REQ_SUCC
                            && cmd != 68
                            && cmd == notification.getCommand()) {
                        //收包请求与发出命令相同退出
                        performFlag = 0;
                        data = notification.getPayload();
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.REQ_SUCC recv " + cmd);
                    } else if (notification.getKind() == Notify.REQ_SUCC
                            && cmd == 68
                            && (notification.getCommand() == 68 || notification.getCommand() == 77)
                            && packetNum - i <= 1) {
                        //最后一个包收到DATA或MESSAGE退出
                        performFlag = 0;
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.REQ_SUCC recv D/M " + notification.getCommand());
                    } else if (notification.getKind() != Notify.REQ_SUCC
                            && notification.getKind() != Notify.REQ_WRITE_FAIL) {
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.FAIL");
                    } else if (notification.getKind() == Notify.REQ_WRITE_FAIL) {
                        listenHandler.obtainMessage(6, -3,
                                0, "AudioTrack write data fail.").sendToTarget();
                        DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - HanoutNotify.REQ_WRITE_FAIL");
                        return;
                    }

                    if (performFlag == 0) {
                        break;
                    }

                    // resendCnt counts failed waits: the fourth failure makes it 4 > 3, ending the
                    // frame with -2 if the last wait timed out and -1 otherwise.
                    if (++resendCnt > maxResends) {
                        if (null == notification) {
                            //等待响应超时
                            DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - resend max times - timeout");
                            listenHandler.obtainMessage(6, -2,
                                    0, "Wait ack of sended sub data timeout.").sendToTarget();
                        } else {
                            DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - resend max times - ACK ERROR");
                            listenHandler.obtainMessage(6, -1,
                                    0, "Deal with ACK of sended sub data wrong.").sendToTarget();
                        }
                        return;
                    }
                    DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - resend - " + resendCnt);
                } while (true);

                // i advances only after an accepted answer; every other way out of the retry loop
                // returns from handleMessage.
                i++;
            }

            // onSend is posted once, after the last packet is answered; a data frame ends here.
            listenHandler.obtainMessage(0, cmd, 0).sendToTarget();

            int event = 0;
            switch (cmd) {
                case 80:
                    event = 1;
                    // data holds the payload of the last same-command reply, delivered as
                    // onParameter, onCancel or onShutDown; a null becomes an empty array in
                    // ListenHandler.
                    aBuffer = data;
                    break;
                case 67:
                    event = 3;
                    aBuffer = data;
                    break;
                case 83:
                    event = 4;
                    aBuffer = data;
                    break;
                default: return;
            }

            listenHandler.obtainMessage(event, aBuffer).sendToTarget();
            DebugLogger.getInstance().log("I-CCommController.txt", "SendHandler - send to ListenHandler - " + event);
        }
    }
}
