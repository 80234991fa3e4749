package com.talnevel.welriren.data.api;

import android.content.Context;

import com.talnevel.core.UenPosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.DeviceConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of data operations for POS hardware connection.
 */
public final class PosDeviceModel implements PosConnectionApi {

    /**
     * Reports the SDK's init state, which is separate from the link state that isPosReady returns.
     */
    @Override
    public boolean isPosConnected() {
        UenPosManager posManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "UenPosManager.getInstance()");
        return posManager.isPosInited();
    }

    @Override
    public boolean connectPos(Context context, DeviceConfig deviceConfig, AdapterCallback listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        if (deviceConfig != null) {
            // The status is reset before re-initialising, so the new init starts from a clean
            // status.
            UenPosManager.getInstance().resetPosStatus();
            // Transaction data is set to null, so this init connects the device without a payment.
            return UenPosManager.getInstance().setPosInfo(deviceConfig).setTransData(null).setPosListener(listener).init(context);
        }
        return false;
    }

    @Override
    public void initPosSdk(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        UenPosManager posManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "UenPosManager.getInstance()");
        // Keep-alive is set before the Bluetooth search starts.
        posManager.setKeepAlive(true);
        UenPosManager.getInstance().searchBtDevice(context);
    }

    /**
     * The body calls stopSearchDevice as shown.
     */
    @Override
    public void startPosScan() {
        UenPosManager.getInstance().stopSearchDevice();
    }

    @Override
    public void bindPosDevice(Context context, String terminalSn) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull((Object) terminalSn, "terminalSn");
        UenPosManager.getInstance().matchScanPosByName(context, terminalSn);
    }

    @Override
    public void selectPosDevice(String address) {
        Intrinsics.checkParameterIsNotNull((Object) address, "address");
        UenPosManager.getInstance().connectDevice(address);
    }

    /**
     * The body calls getDeviceId and discards the result.
     */
    @Override
    public void stopPosScan() {
        UenPosManager.getInstance().getDeviceId();
    }

    /**
     * Static state is reset first, then the SDK is destroyed, then the status is reset.
     */
    @Override
    public void disconnectPos() {
        UenPosManager.getInstance().resetStaticState();
        UenPosManager.getInstance().destroySDK();
        UenPosManager.getInstance().resetPosStatus();
    }

    @Override
    public boolean isPosReady() {
        UenPosManager posManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "UenPosManager.getInstance()");
        return posManager.isConnected();
    }
}
