/*
 * Declares merchant rate calls keyed by order and version numbers rather than a shop id. They read
 * the rate, its deal activity and the industries, and submit a rate.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.IndustryListResponse;
import com.talnevel.welriren.data.response.MerchantRateResponse;

public interface MerchantRateApi {
    void fetchMerchantRate(String orderNo, String versionNo, PosListener<MerchantRateResponse> response);

    void fetchDealActivityInfo(String orderNo, PosListener<DealActivityInfoResponse> response);

    void fetchIndustryList(String requestJson, PosListener<IndustryListResponse> response);

    /**
     * Submission also needs the trade and merchant numbers, and its result comes back as a plain
     * String.
     */
    void submitMerchantRate(String orderNo, String versionNo, String tradeNo, String merchantNo, PosListener<String> response);
}
