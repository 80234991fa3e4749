/*
 * Forwards connection-related calls to the PosManager singleton, which holds all device state;
 * this class keeps no fields of its own. Connecting resets the manager's status first. It then
 * sets the device config, sets null transaction data and installs the callback, and calls init
 * last in the same chain. Disconnecting resets static state, destroys the SDK and resets status,
 * in that order.
 */
package com.talnevel.welriren.data.api;

import android.content.Context;

import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.DeviceConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of data operations for POS hardware connection.
 */
public final class PosDeviceModel implements PosConnectionApi {

    @Override
    public boolean isPosConnected() {
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        return posManager.isPosInited();
    }

    @Override
    public boolean connectPos(Context context, DeviceConfig deviceConfig, AdapterCallback listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // With no config, the manager is left untouched and false is returned.
        if (deviceConfig != null) {
            // Status is reset before the new settings are applied. PosPaymentModel.payPosOrder
            // uses the same reset-then-chain sequence.
            PosManager.getInstance().resetPosStatus();
            // No transaction data is set here, whereas payPosOrder passes a PaymentInfo at this
            // step. The boolean from init is the method's result.
            return PosManager.getInstance().setPosInfo(deviceConfig).setTransData(null).setPosListener(listener).init(context);
        }
        return false;
    }

    @Override
    public void initPosSdk(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        // Keep-alive is switched on before the Bluetooth search begins.
        // PosPaymentModel.initPosOrderSdk does the same two steps.
        posManager.setKeepAlive(true);
        PosManager.getInstance().searchBtDevice(context);
    }

    @Override
    public void startPosScan() {
        PosManager.getInstance().stopSearchDevice();
    }

    @Override
    public void bindPosDevice(Context context, String terminalSn) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        // The terminal serial number is handed to the manager together with the context, for
        // matching against scanned devices by name.
        PosManager.getInstance().matchScanPosByName(context, terminalSn);
    }

    @Override
    public void selectPosDevice(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        PosManager.getInstance().connectDevice(address);
    }

    @Override
    public void stopPosScan() {
        PosManager.getInstance().getDeviceId();
    }

    @Override
    public void disconnectPos() {
        PosManager.getInstance().resetStaticState();
        PosManager.getInstance().destroySDK();
        PosManager.getInstance().resetPosStatus();
    }

    @Override
    public boolean isPosReady() {
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        return posManager.isConnected();
    }
}
