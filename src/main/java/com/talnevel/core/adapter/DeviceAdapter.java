/*
 * Contract each reader driver implements, so callers can drive any model the same way. Both
 * implementations shown keep their SDK controller from init, so init must come before the other
 * calls. In both, getEncryptionData, calcMac and encryptPin return null, so callers cannot rely on
 * those return values.
 */
package com.talnevel.core.adapter;

import android.content.Context;

import com.talnevel.core.model.DeviceConfig;

import java.util.Map;

public interface DeviceAdapter {
    /** 初始化各 SDK Listener */
    boolean init(Context context, DeviceConfig config, AdapterCallback callback);

    void searchByName(Context context, String name);

    /** 启动扫描蓝牙设备 */
    void startScan(Context context);

    /** 停止扫描 */
    void stopSearch();

    /** 连接指定设备 */
    void connectDevice(String mac);

    boolean isConnected();

    /** 获取设备信息*/
    void fetchDeviceInfo();

    void setParams(Map<String,String> paramsMap);

    void updateWorkingKey(String mainKey, String pinKey, String macKey);

    void swipeCard(String amount);

    void handleStep(int stepType, Map<String, String> data);

    void cancleTrans();

    String getEncryptionData();

    String calcMac(String macMeta, Map<String, Object> data);

    String encryptPin(String pin, Map<String, String> data);

    void startPinEntry();

    /** 释放资源 */
    void release();
}
