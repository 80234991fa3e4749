/*
 * Declares asynchronous bank-card and settlement calls for a shop, each taking only a shop id and
 * answering through the supplied PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BankInfoResponse;
import com.talnevel.welriren.data.response.CommonBaseResponse;

public interface BankApi {
    void fetchBankInfo(String shopId, PosListener<BankInfoResponse> response);

    /**
     * Updating and deleting a card report a bare String, with no typed body.
     */
    void updateBankCard(String shopId, PosListener<String> response);

    void deleteBankCard(String shopId, PosListener<String> response);

    void fetchSettlementInfo(String shopId, PosListener<String> response);

    void fetchCommonResult(String shopId, PosListener<CommonBaseResponse> response);
}
