package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;

/**
 * Withdrawal queries. Each takes a prepared params string and reports to the listener, typed per
 * call where a response class exists.
 */
public interface IWithdrawalModel {

    void queryAccountState(String params, PosListener<String> listener);

    void queryBalance(String params, PosListener<String> listener);

    void queryPayment(String params, PosListener<String> listener);

    void checkPayStatus(String params, PosListener<CheckPayStatusResponse> listener);

    void getAccountInfo(String params, PosListener<AccountInfoResponse> listener);

    void getAccountInfoPre(String params, PosListener<AccountInfoPreResponse> listener);

}
