/*
 * Runs a card payment on a POS terminal through the PosManager singleton, using the device config
 * held by AppHolder. payPosOrder is the main path: it logs the configured model and adjusts the
 * config for one model. It then builds a PaymentInfo from the order, resets the manager, and inits
 * it with the config, the payment and the callback. The other methods each forward one call to
 * PosManager and keep no state of their own, so the manager's state is what links their calls.
 */
package com.talnevel.welriren.data.api;

import android.content.Context;

import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.session.AppHolder;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Implementation of data operations for Pos payment.
 */
public final class PosPaymentModel implements PosOrderApi {

    @Override
    public boolean payPosOrder(Context context, PosOrder posOrder, AdapterCallback listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Stays null unless the config has a model, so the M60_A comparison below is then false.
        String modelName = null;
        // Used here only as a presence check; every later use reads
        // AppHolder.INSTANCE.getActivityType() again.
        DeviceConfig deviceConfig = AppHolder.INSTANCE.getActivityType();
        if(deviceConfig != null) {
            // Three values are logged: the model's name(), the model itself and the config's
            // display name. Each is null if any link in its chain is null.
            Object[] logArgs = new Object[3];
            AppHolder holder = AppHolder.INSTANCE;
            DeviceConfig config;
            DeviceModel model;
            logArgs[0] = holder != null && (config = holder.getActivityType()) != null && (model = config.getModel()) != null
                    ? model.name() : null;
            holder = AppHolder.INSTANCE;
            logArgs[1] = holder != null && (config = holder.getActivityType()) != null ? config.getModel() : null;
            holder = AppHolder.INSTANCE;
            logArgs[2] = holder != null && (config = holder.getActivityType()) != null ? config.getDisplayName() : null;
            com.h.a.Logger.d("PosCommunicationModelv2", logArgs);
            holder = AppHolder.INSTANCE;
            if (holder != null && (config = holder.getActivityType()) != null && (model = config.getModel()) != null) {
                modelName = model.name();
            }
            // areEqual accepts a null modelName and yields false rather than throwing.
            if(Intrinsics.areEqual(modelName, "M60_A")) {
                holder = AppHolder.INSTANCE;
                if (holder != null && (config = holder.getActivityType()) != null) {
                    config.setPrefix("");
                }
            }
            // A null order gives null payment data, so init runs with no transaction. Otherwise
            // the trade type's tran code, the amount and the trade number go into PaymentInfo, in
            // that order.
            PaymentInfo paymentInfo = posOrder != null ? new PaymentInfo(posOrder.getTradeType().getTranCode(), posOrder.getTradeAmount(), posOrder.getTradeNo()) : null;
            // Reset comes before the chain, mirroring PosDeviceModel.connectPos; init's boolean
            // becomes the result.
            PosManager.getInstance().resetPosStatus();
            return PosManager.getInstance()
                    .setPosInfo(AppHolder.INSTANCE.getActivityType())
                    .setTransData(paymentInfo).setPosListener(listener)
                    .init(context);
        }
        // Without a configured device, nothing is reset or initialised.
        return false;
    }

    @Override
    public void initPosOrderSdk(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        posManager.setKeepAlive(true);
        PosManager.getInstance().searchBtDevice(context);
    }

    @Override
    public void startPosOrderScan() {
        PosManager.getInstance().stopSearchDevice();
    }

    @Override
    public void bindPosOrder(Context context, String terminalSn) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        PosManager.getInstance().matchScanPosByName(context, terminalSn);
    }

    @Override
    public void selectPosOrder(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        PosManager.getInstance().connectDevice(address);
    }

    @Override
    public void stopPosOrderScan() {
        PosManager.getInstance().getDeviceId();
    }

    @Override
    public void reportPosOrder(String desKey, String pinKey, String macKey) {
        Intrinsics.checkParameterIsNotNull(desKey, "desKey");
        Intrinsics.checkParameterIsNotNull(pinKey, "pinKey");
        Intrinsics.checkParameterIsNotNull(macKey, "macKey");
        // All three keys must be non-null; they are passed to the manager in des, pin, mac order.
        PosManager.getInstance().updateWorkingKey(desKey, pinKey, macKey);
    }

    @Override
    public void cancelPosOrder(String tradeAmount) {
        Intrinsics.checkParameterIsNotNull(tradeAmount, "tradeAmount");
        PosManager.getInstance().swipeCard(tradeAmount);
    }

    @Override
    public void uploadPosParams(Map<String, ? extends Object> params) {
        // The raw cast drops the wildcard type so the map can be passed to calMac unchanged.
        PosManager.getInstance().calMac((Map) params);
    }

    @Override
    public void isPosOrderReady() {
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        posManager.getTag59();
    }

    @Override
    public void setPosDebug(boolean enabled) {
        PosManager posManager = PosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(posManager,
                "PosManager.getInstance()");
        posManager.setConnected(enabled);
    }

    @Override
    public void onPosMessage(String message, Map<String, String> other) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Only message is null-checked; other may be null and is forwarded unchanged.
        PosManager.getInstance().encPin(message, other);
    }

    @Override
    public void onPosEvent(int tag, Map<String, String> params) {
        // Neither argument is checked; the int tag and the map go straight to sendDataByType.
        PosManager.getInstance().sendDataByType(tag, params);
    }

    @Override
    public void clearPosOrders() {
        PosManager.getInstance().cancleTrans();
    }

    @Override
    public void disconnectPosOrder() {
        // Calls stopSearchDevice between the static-state reset and destroySDK, a step
        // PosDeviceModel.disconnectPos does not take.
        PosManager.getInstance().resetStaticState();
        PosManager.getInstance().stopSearchDevice();
        PosManager.getInstance().destroySDK();
        PosManager.getInstance().resetPosStatus();
    }
}
