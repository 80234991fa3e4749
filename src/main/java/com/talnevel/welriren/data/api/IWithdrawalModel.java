/*
 * Contract for withdrawal and payment-password requests: every method takes a prepared params
 * string and a listener, three of them reporting a plain String and the others a
 * CheckPayStatusResponse, AccountInfoResponse or AccountInfoPreResponse.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;

public interface IWithdrawalModel {

    void initPayPwd(String params, PosListener<String> listener);

    void withdrawCash(String params, PosListener<String> listener);

    void resetPayPwd(String params, PosListener<String> listener);

    void checkPayPwd(String params, PosListener<CheckPayStatusResponse> listener);

    void getWithdrawalInfo(String params, PosListener<AccountInfoResponse> listener);

    void getWithdrawCashPre(String params, PosListener<AccountInfoPreResponse> listener);

}
