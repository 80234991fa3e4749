/*
 * A single listener for everything the reader SDK raises: scanning, connection state, device info,
 * key loading, card reading, MAC, firmware update, QR code, transaction info and display. Most
 * methods only confirm success and take no arguments. Failures of any kind arrive through
 * onReceiveErrorCode as a numeric code with text, not through per-operation error methods.
 */
package com.newland.depend;

import android.bluetooth.BluetoothDevice;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;

/**
 * Receives what the reader SDK reports: connection, device info, keys, card data, MAC and errors.
 */
public interface PosManagerDelegate {

    void onScannerResult(BluetoothDevice device);

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onGetDeviceInfo(DeviceInfoEntity info);

    void onGetTransportSessionKey(String data);

    void onUpdateMasterKeySuccess();

    void onUpdateWorkingKeySuccess();

    void onAddAidSuccess();

    void onAddRidSuccess();

    void onGetCardNumber(String data);

    void onGetDeviceBattery(boolean flag);

    void onDetachedIC(ModuleType moduleType);

    void onGetReadCardInfo(CardInfoEntity cardInfo);

    void onGetReadInputInfo(String data);

    void onGetICCardWriteback(boolean flag);

    void onCancelReadCard();

    void onGetCalcMacResult(String data);

    /**
     * Called repeatedly while a firmware update runs, before onUpdateFirmwareSuccess.
     */
    void onUpdateFirmwareProcess(float progress);

    void onUpdateFirmwareSuccess();

    void onGenerateQRCodeSuccess();

    void onSetTransactionInfoSuccess();

    void onGetTransactionInfoSuccess(String data);

    void onDisplayTextOnScreenSuccess();

    void onReceiveErrorCode(int errorCode, String data);
}
