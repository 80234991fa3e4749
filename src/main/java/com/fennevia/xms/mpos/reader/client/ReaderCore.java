/*
 * Runs card-reader commands one at a time over a CommunicationManager link. sendCommand appends a
 * command to a shared queue and schedules a task on a single-thread executor. Each task sends the
 * queue's head, then blocks on a latch until a link callback reports a response, timeout or error.
 * Each response is split into a payload and a two-byte status word: a 9000 status hands the
 * payload to the command, and any other status goes to its errorListener with a looked-up message.
 * connect must succeed before commands are sent; cancelExchange and disconnect interrupt the
 * running task by shutting the executor down, and the next sendCommand creates a fresh one.
 */
package com.fennevia.xms.mpos.reader.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltalor.het.ble.DebugLog;
import com.teltalor.het.comm.api.CommunicationManager;
import com.teltalor.het.comm.api.DeviceInfo2;
import com.teltalor.het.comm.api.ExchangeCallback;
import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderCore {

    private Context mContext;
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static ReaderCore instance;
    public List<BaseCommand> commandQueue = null;
    /**
     * Progress codes, as upper-case hex, mapped to prompt text that handleProgress passes to the
     * head command's setResult.
     */
    private Dictionary<String, String> statusMessages = null;
    /**
     * Status words, as four hex characters, mapped to the message text reported alongside an error
     * code.
     */
    private Dictionary<String, String> errorMessages = null;

    private CommunicationManager device = null;
    /**
     * Single worker thread, so exchanges run strictly in the order sendCommand scheduled them.
     */
    private ExecutorService executor;
    // The link holds an exchange's callback only weakly; this keeps it until the next exchange.
    private ExchangeCallback exchangeCallback;
    /**
     * Fixed at false here, so log writes nothing and the link's debug log is switched off in the
     * constructor.
     */
    private boolean debugEnabled = false;

    public ReaderCore(Context context) {
        mContext = context;
        CommunicationManager.getControlService().setLogLevel(0);
        DebugLog.setEnabled(debugEnabled);

        // Callers' threads add commands while the link's callback thread removes the finished one.
        commandQueue = Collections.synchronizedList(new ArrayList<BaseCommand>());
        statusMessages = new Hashtable<String, String>();
        statusMessages.put("FFFF", "终端应答数据过短");// 终端应答数据过短
        statusMessages.put("CE01", "请刷卡");
        statusMessages.put("CE02", "请确认卡号");
        statusMessages.put("CE03", "请输入密码");
        statusMessages.put("CE04", "不支持的指令");
        statusMessages.put("CE05", "非法参数");
        statusMessages.put("CE06", "Data域内容有误");
        statusMessages.put("CE07", "Le不为0");
        statusMessages.put("CE08", "用户操作超时");
        statusMessages.put("CE09", "用户取消操作");
        statusMessages.put("CE0A", "请重刷");

        statusMessages.put("CE10", "请插卡");
        statusMessages.put("CE11", "请刷卡或插入IC卡");
        statusMessages.put("CE12", "请插入IC卡");
        statusMessages.put("CE13", "请刷卡或插入IC卡,设备电量低,请及时充电!");

        errorMessages = new Hashtable<String, String>();
        errorMessages.put("8E00", "读卡器错误");// 读卡器错误
        errorMessages.put("8E01", "指令长度小于7");// 指令长度小于7
        errorMessages.put("8E02", "数据域和Lc不相符");// 数据域和Lc不相符
        errorMessages.put("8E03", "不支持的指令");// 不支持的指令
        errorMessages.put("8E04", "非法参数");// 非法参数
        errorMessages.put("8E05", "Data域内容有误");// Data域内容有误
        errorMessages.put("8E06", "Le不为0");// Le不为0

        errorMessages.put("8E10", "用户操作超时");// 用户操作超时
        errorMessages.put("8E11", "用户取消操作");// 用户取消操作
        errorMessages.put("8E12", "APP取消操作");// APP取消操作
        errorMessages.put("8E13", "不支持的功能");// 不支持的功能

        errorMessages.put("8E20", "文件系统出错");// 文件系统出错
        errorMessages.put("8E21", "存取记录超限");// 存取记录超限
        errorMessages.put("8E22", "不存在该文件(记录、流水)");// 不存在该文件(记录、流水)
        errorMessages.put("8E23", "存储满");// 存储满

        errorMessages.put("8E30", "打印机出错");// 打印机出错
        errorMessages.put("8E31", "打印机缺纸");// 打印机缺纸

        errorMessages.put("8E40", "磁条卡数据有误");// 磁条卡数据有误

        errorMessages.put("8E50", "卡片不在位");// 卡片不在位
        errorMessages.put("8E51", "卡片上电失败");// 卡片上电失败
        errorMessages.put("8E52", "卡片下电失败");// 卡片下电失败
        errorMessages.put("8E53", "卡片未上电");// 卡片未上电

        errorMessages.put("CA01", "密码键盘出错");// 密码键盘出错
        errorMessages.put("CA02", "密钥校验错");// 密钥校验错
        errorMessages.put("CA03", "下装密钥失败");// 下装密钥失败
        errorMessages.put("CA04", "密钥不存在");// 密钥不存在
        errorMessages.put("CA03", "下装密钥失败");// 下装密钥失败

        errorMessages.put("C100", "必须的EMV数据缺失");//必须的EMV数据缺失
        errorMessages.put("CA05", "DOL数据未配置");//DOL数据未配置
        errorMessages.put("CA20", "EMV数据元非法");//EMV数据元非法
        errorMessages.put("C101", "EMV存储满");//EMV存储满
        errorMessages.put("C102", "无AID参数");//无AID参数
        errorMessages.put("C103", "无匹配的卡片应用");//无匹配的卡片应用
        errorMessages.put("C105", "DOL未配置");//DOL未配置

        executor = Executors.newSingleThreadExecutor();
    }

    private void log(String strMsg) {
        if (true == debugEnabled) {
            Log.d(this.getClass().getSimpleName(), strMsg);
        }
    }

    /**
     * Returns the existing instance whatever context is passed, so only the first call's context
     * is kept. If construction throws, null is returned and the next call tries again.
     */
    public synchronized static ReaderCore getInstance(Context context) {
        if (instance != null)
            return instance;
        try {
            instance = new ReaderCore(context);
        } catch (Exception e) {
            instance = null;
        }
        return instance;
    }

    public boolean connect(DeviceInfo2 info) {
        // Builds a link of the device's type and opens it in duplex mode; the result is true only
        // when open returns 0.
        device = CommunicationManager.create(info.getType(), mContext);
        return device.open(info.getIdentifier(), null,
                CommunicationManager.WorkMode.MODE_DUPLEX) == 0;
    }

    /**
     * Does nothing unless connected. shutdownNow interrupts the task blocked in runExchange, which
     * then cancels the device and reports the 8E12 message. It also drops any tasks still waiting
     * to run.
     */
    public void cancelExchange() {
        if (device != null) {
            if (true == device.isConnected()) {
                executor.shutdownNow();
            }
        }
    }

    public boolean isConnected() {
        if (device == null) {
            return false;
        }
        return device.isConnected();
    }

    /**
     * Shutting the executor down also interrupts a running exchange; sendCommand recreates the
     * executor for later commands.
     */
    public void disconnect() {

        if (device != null) {
            device.close();
        }
        executor.shutdownNow();
    }

    /**
     * The command must be added before its task runs, because each task works on whatever is at
     * the queue's head, not on the command passed here.
     */
    public void sendCommand(BaseCommand commandPack) {
        if (commandQueue == null) {
            log("commandPack == null");
        }
        commandQueue.add(commandPack);
        log("ADD new Command to list= " + commandPack.getClass().getName());
        // A shut-down executor rejects new tasks, so one shut by cancelExchange or disconnect is
        // replaced here.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runExchange();
            }
        });
    }

    /**
     * Runs on the executor thread and blocks until one callback releases the latch. That callback
     * also removes the head or clears the queue, so the next task sees the next command.
     */
    private void runExchange() {

        BaseCommand command = commandQueue.get(0);
        log("Run Command = " + command.getClass().getName());
        byte[] snd = command.toBytes();
        int ms = command.timeout;

        log("Send data = " + ByteConverter.toHexString(snd));

        // The link's send takes a list of boxed bytes, so the frame is copied in one byte at a
        // time.
        List<Byte> data = new ArrayList<>();

        for (int i = 0; i < snd.length; ++i)
            data.add(snd[i]);

        // Counted down once by whichever callback ends the exchange; callback paths that return
        // without counting it down keep the worker waiting.
        final CountDownLatch latch = new CountDownLatch(1);
        int result = device.send(data, ms, exchangeCallback = new ExchangeCallback() {

            @Override
            public void onTimeout() {
                log("onTimeout");
                if (commandQueue.isEmpty()) {
                    log("commandPack is empty");
                    return;
                }

                notifyTimeout();

                // A timeout drops every queued command, not only the one that timed out.
                commandQueue.clear();
                latch.countDown();
            }

            @Override
            public void onSendSuccess() {
                log("onSendOK");
            }

            @Override
            public void onReceive(byte[] data) {
                String value = ByteConverter.toHexString(data);
                log("Rev data = " + value);
                // A reply whose last four hex characters are 8E12, the app-cancel status, leaves
                // the command queued and the latch held.
                if (value.length() >= 4 && value.substring(value.length() - 4)
                        .equalsIgnoreCase("8E12")) {
                    log("Rev 8E12 cancel return");
                    return;
                } else {

                    if (commandQueue.isEmpty()) {
                        log("commandPack is empty");
                        return;
                    }

                    // notify commandPack finish
                    handleResponse(data);
                    commandQueue.remove(0);
                    latch.countDown();

                }
            }

            @Override
            public void onData(byte[] data) {
                String value = ByteConverter.toHexString(data);
                log("on progress data = " + value);
                if (commandQueue.isEmpty()) {
                    log("commandPack is empty");
                    return;
                }
                // Progress data keeps the command pending; only its result text is updated.
                handleProgress(data);
            }

            @Override
            public void onError(int what, String msg) {
                log("onError" + what);
                // Codes 20 and 21 broadcast the device as closed and abandon every queued command,
                // even when the queue is already empty.
                if (what == 20 || what == 21) {
                    Intent intent = new Intent();
                    intent.setAction("com.xms.wellpay.bleBroadcast");
                    intent.putExtra("deviceState", "close");
                    mContext.sendBroadcast(intent);
                    latch.countDown();
                    commandQueue.clear();
                    return;
                }
                if (commandQueue.isEmpty()) {
                    log("commandPack is empty");
                    return;
                }

                // codes 12 and 13 leave the command pending
                if (what == 12 || what == 13) {
                    return;
                }
                notifyError(what, msg);
                commandQueue.remove(0);
                latch.countDown();
            }
        });
        // When send fails, no callback will fire, so the head is removed here and the task returns
        // without waiting on the latch.
        if (result != 0) {
            command.errorListener.onError(-2, "发送数据失败");
            commandQueue.remove(0);
            return;
        }
        try {

            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (device != null) {
                device.cancel();
                command.errorListener.onError(36370,
                        errorMessages.get("8E12"));
                commandQueue.clear();
            }
        }

        log("Out Exchange Data with POS");

        return;
    }

    /**
     * The last two bytes are the status word. For a reply 6F 01 90 00 the status is 9000, so the
     * command receives 6F 01 and parses it in finish. For 6F 01 8E 04 the code is (0x8E << 8) +
     * 0x04 = 36356, sent with the message for 8E04. A status missing from errorMessages gives a
     * null message.
     */
    private void handleResponse(byte[] data) {
        String value = ByteConverter.toHexString(data);
        BaseCommand commandPack = commandQueue.get(0);

        // Fewer than two bytes carry no status word; the reported code 65535 is 0xFFFF.
        if (data.length < 2) {
            commandPack.errorListener.onError(65535, errorMessages.get("FFFF"));
        }

        else if (!value.substring(value.length() - 4, value.length()).equalsIgnoreCase("9000")) {

            int code = ((data[data.length - 2] & 0xff) << 8) + (data[data.length - 1] & 0xff);
            String key = value.substring(value.length() - 4, value.length());
            commandPack.errorListener.onError(code, errorMessages.get(key));
        } else {

            byte[] result = new byte[data.length - 2];
            System.arraycopy(data, 0, result, 0, data.length - 2);

            commandPack.setResponseData(result);

            commandPack.finish();
        }
    }

    /**
     * The code -1 marks a timeout; a command without a listener is skipped.
     */
    private void notifyTimeout() {
        BaseCommand commandPack = commandQueue.get(0);

        if (commandPack.errorListener != null) {
            commandPack.errorListener.onError(-1, "终端应答数据超时");
        }
    }

    private void notifyError(int what, String msg) {
        BaseCommand commandPack = commandQueue.get(0);

        if (commandPack.errorListener != null) {
            commandPack.errorListener.onError(what, msg);
        }
    }

    /**
     * Progress codes not in statusMessages look up null, and null is passed to setResult
     * unchanged.
     */
    public void handleProgress(byte[] data) {
        BaseCommand commandPack = commandQueue.get(0);
        String hex = ByteConverter.toHexString(data);
        String msg = statusMessages.get(hex.toUpperCase());
        commandPack.setResult(msg);

    }
}
