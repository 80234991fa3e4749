/*
 * Configures and queries the terminal over a Channel: syncDateTime sets the clock, onResult asks
 * for the version, and onDeviceResponse handles every reply. A 0x9012 capability reply starts a
 * chain: it sends 0x9010, whose reply sends 0x9011, whose reply sends 0x9014, whose reply finally
 * hands the assembled TerminalInfo to configCallback. readVersionChoose separates a standalone
 * version query from the last step of that chain, since both use 0x9014.
 */
package com.c.a.device;

import com.c.a.b.protocol.CommandFrame;
import com.c.a.b.transport.Channel;
import com.zalratec.core.callback.InitCallback;
import com.zalratec.core.callback.ResultCallback;
import com.mpos.sdk.callback.ActionCallback;
import com.mpos.sdk.callback.ConfigCallback;
import com.mpos.sdk.callback.DateCallback;
import com.zalratec.core.utils.hex.ByteUtils2;
import com.pos.model.TerminalInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 终端设置接口实现
 * 
 */
public class TerminalSetupImpl implements ResultCallback {

    private Channel channel;

    DateCallback dateCallback;

    ConfigCallback configCallback;

    TerminalInfo terminalConfig;

    InitCallback versionCallback;

    ConfigCallback serialCallback;

    ActionCallback statusCallback;

    /**
     * 构造方法
     * 
     * @param c 通讯通道
     */
    public TerminalSetupImpl(Channel c) {
        // The channel is used without a null check in syncDateTime, onResult and the chained
        // sends, so it must be non-null.
        channel = c;
    }

    /**
     * 同步设备时间 <br>
     * 时间格式：yyyy-MM-dd HH:mm:ss <br>
     * 例如：2017-01-01 12:00:00
     * 
     * @param time 标准时间字符串
     * @throws ParseException 时间参数为空或时间解析错误异常
     */
    public void syncDateTime(String time) throws ParseException {
        // A null time is reported as a ParseException at offset 0.
        if (time == null) {
            throw new ParseException("空指针", 0);
        }
        Date date;

        // Uppercase HH is the 24-hour field, so an input hour of 0 to 23 is read as given.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat is lenient by default, so an out-of-range field rolls over. For
        // example, month 13 of 2017 becomes January 2018.
        date = f.parse(time);

        // Each field is written as fixed-width hex, with the year as two big-endian bytes. For
        // example, 2017-01-01 12:00:00 becomes 07 E1 01 01 0C 00 00.
        StringBuffer tmp = new StringBuffer();
        tmp.append(String.format("%04x", date.getYear() + 1900));
        tmp.append(String.format("%02x", date.getMonth() + 1));
        tmp.append(String.format("%02x", date.getDate()));
        tmp.append(String.format("%02x", date.getHours()));
        tmp.append(String.format("%02x", date.getMinutes()));
        tmp.append(String.format("%02x", date.getSeconds()));

        byte[] timeArray = ByteUtils2.hexToBytes(tmp.toString());

        channel.send(CommandFrame.build(0x9016, timeArray));
    }

    /**
     * 查询终端版本号
     * 
     * @param callback 版本号结果回调函数
     */
    @Override
    public void onResult(InitCallback callback) {
        versionCallback = callback;
        // The flag makes the 0x9014 reply go to versionCallback and end there, instead of
        // finishing the capability chain.
        readVersionChoose = true;
        channel.send(CommandFrame.build(0x9014, new byte[0]));
    }

    boolean readVersionChoose = false;

    /**
     * 设备回传数据解析，底层通信回传数据与各功能模块逻辑切入口
     * 
     * @param cmd 指令
     * @param status 状态
     * @param rspData 返回数据
     */
    public void onDeviceResponse(int cmd, int status, byte[] rspData) {
        switch (cmd) {
            case 0x9012: {// 终端能力信息
                // A fresh record with empty and false defaults is built every time, so a failed
                // query leaves every capability false while the chain still continues.
                terminalConfig = new TerminalInfo("", "", false, false, false, false, false, false, false, false, "");
                if (status == 0) {
                    // Byte 1 is a bit mask covering audio, Bluetooth, USB, magnetic card, IC card,
                    // RF card, printer and keypad, from bit 0 to bit 7. For example, 0x3A sets
                    // Bluetooth, magnetic, IC and RF.
                    if ((rspData[1] & 1) == 1) {
                        terminalConfig.setAudioSupported(true);
                    }
                    if ((rspData[1] & 2) != 0) {
                        terminalConfig.setBluetoothSupported(true);
                    }
                    if ((rspData[1] & 4) != 0) {
                        terminalConfig.setUsbSupported(true);
                    }
                    if ((rspData[1] & 8) != 0) {
                        terminalConfig.setMagCardSupported(true);
                    }
                    if ((rspData[1] & 0x10) != 0) {
                        terminalConfig.setIcCardSupported(true);
                    }
                    if ((rspData[1] & 0x20) != 0) {
                        terminalConfig.setRfCardSupported(true);
                    }
                    if ((rspData[1] & 0x40) != 0) {
                        terminalConfig.setPrintSupported(true);
                    }
                    if ((rspData[1] & 0x80) != 0) {
                        terminalConfig.setKeypadSupported(true);
                    }
                }
                // The next step is sent whatever the status, so one failure does not stall the
                // chain.
                channel.send(CommandFrame.build(0x9010, new byte[] {}));
            }
                break;
            case 0x9010: {
                if (status == 0) {
                    if (terminalConfig != null) {
                        terminalConfig.setAppVersion(new String(rspData));
                    }
                }
                channel.send(CommandFrame.build(0x9011, new byte[] {}));
            }
                break;
            case 0x9011: {
                if (status == 0) {
                    if (terminalConfig != null) {
                        terminalConfig.setDeviceInfo(new String(rspData));
                    }
                }
                channel.send(CommandFrame.build(0x9014, new byte[] {}));
            }
                break;
            case 0x9017:
                // 获取设备时间
                if (status == 0) {
                    Date currentTime = new Date();
                    currentTime.setDate(1);
                    // The year is read from two big-endian bytes, so 0x07 0xE1 gives 2017. Setting
                    // the day to 1 first keeps today's day, such as the 31st, from rolling the
                    // month over when the year and month change.
                    currentTime.setYear((rspData[0] & 0xFF) * 256 + (rspData[1] & 0xFF) - 1900);
                    // The remaining bytes are month, day, hour, minute and second, read as signed
                    // bytes. The day is set after the month.
                    currentTime.setMonth(rspData[2] - 1);
                    currentTime.setDate(rspData[3]);
                    currentTime.setHours(rspData[4]);
                    currentTime.setMinutes(rspData[5]);
                    currentTime.setSeconds(rspData[6]);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // 注意，getMonth方法获得的月，范围是从0到11
                    String timeStr = sdf.format(currentTime);
                    dateCallback.onDateTime(timeStr);
                } else {
                    // A failed read reports a null string instead of an error call.
                    dateCallback.onDateTime(null);
                }
                break;
            case 0x9013:
            case 0x9020:
                // 0x9013 and 0x9020 share statusCallback, so only one of them can be pending at a
                // time.
                if (status == 0) {
                    statusCallback.onSuccess();
                } else {
                    statusCallback.onError();
                }
                break;
            case 0x9014: {
                if (status == 0 && rspData != null) {
                    if (readVersionChoose) { // 查询终端版本号时
                        if (versionCallback != null) {
                            versionCallback.onInfo(new String(rspData));
                        }
                    } else {
                        if (terminalConfig != null) {
                            terminalConfig.setTerminalId(new String(rspData));
                        }
                    }
                }
                // The flag is cleared even when the reply failed, and the early return keeps a
                // standalone version query from firing configCallback.
                if (readVersionChoose) {
                    readVersionChoose = false;
                    return;
                }
                if (configCallback != null && terminalConfig != null) {
                    configCallback.onTerminalInfo(terminalConfig);
                }
            }
                break;
            case 0x9015:
            {
                if (status == 0) {
                    // Only a successful reply reaches serialCallback. A failed one produces no
                    // call.
                    String imei = ByteUtils2.bytesToString(rspData);
                    serialCallback.onSerialNumber(imei);
                }
            }
                break;
            case 0x9021:
            	// The version string goes to configCallback, which is called without a null check.
            	if (status == 0 && rspData != null) {
                    configCallback.onVersion(new String(rspData));
                }
            	
                break;
            default:
                break;
        }

    }
}
