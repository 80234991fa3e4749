/*
 * Declares a wrapper for a POS order SDK. It covers setup, scanning, binding, payment, event and
 * message forwarding, parameter upload, reporting, cancellation and clearing.
 */
package com.talnevel.welriren.data.api;

import android.content.Context;

import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.welriren.data.response.PosOrder;

import java.util.Map;

public interface PosOrderApi {
    void initPosOrderSdk(Context context);

    void isPosOrderReady();

    void bindPosOrder(Context context, String tradeNo);

    /**
     * Payment is the only call here that takes an AdapterCallback, and it also returns a boolean.
     */
    boolean payPosOrder(Context context, PosOrder order, AdapterCallback callback);

    void startPosOrderScan();

    void stopPosOrderScan();

    void disconnectPosOrder();

    void selectPosOrder(String productName);

    void setPosDebug(boolean isDebug);

    void onPosEvent(int eventId, Map<String, String> params);

    void onPosMessage(String params, Map<String, String> result);

    /**
     * Parameter values may be of any type, unlike the String maps used by the event and message
     * hooks.
     */
    void uploadPosParams(Map<String, ? extends Object> params);

    void reportPosOrder(String orderId, String code, String message);

    void cancelPosOrder(String tradeNo);

    void clearPosOrders();
}
