/*
 * Calibrates an audio-jack link by searching combinations of send volume, audio source, receive
 * baud and voltage. For each combination it opens the controller at a workable sample rate, asks
 * the device for a parameter reply, then runs repeated data exchanges with three probe buffers
 * until one passes a 90% success rule. runOverallTest drives the search on a TestThread, which
 * holds runLock, reports the result code and the best recorded configuration, then posts a message
 * whose handling calls release. Controller callbacks set result flags under waitLock and wake the
 * worker blocked in waitForSignal, turning each asynchronous send into a blocking call. Events
 * reach the listener as ListenHandler messages, so listenHandler and each owner field must be set
 * before a run starts.
 */
package com.teltalor.het.audio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.teltalor.het.control.CCommController;
import com.teltalor.het.control.CCommControllerEx;
import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.setting.CommSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * 音频口控制器适配器 处理并调度业务逻辑及状态
 *
 * 一、同步原则 1.runLock与waitLock若同时获得 waitLock一定在runLock之内
 *
 * 二、接口
 *
 * 1、CommAdapterBase
 * 音频口适配接口，测试音频口工作状态，及找到最佳的参数配置
 *
 */
public class ControllerBridge
    extends CommAdapterBase<CommSession>
    implements CCommController.Listener
{

    /**
     * 测试是否成功所需要的成功率阈值
     *
     */
    private final float REQUIRED_SUCCESS_RATE = 0.9f;
    
    /**
     * 测试时连续第几次接收失败，测试失败
     *
     */
    private final int SEND_CONTINUE_FAIL_TIMES = 3;
    
    /**
     * 测试时最小发送测试次数
     *
     */
    private final int TEST_SEND_MIN_TIMES = 10;
    
    /**
     * 测试时最大发送测试次数
     *
     */
    private final int TEST_SEND_MAX_TIMES = 20;
    
    /**
     * 控制器
     *
     */
    protected CCommController controller = null;

    /**
     * 音频测试线程
     *
     */
    protected TestThread workThread = null;
    
    /**
     * 应用环境
     *
     */
    protected Context mContext = null;
    
    /**
     * 事件监听器
     *
     */
    protected AudioJackEventListener<CommSession> listener = null;
    
    /**
     * 事件分发器
     *
     */
    protected ListenHandler listenHandler = null;

    /**
     * 独立线程队列
     *
     */
    protected HandlerThread handlerThread = null;

    /**
     * 运行锁，若与waitLock同时获得，需在其之内获得waitLock
     *
     */
    protected Object runLock = new Object();

    /**
     * 错误代码，0表示没有错误
     *
     */
    protected int errorCode = 0;

    /**
     * 当前使用的参数配置
     *
     */
    protected CommSession param = new CommSession();

    /**
     * 最佳参数表<成功率，参数配置>
     *
     */
    protected TreeMap<Double, TestParam> bestParams = new TreeMap<Double, TestParam>();

    /**
     * 用于测试的码组
     *
     */
    protected List<byte[]> testBuffers = new ArrayList<byte[]>();

    /**
     * 用于测试的码组缓冲
     *
     */
    protected byte[] largeBuffer = new byte[512];
    /**
     * Probe buffers of 512, 256 and 128 bytes are filled by fillProbeBuffer and registered in that
     * order in testBuffers. Each carries a 6-byte header, so the declared payload lengths are 506,
     * 250 and 122. tryExchangeData sends the whole array, header included.
     */
    protected byte[] mediumBuffer = new byte[256];
    protected byte[] smallBuffer = new byte[128];

    /**
     * 采样率选择范围
     *
     */
    protected List<Integer> sampleRates = new ArrayList<Integer>();
    
    /**
     * 数据传输波特率
     *
     */
    protected List<Integer> blockSizes = new ArrayList<Integer>();

    /**
     * 测试激励电压配置表
     *
     */
    protected List<Integer> delays = new ArrayList<Integer>();

    /**
     * 保留参数表，未使用
     *
     */
    protected List<Integer> reservedValues = new ArrayList<Integer>();

    /**
     * 音源配置范围
     *
     */
    protected List<Integer> channelCounts = new ArrayList<Integer>();

    /**
     * 测试激励音量配置表
     *
     */
    protected List<Float> gains = new ArrayList<Float>();

    /**
     * 进度基数
     *
     */
    protected int progressBase = 0;

    /**
     * 进度顶数
     *
     */
    protected int progressTotal = 0;

    /**
     * 单组参数测试次数
     *
     */
    protected int stepsPerCombination = 0;

    /**
     * 终止标志
     * 在release时需要设置为true
     *
     */
    protected boolean aborted = false;
    
    /**
     * 数据超时等待所需要的标志
     * 等待中为true，释放等待时为false
     */
    private boolean waiting = false;

    /**
     * 等待锁
     *
     */
    private Object waitLock = new Object();

    /**
     * 参数返回标识
     *
     */
    private boolean parameterReceived = false;

    /**
     * 数据返回标识
     *
     */
    private boolean dataReceived = false;

    /**
     * 需要额外多等待时间
     *
     */
    private boolean needsExtraWait = true;

    /**
     * <p>构造函数</p>
     *
     * @param controller 控制器
     * @param context 应用环境
     */
    public ControllerBridge(CCommController controller, Context context) {
        this.controller = controller;
        this.mContext = context;

        // A null context is rejected here because controller.open later receives mContext; a null
        // controller, by contrast, is replaced with a CCommControllerEx below.
        if (null == mContext) {

            throw new IllegalArgumentException("AudioCommAdapter : constructor arguments are invalid ; context = " + context);
        }

        if (null == this.controller) {

            this.controller = new CCommControllerEx();
        }

        // Must run before any test: runOverallTest iterates the lists filled here and reports
        // progress against progressTotal, which would otherwise be 0.
        initTestParams();
    }

    /**
     * <p>阻塞当前线程并等待事件</p>
     * <p>内部实现</p>
     * @param timeout 超时时间
     * @return boolean <ul><il>true 收到信号</il><il>false 超时退出</il></ul>
     */
    protected boolean waitForSignal(long timeout) {
        // Blocks until wakeWaiter clears waiting or the timeout passes. Callers already hold
        // waitLock while they send, and wait() releases it. A callback arriving on another thread
        // therefore blocks on waitLock until this thread is waiting, and cannot set its flag and
        // notify before waiting is true.
        synchronized (waitLock) {
            //
            // 设置为等待状态
            //

            waiting = true;
            //
            // 使用明确的超时判断返回
            //

            long startWait = System.currentTimeMillis();

            // Each pass waits the full timeout again. False is returned only when a wait ends with
            // at least timeout milliseconds elapsed since startWait, so with 3000 ms a spurious
            // wake at 1000 ms leads to another wait of up to 3000 ms.
            do {
                try {
                    //
                    // 等待超时
                    //

                    waitLock.wait(timeout);
                    //
                    // 并非是真正的超时
                    //

                    if (System.currentTimeMillis() - startWait < timeout) {

                        // continue in a do-while jumps to the while (waiting) test: after
                        // wakeWaiter that test fails and the method returns true, otherwise the
                        // thread waits again.
                        continue;
                    }
                    else
                    {
                        // A signal landing just as the deadline passes still takes this path and
                        // reports false. tryOpenDevice tolerates that by checking
                        // parameterReceived anyway, while tryExchangeData returns -3000.
                        waiting = false;

                        return false;
                    }

                }
                catch (InterruptedException e) {
                    // Interruption is only printed; the loop re-tests waiting, so an interrupted
                    // thread keeps waiting unless it was signalled.
                    e.printStackTrace();
                }

                //
                // 是否是收到正常信号事件等待结束
                //
            } while (waiting);

            return true;
        }
    }

    /**
     * <p>
     * 发送事件通知并修改waiting状态
     * </p>
     *
     */
    protected void wakeWaiter() {
        // Clearing waiting before notify lets the waiter's loop tell a real signal from a spurious
        // wake-up. onParameter and onData call this only while a waiter exists, whereas onError
        // and release call it unconditionally.
        synchronized (waitLock) {
            waiting = false;

            waitLock.notify();
        }
    }

    /**
     * <p>
     * 初始化随机数组 并将前四位设置为0xff
     * </p>
     *
     * @param bytes 待填充的数组
     */
    protected void fillProbeBuffer(byte[] bytes) {
        // Null is ignored; arrays of 1 to 5 bytes get random content but no header.
        if (null == bytes) {

            return;
        }

        // Seeded from the current time in milliseconds; every byte is filled before the header
        // overwrites the first six.
        Random random = new Random(System.currentTimeMillis());

        random.nextBytes(bytes);

        if (bytes.length < 6) {

            return;
        }

        bytes[3] = (byte) 0xff;
        bytes[2] = (byte) 0xff;
        bytes[1] = (byte) 0xff;
        bytes[0] = (byte) 0xff;

        //
        // 第4位和第5位为数据长度信息
        //

        short length = (short) (bytes.length - 6);

        // Bytes 4 and 5 hold the length minus the 6 header bytes, high byte first: a 512-byte
        // buffer stores 506 = 0x01FA as 0x01, 0xFA, and a 6-byte buffer stores 0.
        bytes[4] = (byte) (length >> 8 & 0xff);
        bytes[5] = (byte) (length & 0xff);
    }

    /**
     * <p>初始化用于测试的码组缓冲</p>
     * <p>初始化测试参数范围</p>
     */
    protected void initTestParams() {
        //
        // 用于测试的码组缓冲
        //

        fillProbeBuffer(largeBuffer);
        fillProbeBuffer(mediumBuffer);
        fillProbeBuffer(smallBuffer);

        // testBuffers is cleared so a repeated call does not list the buffers twice; the value
        // lists below are not cleared, so a second call would append every value again.
        testBuffers.clear();

        // Insertion order is test order: tryExchangeOverallTest tries 512 bytes first and falls
        // back to smaller buffers only after a -1.
        testBuffers.add(largeBuffer);
        testBuffers.add(mediumBuffer);
        testBuffers.add(smallBuffer);

        //
        // 采样率选择范围
        //

        sampleRates.add(44100);
        // List order is trial order in tryOpenController, which skips rates below four times the
        // send baud and, after the first rate that opens, shrinks this list to that single rate.
        sampleRates.add(48000);
        sampleRates.add(22050);
        sampleRates.add(96000);
        sampleRates.add(50000);
        sampleRates.add(32000);
        sampleRates.add(47250);
        sampleRates.add(50400);

        //
        // 数据传输波特率
        //

        blockSizes.add(3675);
        // runOverallTest applies these values as the receive baud through setRecvBaud, so they are
        // also the receive-side bps inputs to calcSampleTime.
        blockSizes.add(1837);
        blockSizes.add(918);

        //----------------
        // 激励电压配置
        //---------------

        delays.add(1000);
        // Each value, narrowed to short, goes to setVoltage in the innermost loop of
        // runOverallTest.
        delays.add(3300);
        delays.add(250);
        delays.add(60);
        delays.add(15);

        //----------------
        // 音源配置
        //---------------

        channelCounts.add(1);
        // Each value is applied with setAudioSource in the second loop level.
        channelCounts.add(6);

        //----------------
        // 激励音量配置
        //---------------

        gains.add(1.0f);
        // Each value is applied with setSendVolume in the outermost loop, so all 30 source, baud
        // and voltage combinations run at 1.0 before any at 0.20.
        gains.add(0.20f);
        //----------------
        // 初始化进度相关
        //---------------

        progressBase = 0;

        // 3 buffers times 22 gives 66 progress units; runOverallTest advances progressBase by this
        // amount after each combination that does not pass.
        stepsPerCombination = testBuffers.size() * 22;

        // 3 × 5 × 2 × 2 = 60 combinations, 60 × 66 = 3960, and the +1, applied after the
        // multiplication, gives 3961.
        progressTotal = blockSizes.size() * delays.size() * channelCounts.size() * gains.size() * stepsPerCombination+1;
    }

    /**
     * Shares this instance's monitor with release and handleMessage; returns false while
     * workThread is alive so the listener stays fixed for a whole run.
     */
    public synchronized boolean setListener(AudioJackEventListener<CommSession> listener) {
        //
        // 并不允许在线程运行的时候修改事件监听器
        //

        if (workThread != null && workThread.isAlive()) {

            return false;
        }
        else
        {

            this.listener = listener;

            return true;
        }
    }

    /**
     * <p>关闭并释放工作线程</p>
     * <ul>
     * <li>标记操作终止</li>
     * <li>释放等待线程</li>
     * <li>释放Handler线程</li>
     * <li>等待工作线程结束</li>
     * <li>清理最佳参数表</li>
     * </ul>
     */
    protected synchronized void release() {

        //
        // 设置终止标志
        //

        aborted = true;

        // Wakes a worker blocked in waitForSignal so it need not run out its timeout; the pending
        // step returns -3000 or -1, and the next aborted check turns that into -2.
        wakeWaiter();

        //
        // 释放Handler线程
        //

        if (null != handlerThread) {

            // Quitting the looper ends its dispatch loop; messages still queued are not delivered.
            handlerThread.getLooper().quit();

            handlerThread = null;
        }

        //
        // 等待工作线程结束
        //

        if (null != workThread) {
            //
            // 此处使用join来等待目标线程释放所有资源
            // 但是工作线程可能会调用本方法
            //

            if (Thread.currentThread().getId() != workThread.getId() && workThread.isAlive()) {
                // Joining is skipped on the worker itself, since a thread waiting for its own end
                // would block for the whole limit; any other caller waits at most 20 000 ms.
                try {
                    //
                    // 带超时等待
                    //

                    workThread.join(20 * 1000);
                }
                catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

            // Dropped even if the join timed out, which also lets setListener succeed again.
            workThread = null;
        }
        //
        // 清理最佳参数表
        //

        if (null != bestParams) {

            // TestThread reads bestParams before posting the message that leads here, so clearing
            // now leaves the reported result intact and the table empty for the next search.
            bestParams.clear();
        }
    }

    /**
     * <p>
     * 将列表中存在的采样频率都进行一遍尝试，打开成功后只保留该采样频率
     * </p>
     *
     * <ul>
     * <li>
     * 0=初始化成功</li>
     * <li>
     * -2=操作中断</li>
     * <li>
     * -3=初始化所有采样率都失败</li>
     * </ul>
     * @param arg 尝试初始化采样频率的参数配置
     * @return int 结果代码
     */
    protected int tryOpenController(CommSession arg) {
        //
        // 尝试所有可用的采样率
        //

        for (Integer sampleRate : sampleRates) {

            // Checked before each rate so release stops the scan between open attempts.
            if (aborted) {

                return -2;
            }

            // Integer division: with a send baud of 3675, 44100 gives 12 and 22050 gives 6, so
            // both are tried; a quotient below 4 skips the rate. A send baud of 0 throws
            // ArithmeticException here.
            if ((sampleRate / arg.getSendBaud()) < 4) {

                continue;
            }

            arg.setPlaySampleFrequency(sampleRate);

            arg.setRecordSampleFrequency(sampleRate);
            //
            // 提示正在进行测试
            //

            listenHandler.postInfo("Try open controller.", arg.copy());

            // This adapter is passed as the listener, so onParameter, onData and onError for the
            // later stages arrive here.
            int ret = controller.open(arg, mContext, this);
            //
            // 测试是否初始化成功
            //

            if (ret == 0) {
                //
                // 提示测试成功
                //

                listenHandler.postInfo("Open controller success.", arg.copy());

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "try open success." + sampleRate);
                //
                // 剔除多余的采样频率
                //

                sampleRates.clear();

                // Later combinations try only this rate; if it fails to open for them, the method
                // returns -3 and runOverallTest ends the whole search.
                sampleRates.add(sampleRate);

                return 0;
            }
        }
        //
        // 提示测试全部失败
        //

        listenHandler.postInfo("Open controller failure.", arg.copy());

        return -3;
    }

    /**
     * <p>重置接收标识</p>
     *
     */
    private void resetResults() {
        //
        // 重置结果标识
        //

        parameterReceived = false;

        // Called under waitLock before every send so flags, or an error code left by a callback
        // that arrived with no waiter, cannot decide the next result.
        dataReceived = false;

        errorCode = 0;
    }

    /**
     * <p>计算码组传输时间</p>
     * @param bps 波特率
     * @param length 数据长度
     * @return int 采样时间Ms
     */
    protected int calcSampleTime(int bps, int length) {
        // Truncating integer arithmetic: 512 bytes at 3675 bps is (522 × 11 + 46) × 1000 / 3675 =
        // 5788000 / 3675 = 1574 ms; 8 bytes is 244000 / 3675 = 66 ms. A bps of 0 throws
        // ArithmeticException.
        return (((length+10)*11+46)*1000)/bps ;
    }

    /**
     * <p>计算等待超时时间</p>
     * @param param 参数配置
     * @param bytesLength 数据长度
     * @return int 等待超时毫秒数
     */
    protected int calcWaitTime(CommSession param,int bytesLength){
        // A fixed 3000 ms plus the transfer times of the data and of an 8-byte block, each at both
        // the send and the receive baud.
        short recvBaud = (param.getRecvBaud());
        
        short sendBaud = param.getSendBaud();


        // With both bauds at 3675 and 512 bytes: 3000 + 1574 + 66 + 1574 + 66 = 6280 ms.
        return 3000
            + calcSampleTime(sendBaud, bytesLength)
            + calcSampleTime(sendBaud, 8)
            + calcSampleTime(recvBaud, bytesLength)
            + calcSampleTime(recvBaud, 8);
    }
    
    /**
     * <p>
     * 将异步的发送参数接口转为同步等待结果。
     * </p>
     *
     * @param arg 尝试打开设备的参数配置通信参数
     * @return int <ul>
     * <li>
     * 0=设备开通成功</li>
     * <li>
     * -1=设备开通失败或超时</li>
     * <li>
     * -2 测试失败操作中断</li>
     * </ul>
     */
    protected int tryOpenDevice(CommSession arg) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice");

        // The parameter exchange is timed as a 64-byte transfer: at 3675 baud both ways that is
        // 3000 + 234 + 66 + 234 + 66 = 3600 ms.
        int timeout = calcWaitTime(arg,64);

        // needsExtraWait is true from the start of runOverallTest until the first device reply, so
        // only attempts before that get 6000 ms more, 9600 ms in the example above.
        if (needsExtraWait == true) {

            timeout += 6 * 1000;
        }

        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "Calc OpenDevice Wait Timeout = " + timeout);

        // waitLock is held from resetResults through sendParameter until wait() releases it, so
        // onParameter cannot slip in between and miss the waiter.
        synchronized (waitLock) {
            //
            // 提示正在进行测试
            //

            listenHandler.postInfo("Try open device.", arg);
            //
            // 是否已经打开了controller
            //

            if (controller.isOpened()) {
                //
                // 如果已经取消测试了，不再进行下面操作
                //

                if (aborted) {
                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice but Interrupted.");
                    // -2 makes runOverallTest stop the whole search.
                    return -2;
                }

                resetResults();

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter.");

                int ret = controller.sendParameter();
                //
                // 如果发送失败，返回错误
                //

                if (ret != 0) {

                    // -10 maps to the stop code -2, ending the search; any other send failure is
                    // -1 and the next combination is tried.
                    if (ret == -10) { // 找不到Device

                        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter fail, because of NODEVICEDETECTED.");

                        return -2;
                    }

                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter fail...");

                    return -1;
                }
                //
                // 等待返回数据到来或超时
                //

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice wait result.");
                //
                // 超时仅记录日志
                //

                if (waitForSignal(timeout) == false) {

                    // A timeout alone is not a failure: the reply flag is checked next, so a reply
                    // that arrived at the deadline still counts.
                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice waitfor timeout...");
                }
                //
                // 如果正确返回发送成功状态
                //

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice wait result = " + parameterReceived);

                // Only onParameter sets this; a wake from onError leaves it false and yields -1.
                if (parameterReceived) {
                    //
                    // 提示测试成功
                    //

                    listenHandler.postInfo("Open device success.", arg.copy());

                    return 0;
                }

                //
                // 提示测试完全接受不到
                //

                listenHandler.postInfo("Open device failure.", arg.copy());

                return -1;
            }
            else
            {

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice is not opened...");

                // -1 lets the search move on to the next combination.
                return -1;
            }
        }
    }

    /**
     * <p>此方法会等待并阻塞当前线程不适合调用在UI线程</p>
     * @param data 待发送数据
     * @param timeout 指定等待超时时间
     * @return int <ul>
     * <li>0=传输完成</li>
     * <li>-7=controller没有开启</li>
     * <li>-3000=超时失败</li>
     * <li>其他=发送失败或错误事件返回的错误代码</li>
     * </ul>
     */
    protected int tryExchangeData(byte[] data, int timeout) {

        // Same locking as tryOpenDevice: the lock spans resetResults, sendData and the wait, so
        // onData or onError from another thread blocks until this thread is waiting.
        synchronized (waitLock) {
            //
            // 是否已经打开了controller
            //

            if (controller.isOpened()) {
                //
                // 如果已经取消测试了，不再进行下面操作
                //

                if (aborted) {

                    // tryExchangeTest counts -3000 as a failure, then its own aborted check turns
                    // the run into -2.
                    return -3000;
                }

                resetResults();

                int ret = controller.sendData(data);
                //
                // 如果发送失败，返回出错值
                //

                if (ret != 0) {

                    // The controller's code passes through; tryExchangeTest treats -9 and -10 as
                    // stop codes and anything else as a failed exchange.
                    return ret;
                }
                //
                // 等待返回数据到来或超时
                //

                if (waitForSignal(timeout) == false) {
                    //
                    // 超时
                    //

                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeData waitfor timeout..." + timeout);

                    // The timeout result wins even if dataReceived was set at the deadline.
                    return -3000;
                }
                //
                // 如果正确返回发送成功状态
                //

                if (true == dataReceived) {

                    return 0;
                }
                else
                {
                    //
                    // 可能通过其他事件对错误代码进行了处理
                    //

                    if (errorCode != 0) {

                        // Reached when onError woke the waiter, whose code becomes the result; an
                        // onError with code 0 falls through to -3000.
                        return errorCode;
                    }

                    return -3000;
                }
            }
            else
            {

                return -7;
            }
        }
    }

    /**
     * <p>
     * 使用统一的超时进行多次数据交换测试<br>
     * 一次未成功且已发送SEND_CONTINUE_FAIL_TIMES次则失败
     * 发送TEST_SEND_MIN_TIMES次后按成功率提前判定
     * 最多发送TEST_SEND_MAX_TIMES次，成功率达到REQUIRED_SUCCESS_RATE则通过
     * </p>
     *
     * <ul>
     * <li>
     * 0=测试成功</li>
     * <li>
     * -1=测试内部可以被忽略的错误</li>
     * <li>
     * -2=测试停止错误</li>
     * </ul>
     *
     * @param data 测试数据
     * @param param 测试参数及结果
     * @return int 结果代码
     */
    protected int tryExchangeTest(byte[] data, TestParam param) {
        //
        // 初始化测试参数
        //

        param.reset();

        // reset clears only the counters; param.param keeps the session copy set by
        // tryExchangeOverallTest. The timeout uses the full buffer length, e.g. 6280 ms for 512
        // bytes at 3675 baud both ways.
        int timeout = calcWaitTime(param.param,data.length);

        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "Calc ExchangeData Wait Timeout = " + timeout);

        // retry counts sends and drives progress; totalCount, raised only for non-stop results,
        // drives the decisions.
        int retry = 0;
        //
        // 测试20次
        //

        int result = 0;

        do {
            //
            // 一次测试
            //

            result = tryExchangeData(data, timeout);

            // Progress is progressBase plus the sends for this buffer, so each buffer's reports
            // restart at progressBase + 1.
            retry++;
            //
            // 提示测试进度
            //

            listenHandler.setProgress(progressBase + retry, progressTotal);

            //
            // 判断是否可以终止测试
            //

            if (aborted) {

                // Checked after every send, so release ends the test with -2 at the next exchange
                // result.
                return -2;
            }
            //
            // 判断返回错误代码
            //

            switch (result) {
                //
                // 接口错误，停止一切操作
                //
            case -10:
            // -9 and -10, from sendData or onError, return -2 without counting the attempt, which
            // stops the whole search.
            case -9:
                return -2;
            case 0:
                //
                // 测试成功
                //

                param.successCount++;

                break;
            default:
                break;
            }

            // Every other result, including -7 and -3000, counts as a completed attempt.
            param.totalCount++;
            //
            // 计算成功率
            //

            param.successRate = param.successCount / (double) param.totalCount;
            //
            // 剩余测试全部成功时可达到的成功率
            //

            double remainingSuccessRate = (TEST_SEND_MAX_TIMES - param.totalCount + param.successCount) / (double) TEST_SEND_MAX_TIMES;

            // nowRate divides by the maximum of 20, not by the sends so far, so early success
            // needs at least 18 successes: 18 / 20 = 0.9 passes the 0.9f threshold, 17 / 20 = 0.85
            // does not. remainingSuccessRate is the best rate still reachable; after 10 sends with
            // 7 successes it is (20 − 10 + 7) / 20 = 0.85.
            double nowRate = param.successCount / ((double) TEST_SEND_MAX_TIMES);
            //
            // 连续失败的逻辑
            // 至少连续发送3次失败，提前结束
            //

            if (param.successCount == 0 && param.totalCount >= SEND_CONTINUE_FAIL_TIMES) {

                // Fires only while successCount is 0: three failures from the start end the test
                // with -1, but once one success is counted this rule cannot apply.
                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test continue failure");

                return -1;
            }
            //
            // 成功率判断
            // 如果已经运行最低次数，达到早期停止测试规则终止测试
            //

            if (param.totalCount >= TEST_SEND_MIN_TIMES) {
                //
                // 已经达标
                //

                if (nowRate >= REQUIRED_SUCCESS_RATE) {

                    // Stored under successCount / totalCount, e.g. 18 of 18 sends is key 1.0 and
                    // 18 of 19 about 0.947, so a passing entry's key is always at least 0.9.
                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test success early and new param = " + param.toString());
                    //
                    // 提前成功
                    //

                    bestParams.put(param.successRate, param.copy());

                    return 0;
                }
                //
                // 达不到最高成功率
                //

                else if (remainingSuccessRate < REQUIRED_SUCCESS_RATE) {
                    //
                    // 成功率相同的情况下，保留发送次数多的参数
                    //

                    TestParam bestParam = bestParams.get(param.successRate);

                    // Reached once at least 10 sends are counted and three have failed, so a
                    // failing entry's key is at most 17 / 20 = 0.85. On an equal key the entry
                    // with more sends is kept; otherwise the earlier one stays.
                    if (null != bestParam) {
                        //
                        // 如果发送次数多的话，替换最佳
                        //

                        if (bestParam.totalCount < param.totalCount) {

                            bestParams.put(param.successRate, param.copy());

                            DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : fail but higher rate param = " + param.toString());
                        }
                    }
                    else
                    {

                        bestParams.put(param.successRate, param.copy());

                        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : fail but first rate param  = " + param.toString());
                    }

                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test fail and new param = " + param.toString());

                    return -1;
                }
            }
        } while (param.totalCount < TEST_SEND_MAX_TIMES);
        //
        // 跑完全部次数后 判断成功率
        //

        bestParams.put(param.successRate, param.copy());

        // Final check on the measured rate; the entry stored just above replaced any entry with
        // the same key.
        if (param.successRate >= REQUIRED_SUCCESS_RATE) {
            DebugLogger.getInstance().log("W-AudioCommAdapter.txt","tryExchangeDataTest : test max count for success and new param = " + param.toString());
            
            return 0;
        }
        else
        {
            DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test mac count for failure and new param = " + param.toString());
            return -1;
        }
    }

    /**
     * <ul>
     * <li>
     * 0=测试成功</li>
     * <li>
     * -1=测试内部可以被忽略的错误</li>
     * <li>
     * -2=测试停止错误</li>
     * </ul>
     * @param param 测试使用的参数配置
     * @return int 结果代码
     */
    protected int tryExchangeOverallTest(CommSession param) {
        int rightnow = 0;
        // temp is reused for every buffer; tryExchangeTest resets its counters and stores
        // TestParam.copy() results, so later buffers do not change the counters of stored entries.
        TestParam temp = new TestParam();
        //
        // 使用大中小尺寸数组测试
        //

        for (byte[] buffer : testBuffers) {
            //
            // 重置 测试数据长度
            //

            param.setFrameLength((short) buffer.length);
            // setFrameLength changes the session passed in, which runOverallTest gives as its
            // shared param field and resets to 512 for each combination.
            temp.param=param.copy();

            listenHandler.postInfo("Try test exchange data.", param.copy());
            //
            // 尝试交换数据
            //

            rightnow = tryExchangeTest(buffer, temp);
            // After each buffer progress is set to progressBase + 20, whether the test used 3
            // sends or 20.
            listenHandler.setProgress(progressBase + TEST_SEND_MAX_TIMES, progressTotal);

            // 0 returns at once, so smaller buffers are tried only after a -1; -2 ends the loop
            // after its info message.
            switch (rightnow) {
            //
            // 成功通过
            //

                case 0:

                    listenHandler.postInfo("Test exchange data success," + temp.toString(), temp.param.copy());

                    return rightnow;
                case -1:

                    listenHandler.postInfo("Test exchange data fail," + temp.toString(), temp.param.copy());

                    break;
                case -2:

                    listenHandler.postInfo("Test exchange data interrupted," + temp.toString(), temp.param.copy());

                    break;
                default:
                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataOverallTest : tryExchangeDataTest return value error : " + rightnow);
                    break;
            }

            if (rightnow == -2) { // 中断了后面的操作
                break;
            }

        }

        // Code of the last buffer tried: -1 when all three failed, -2 when interrupted.
        return rightnow;
    }

    /**
     * <ul>
     * <li>
     * 0=测试成功</li>
     * <li>
     * -1=测试内部可以被忽略的错误</li>
     * <li>
     * -2=测试停止错误</li>
     * <li>
     * -3=配置失败，错误停止</li>
     * </ul>
     *
     * @return int 结果代码
     */
    protected int runOverallTest() {

        // Marks that the device has not answered yet, giving tryOpenDevice its extra 6000 ms until
        // the first reply.
        needsExtraWait = true;

        // Also the result if gains is empty, since the loops then never run.
        int ret = -1;



        // Nesting from outer to inner: volume, source, receive baud, voltage, so the first
        // combination is 1.0, 1, 3675, 1000. Each stage runs only if the previous one returned 0.
        for (float gain : gains) {
            //
            // 播放音量
            //

            for (int audioSource : channelCounts) {
                //
                // 音源
                //

                for (int bps : blockSizes) {
                    //
                    // 波特率
                    //

                    for (int voltage : delays) {

                        param.setSendVolume(gain);
                        //
                        // 音源
                        //

                        param.setAudioSource(audioSource);
                        //
                        // 波特率
                        //

                        param.setRecvBaud((short) bps);
                        //
                        // 设备调试激励声音电平
                        //

                        param.setVoltage((short) voltage);
                        //
                        // 传输包长
                        //

                        param.setFrameLength((short) 512);

                        //--------------------------------------------阶段1
                        ret = tryOpenController(param);

                        // Stage steps are reported as progressBase + 1 and + 2 within the
                        // combination's 66 units.
                        listenHandler.setProgress(progressBase + 1, progressTotal);

                        if (ret == 0) {
                            //--------------------------------------------阶段2
                            ret = tryOpenDevice(param);

                            listenHandler.setProgress(progressBase + 2, progressTotal);

                            if (ret == 0) {

                                needsExtraWait = false;
                                //--------------------------------------------阶段3
                                ret = tryExchangeOverallTest(param);
                                if (ret == 0) { // 成功

                                    // The first passing combination ends the search; its entry
                                    // holds the highest key in bestParams.
                                    return 0;
                                }
                            }
                        }

                        // Any combination that did not pass advances the base by 66, e.g. to 132
                        // after the second.
                        progressBase += stepsPerCombination;

                        listenHandler.setProgress(progressBase, progressTotal);
                        //
                        // 收到操作停止指令退出循环
                        //

                        if (-2 == ret || -3 == ret) {

                            // -2 (abort, no device, interface error) and -3 (no sample rate opens)
                            // break out here and at each enclosing level, while -1 only moves on
                            // to the next combination.
                            break;
                        }
                    }
                    //
                    // 收到操作停止指令退出循环
                    //

                    if (-2 == ret || -3 == ret) {

                        break;
                    }
                }
                //
                // 收到操作停止指令退出循环
                //

                if (-2 == ret || -3 == ret) {

                    break;
                }
            }
            //
            // 收到操作停止指令退出循环
            //

            if (-2 == ret || -3 == ret) {

                break;
            }
        }
        // 0, -1, -2 or -3: the code of the last combination tried.
        return ret;
    }
    @Override
    public void onParameter(byte[] bytes) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onParameter");

        // A sender releases waitLock only inside wait(), so the flag is set only while a worker is
        // waiting; a reply with no waiter is logged and dropped.
        synchronized (waitLock) {

            if (true == waiting) {

                parameterReceived = true;

                wakeWaiter();

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onParameter len = " + bytes.length);
            }
        }
    }

    @Override
    public void onData(byte[] bytes) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onData");

        // Same pattern as onParameter; dataReceived makes tryExchangeData return 0.
        synchronized (waitLock) {

            if (true == waiting) {

                dataReceived = true;

                wakeWaiter();

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onData len = " + bytes.length);
            }
        }
    }

    @Override
    public void onCancel(byte[] bytes) {
        // Cancel, shutdown and message events are only logged and never wake a waiting worker, so
        // one arriving mid-exchange leaves it to time out.
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onCancel");
    }

    @Override
    public void onShutDown(byte[] bytes) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onShutdown");
    }

    @Override
    public void onMessage(byte[] bytes) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onMessage");
    }

    @Override
    public void onError(int code, String message) {

        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onError");

        // Runs even with no waiter: errorCode stays set until the next resetResults, and a waiting
        // exchange returns the code, so -9 or -10 here stops the search.
        synchronized (waitLock) {
            //
            // 设置错误状态
            //

            errorCode = code;

            wakeWaiter();

            DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onError - code = " + code + " " + message);
        }
    }

    @Override
    public void onDevicePlugged() {
        // Plug and unplug events are only logged and do not affect a running test.
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged() {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onDeviceUnplugged");
    }

    @Override
    public void onSend(byte type) {
        DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "onSend type = " + type);
    }

    /**
     * <p>
     * test使用的参数和测试结果
     * </p>
     *
     *
     */
    private class TestParam implements Cloneable
    {
        /**
         * 测试成功次数
         */
        public int successCount = 0;

        /**
         * 测试次数
         */
        public int totalCount = 0;

        /**
         * 成功率
         */
        public double successRate = 0.0f;

        /**
         * 测试参数表
         */
        public CommSession param = new CommSession();
        
        /**
         * <p>
         * 复制对象
         * </p>
         *
         * @return TestParam 复制过的对象
         */
        @Override
        public Object clone() {

            // Delegates to copy, so it returns null if cloning fails.
            return copy();
        }

        @Override
        public String toString() {
            // Starts with Object's default class-and-hash text, then the counters and the
            // session's own string.
            String s = super.toString();

            s += " { ";
            s += "successCount = " + successCount;
            s += " ";
            s += "totalCount = " + totalCount;
            s += " ";
            s += "successRate = " + successRate;

            if (null != param) {

                s += param.toString();
            }

            s += " } ";

            return s;
        }

        /**
         * <p>
         * 复制对象
         * </p>
         *
         * @return TestParam 复制过的对象
         */
        public TestParam copy() {
            try {
                // Object.clone copies the counters and the param reference; param is then replaced
                // with the result of param.copy().
                TestParam r = (TestParam) super.clone();

                if (null != this.param) {

                    r.param = this.param.copy();
                }
                else
                {

                    r.param = null;
                }

                return r;
            }
            catch (CloneNotSupportedException e) {

                e.printStackTrace();

                DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "TestParam clone throw CloneNotSupportedException : " + e.getMessage());
            }

            // Reached only after CloneNotSupportedException, which Object.clone does not throw
            // here because TestParam implements Cloneable.
            return null;
        }

        /**
         * <p>
         * 重置测试结果对象
         * </p>
         *
         */
        public void reset() {
            // param is left as is; only the counters are cleared before a new buffer is tested.
            successCount = 0;
            
            totalCount = 0;
            
            successRate = 0.0f;
        }
    }

    /**
     * <p>
     * 声音测试线程<br>
     * 执行耗时任务，并汇报结果<br>
     * </p>
     *
     *
     */
    protected class TestThread
        extends Thread
    {
        /**
         * 所属的适配器
         */
        ControllerBridge owner = null;

        @Override
        public void run() {
            // Holding owner.runLock makes a second TestThread wait until the current search
            // finishes. Whatever the result, the final postFinished message leads the handler to
            // call release, which ends the handler thread.
            super.run();
            //
            // 同步运行
            // 只能有一个工作线程在运行
            //

            synchronized (owner.runLock) {
                //
                // 获取开始时间
                //

                Date startTime = new Date();

                // Blocks until a combination passes, all fail, or release sets aborted.
                int result = owner.runOverallTest();

                Date endTime = new Date();
                //
                // 计算耗时
                //

                long elapsed = (endTime.getTime() - startTime.getTime());

                // Example: 3723456 ms gives 1:2:3.456; fields are not zero-padded, so 65000 ms
                // reads 0:1:5.0.
                long elapsedHours = (elapsed / 1000 / 60 / 60) % 60;

                long elapsedMinutes = (elapsed / 1000 / 60) % 60;

                long elapsedSeconds = (elapsed / 1000) % 60;

                long elapsedMilliSeconds = elapsed % 1000;

                StringBuilder time = new StringBuilder();

                time.append("Elapse time : ");

                time.append(elapsedHours);
                time.append(":");
                time.append(elapsedMinutes);
                time.append(":");
                time.append(elapsedSeconds);
                time.append(".");
                time.append(elapsedMilliSeconds);

                switch (result) {
                //
                // 0:成功
                //

                case 0: {
                    //
                    // 获取成功率最高的参数
                    //

                    CommSession bestParam = owner.bestParams.get(owner.bestParams.lastKey()).param;

                    // lastKey is the highest success rate; passing entries are keyed at 0.9 or
                    // more and failing ones at 0.85 or less, so this is a passing entry. A 0
                    // result always stored one, so the table is not empty.
                    owner.listenHandler.postInfo(time.toString(), bestParam);
                    //
                    // 提示进度
                    //

                    owner.listenHandler.setProgress(owner.progressTotal, owner.progressTotal);
                    //
                    // 最佳参数
                    //

                    owner.listenHandler.postComplete(0, bestParam);

                    break;
                }
                //
                // -1:测试失败
                //

                case -1: {

                    // Failure results report an empty CommSession rather than a tested
                    // configuration.
                    owner.listenHandler.postInfo(time.toString(), new CommSession());
                    //
                    // 提示进度
                    //

                    owner.listenHandler.setProgress(owner.progressTotal, owner.progressTotal);


                    owner.listenHandler.postComplete(-1, new CommSession());

                    break;
                }
                //
                // -2:操作异常中断
                //

                case -2: {

                    // An interrupted run gets no final progress update, so the last value reported
                    // before the abort stands.
                    owner.listenHandler.postInfo(time.toString(), new CommSession());

                    owner.listenHandler.postComplete(-2, new CommSession());
                    //
                    // 不再提示进度
                    //

                    break;
                }
                //
                // -3:所有采样率都测试失败
                //

                case -3: {

                    owner.listenHandler.postInfo(time.toString(), new CommSession());
                    //
                    // 提示进度
                    //

                    owner.listenHandler.setProgress(owner.progressTotal, owner.progressTotal);


                    owner.listenHandler.postComplete(-3, new CommSession());

                    break;
                }
                //
                // 未知的返回值
                //

                default: {
                    // Any other code gets no completion event, only the closing postFinished.
                    DebugLogger.getInstance().log("W-AudioCommAdapter.txt", "CommAdaptThread : overallTestTask return unknow code : " + result);
                    break;
                }
                }

                //
                // 汇报测试完成
                //
                owner.listenHandler.postFinished();
            }
        }
    }

    /**
     * 分线程消息句柄
     *
     *
     */
    protected class ListenHandler
        extends Handler
    {
        /**
         * 所属的适配器
         */
        ControllerBridge owner = null;
        /**
         * <p>
         * 设置进度值<br>
         * 通过消息句柄将进度发送到监听器
         * </p>
         *
         * @param current 当前进度
         * @param total 最大进度
         */
        public void setProgress(int current, int total) {
            // what 0 carries current in arg1 and total in arg2; handleMessage divides them.
            obtainMessage(0, current, total).sendToTarget();
        }

        /**
         * <p>
         * 提示消息<br>
         * 消息key：0=进度参数，1=消息参数，2=完成参数
         * </p>
         *
         * @param message 提示信息文本内容
         * @param param 配置参数
         */
        public void postInfo(String message, CommSession param) {
            // what 1 carries a two-item list, text then session, which handleMessage unpacks by
            // position.
            List<Object> tmp = new ArrayList<Object>(2);

            tmp.add(message);

            tmp.add(param);

            obtainMessage(1, tmp).sendToTarget();
        }

        /**
         * <p>
         * 通知完成<br>
         * 消息key：0=进度参数，1=消息参数，2=完成参数
         * </p>
         *
         * @param result @see AudioJackEventListener.onComplete#action
         * @param param 配置参数
         */
        public void postComplete(int result, CommSession param) {
            // what 2 carries the result code in arg1 and the session in obj.
            Message msg = obtainMessage(2, result, 0, param);

            msg.sendToTarget();
        }

        /**
         * <p>
         * 终止线程<br>
         * 消息key：0=进度参数，1=消息参数，2=完成参数，3=终止
         * </p>
         *
         */
        public void postFinished() {
            // what 3 has no payload; handling it calls release, which quits the looper, so it must
            // be the last message posted for a run.
            obtainMessage(3).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Dispatch holds the owner's monitor, the same one setListener and release lock, so
            // the listener cannot change mid-event. With no listener set every message is dropped,
            // including what 3, so release is then not triggered.
            synchronized (owner) {
                if (null != owner.listener) {
                    switch (msg.what) {
                    //
                    // 控制事件播放进度
                    // 消息key：0=进度参数
                    //

                    case 0: {

                        // Example: setProgress(66, 3961) gives about 0.0167; an arg2 of 0 with a
                        // positive arg1 gives infinity, which the clamp below turns into 1.
                        double rate = (double) msg.arg1 / msg.arg2;

                        //
                        // 进度溢出 通常是因为进度总数计算错误但不会影响测试，只会导致提前100%
                        //

                        if (rate > 1) {

                            DebugLogger.getInstance().log("W-AudioCommAdapter.txt","CommAdaptListenHandler : HANDLER_WHAT_PROGRESS rate error = " + rate);

                            rate = 1.0f;
                        }

                        // Unlike the other cases, an exception thrown by onProgress is not caught
                        // here.
                        owner.listener.onProgress(rate);

                        break;
                    }
                    //
                    // 消息事件
                    // 消息key：1=消息参数
                    //

                    case 1: {
                        // Casts are unchecked; a wrong payload or an exception from onInfo is
                        // logged and swallowed so the handler thread keeps running.
                        try {

                            Object obj = msg.obj;
                            //
                            // 获取参数表
                            //

                            if (null != obj) {
                                //
                                // 获取文本
                                //

                                String message = (String) ((List<Object>) obj).get(0);
                                //
                                // 获取参数配置表
                                //

                                CommSession param = (CommSession) ((List<Object>) obj).get(1);

                                owner.listener.onInfo(message, param);
                            }
                        }
                        catch (Exception e) {

                            DebugLogger.getInstance().log("W-AudioCommAdapter.txt","CommAdaptListenHandler : HANDLER_WHAT_INFO Exception = " + e.getMessage());
                        }

                        break;
                    }
                    //
                    // 测试完成
                    // 消息key：2=完成参数
                    //

                    case 2: {
                        try {
                            //
                            // 获取参数配置
                            //

                            CommSession param = ((CommSession) (msg.obj));
                            
                            // The same catch also swallows exceptions thrown inside onComplete.
                            owner.listener.onComplete(msg.arg1, param);
                        }
                        catch (Exception e) {
                            DebugLogger.getInstance().log("W-AudioCommAdapter.txt","CommAdaptListenHandler : HANDLER_WHAT_COMPLETE Exception = " + e.getMessage());
                        }

                        break;
                    }
                    //
                    // 终止线程
                    // 消息key：3=终止
                    //

                    case 3: {
                        //
                        // 终止工作线程
                        //
                        owner.release();
                        
                        // release runs on this handler thread: it quits this looper and joins the
                        // work thread, which posted this message as its last step.
                        break;
                    }
                    default: {

                        break;
                    }
                    }
                }
            }
        }
    }
}
