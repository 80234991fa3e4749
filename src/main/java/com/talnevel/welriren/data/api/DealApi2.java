/*
 * Declares two asynchronous lookups, a deal's detail and its data recharge, both keyed by shop id
 * and answered through PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DataRechargeResponse;
import com.talnevel.welriren.data.response.DealDetailResponse;

public interface DealApi2 {
    void fetchDealDetail(String shopId, PosListener<DealDetailResponse> response);

    void fetchDataRecharge(String shopId, PosListener<DataRechargeResponse> response);
}
