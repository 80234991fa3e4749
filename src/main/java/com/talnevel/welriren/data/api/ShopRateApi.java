/*
 * Declares shop rate calls: reading rate text, reading a typed rate by order and version, and
 * submitting or updating a rate.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.response.ShopRateResponse;

import java.util.Map;

public interface ShopRateApi {
    void fetchShopRateText(String shopId, PosListener<String> response);

    /**
     * Submission is chosen by TradeType and carries free-form String parameters instead of fixed
     * arguments.
     */
    void submitShopRate(TradeType tradeType, Map<String, String> params, PosListener<String> response);

    void updateShopRate(String orderNo, String versionNo, String rateType2, String merchantNo, String requestJson, PosListener<String> response);

    void fetchShopRate(String orderNo, String versionNo, PosListener<ShopRateResponse> response);
}
