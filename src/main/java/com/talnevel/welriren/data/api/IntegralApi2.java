/*
 * Declares asynchronous lookups for a shop's points: balance, deduction history, red packets,
 * rules and score details. Each takes a shop id and delivers its typed response through the
 * PosListener, so callers can issue them independently.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DeductionDetailListResponse;
import com.talnevel.welriren.data.response.IntegralResponse;
import com.talnevel.welriren.data.response.RedPacketListResponse;
import com.talnevel.welriren.data.response.RulesResponse;
import com.talnevel.welriren.data.response.SelectMerScoreDetailListResponse;

public interface IntegralApi2 {
    void fetchIntegral(String shopId, PosListener<IntegralResponse> response);

    void fetchDeductionDetails(String shopId, PosListener<DeductionDetailListResponse> response);

    void fetchRedPacketList(String shopId, PosListener<RedPacketListResponse> response);

    void fetchIntegralRules(String shopId, PosListener<RulesResponse> response);

    /**
     * Score details come in their own list response, separate from the deduction details type.
     */
    void fetchScoreDetails(String shopId, PosListener<SelectMerScoreDetailListResponse> response);
}
