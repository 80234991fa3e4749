/*
 * Declares two asynchronous calls: loading merchant information for a commodity and buying
 * security for a trade.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BuySecurityResponse;
import com.talnevel.welriren.data.response.MerchantInfo2Response;

public interface SecurityMerchantApi {
    /**
     * The lookup needs order, version, commodity and business identifiers together.
     */
    void fetchMerchantInfo2(String orderNo, String versionNo, String commodityNo, String commodityCode, String businessNo, PosListener<MerchantInfo2Response> response);

    void buySecurity(String tradeNo, String commodityNo, String businessNo, PosListener<BuySecurityResponse> response);
}
