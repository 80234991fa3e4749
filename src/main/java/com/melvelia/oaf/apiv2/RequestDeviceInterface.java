/*
 * Device commands: info, close, random bytes, reset, BLE MAC and name, serial number, PSAM setup,
 * QR code, battery state, and starting or cancelling OTA. They return nothing; results arrive
 * through CallBackDeviceInterface.
 */
package com.melvelia.oaf.apiv2;

/**
 * Device API Interface
 *
 */
public interface RequestDeviceInterface {

    void requestDeviceInfo();
    void requestCloseDevice();
    void requestRandom();
    void requestMposReset();
    void requestMposBackMain();
    void requestBTMacAddressAndName();
    void requestSetBleMac(String bleMac);
    void requestSetBleName(String bleName);
    void requestGetDeviceSn();
    void requestSetPsam(String master, String sub);
    void requestDevQRCode(int type, int width, int height, int margin, int quite,int brightness, int contrast, String data);

    void onOTAUpdate(String versionTag);
    void onRequestBatteryState();
    void requestCancelOTA();
    void requestStartOTA(String imagePath);
    void requestSetSn(String tpduHex);

}
