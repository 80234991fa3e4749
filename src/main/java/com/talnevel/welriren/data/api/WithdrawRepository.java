/*
 * Implements the withdrawal model's requests: account info, pre-withdrawal data, pay-password
 * setup, check and reset, and the cash withdrawal itself. Each method passes the caller's params
 * string to one API call and attaches the stored lifecycle provider. It then runs a tagged
 * RequestSubscriber task on RxHttpManager and delivers the result only to the listener. Three of
 * them, initPayPwd, withdrawCash and resetPayPwd, answer with a plain String rather than a
 * response object. The class fixes no order among these calls; any sequence is left to the caller.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state apart from the provider; each call builds its own subscriber and task and does
 * not touch the others.
 */
public final class WithdrawRepository implements IWithdrawalModel {

    private final LifecycleProvider<?> lifecycleProvider;

    public WithdrawRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void getWithdrawalInfo(String params, PosListener<AccountInfoResponse> response) {
        // A null params or response throws before anything is built or sent.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getAccountInfo(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("withdrawalInfoModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void getWithdrawCashPre(String params, PosListener<AccountInfoPreResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Fetches the pre-withdrawal data as AccountInfoPreResponse, a different type from
        // getWithdrawalInfo's AccountInfoResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().withdrawCashPre(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("withdrawCashPreModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void initPayPwd(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // The listener is typed String, so any parsing of the reply is up to the caller.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().initialPayPwd(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("initialPayPwdModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void checkPayPwd(String params, PosListener<CheckPayStatusResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Only reports the check result. withdrawCash does not depend on it and sends whether or
        // not this was called first.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkPayPwd(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("checkPayPwdModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void withdrawCash(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Each call sends a new withdrawal request; nothing here stops a repeated call from
        // sending another.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().withdrawCash(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("withdrawCashModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void resetPayPwd(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Uses its own endpoint and tag; it shares nothing with initPayPwd beyond the String reply
        // type.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().resetPayPwd(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("resetPayPwdModel", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

}
