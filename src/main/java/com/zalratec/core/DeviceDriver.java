/*
 * Abstract device driver with a lazily created singleton instance. getInstance loads a fixed class
 * by name through reflection and keeps the object only if it is a DeviceDriver. If loading fails,
 * the error is printed, null is returned and the next call tries again. reset drops the instance
 * so the next call builds a new one.
 */
package com.zalratec.core;

import android.content.Context;

import com.zalratec.core.callback.ConnectCallback;
import com.zalratec.core.callback.ScanCallback;
import com.pos.device.PosEnums;
import com.zalratec.core.callback.CardSearcher;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ReadCallback;
import com.zalratec.core.callback.ResultCallback;

public abstract class DeviceDriver{

    private static DeviceDriver instance;
    public static DeviceDriver getInstance() {
        if(instance == null) {
            try {
                String className = "com.c.a.device.BluetoothPosTerminal";
                Class clazz = Class.forName(className);
                // newInstance needs a no-argument constructor that this code can access; otherwise
                // the error is caught and instance stays null.
                Object obj = clazz.newInstance();
                // An object that is not a DeviceDriver is discarded, and getInstance returns null.
                if(obj instanceof DeviceDriver) {
                    instance = (DeviceDriver) obj;

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static void reset() {
        if(instance != null) {
            instance = null;
        }
    }

    public abstract void setSecureMode(boolean secureMode);

    public abstract void sendCommand(int count, ScanCallback srt);

    public abstract void close();

    public abstract void startSdk(PosEnums.BluetoothType bluetoothType, Context mcontext);

    public abstract void connectDevice(String address, ConnectCallback callback);

    /**
     * 查看设备的连接状态
     */
    public abstract boolean isConnected();

    /**
     * 获取command回执数据
     */
    public abstract ReadCallback getCommandCallback();

    /**
     * 获取返回状态
     */
    public abstract ResultCallback getResultCallback();

    /**
     * 获取读卡状态
     */
    public abstract CommandCallback getReadCallback();

    /**
     * 设置波特率
     */
    public abstract void setBaudRate(int baudrate);

    /**
     * 搜索卡的入口
     */
    public abstract CardSearcher getCardSearcher();

    public abstract void disConnect();

    /**
     * 轮询设备，是否连接
     */
    public abstract void startPolling();
}
