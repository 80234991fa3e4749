/*
 * Callbacks a BLE device controller reports through: scanning and connection state, one success
 * flag per key, parameter or name write, and transaction events such as card data, encrypted PIN
 * and card fields, timeouts, numeric error codes, update progress and battery level.
 */
package com.melvelia.youen;

import java.util.List;
import java.util.Map;



public interface DQSwiperControllerListener {

    void onDeviceScanning();
    void onDeviceScanStopped();
    void onDeviceListRefresh(List<DQBleDevice> deviceList);
    void onDeviceConnected();
    void onDeviceDisconnected();
    void onDeviceConnectedFailed();

    void onUpdateWorkingKey(boolean isSuccess);
    void onUpdateAID(boolean isSuccess);
    void onUpdateRID(boolean isSuccess);
    void onUpdateTMK(boolean isSuccess);
    void onSetSN(boolean isSuccess);
    void onSetPinpadID(boolean isSuccess);
    void onSetBleName(boolean isSuccess);

    /**
     * Card details arrive as string key-value pairs whose keys are chosen by the implementing
     * controller.
     */
    void onReturnCardInfo(Map<String, String> cardInfo);
    void onReturnDeviceInfo(Map<String, String> deviceData);
    void onWaitingForCardSwipe();
    void onDetectedCard();
    void onNeedInsertICCard();
    void onError(int errorCode);
    void onEncryptPin(String pin);
    void onEncryptionData(String cardNo, String serviceCode, String pan, String expiryDate, String maskPan);
    void onTimeout();
    void onOTAProgress(double percentage);
    void onBatteryElectricity(String value);
    void onPBOCSecondResult(String status);
    void onPinMac(String pinMac);
    void onPressCancelKey();
    void onDevQrcode(boolean result);
    void onBackMposHome(boolean result);
}
