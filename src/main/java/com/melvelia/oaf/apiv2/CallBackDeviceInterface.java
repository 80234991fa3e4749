/*
 * Receives device results for the listener passed to APIProxy.getDevice: hardware version, close,
 * random bytes, BLE address and name, battery state and level, serial number and version, OTA
 * status and progress, and reset and QR code replies. Each setter-style reply reports only an int
 * result.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.oaf.device.HWVer;
import com.melvelia.oaf.device.UpdateProgress;

/**
 * Device API Callback Interface
 *
 */
public interface CallBackDeviceInterface {
    void onReceiveDeviceInfo(HWVer deviceVersion);
    void onReceiveCloseDevice(int result);
    void onReceiveRondom(byte[] rondom);
    void onReceiveBleAddressAndName(String address,String name);
    void onReceiveBatteryState(int state, double level);
    void onReceiveGetSn(int sn, String version);  //获取sn 或 版本等信息
    void onReceiveSetSn(int result);
    void onReceiveSetBleMac(int result);
    void onReceiveSetBleName(int result);
    void onReceiveSetPsam(int result);
    void onOTAUpdateStatus(int responseCode);
    void onReceiveOTAProgress(UpdateProgress result);
    void onReceiveMposReset(int result);
    void onReceiveMposBackMain(int result);
    void onReceiveDevQrcode(int result);

}
