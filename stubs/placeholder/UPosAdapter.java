/*
 * TEMPORARY PLACEHOLDER, not part of the product: it lets AdapterFactory and PosManager compile
 * while the real UPosAdapter (src/main/java/com/talnevel/device/adapter) is still out of the build. It sits
 * outside its package folder so the pom's exclude of the real file does not cover it.
 * Delete this file in the same commit that takes the real adapter out of the pom's excludes.
 */
package com.talnevel.device.adapter;

import android.content.Context;

import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.model.DeviceConfig;

import java.util.Map;

public class UPosAdapter implements DeviceAdapter {
    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        return false;
    }

    @Override
    public void searchByName(Context context, String name) {
    }

    @Override
    public void startScan(Context context) {
    }

    @Override
    public void stopSearch2() {
    }

    @Override
    public void connectDevice(String mac) {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void fetchDeviceInfo() {
    }

    @Override
    public void setParams(Map<String,String> paramsMap) {
    }

    @Override
    public void updateWorkingKey(String mainKey, String pinKey, String macKey) {
    }

    @Override
    public void swipeCard(String amount) {
    }

    @Override
    public void handleStep(int stepType, Map<String, String> data) {
    }

    @Override
    public void cancleTrans() {
    }

    @Override
    public String getEncryptionData() {
        return null;
    }

    @Override
    public String calcMac(String macMeta, Map<String, Object> data) {
        return null;
    }

    @Override
    public String encryptPin(String pin, Map<String, String> data) {
        return null;
    }

    @Override
    public void startPinEntry() {
    }

    @Override
    public void release() {
    }
}
