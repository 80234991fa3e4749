/*
 * Sends bank-card requests. Each method passes the caller's params string to one call on
 * TalneVelApiProvider's shared API and wraps that call with the stored lifecycle provider through
 * HttpRxObservable.getObservable. It then pairs the call with a RequestSubscriber holding a label
 * and the caller's PosListener, and gives the resulting HttpRequestTask to the RxHttpManager
 * singleton. Methods return nothing, so results reach the caller only through the listener. The
 * methods need no call order.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BankBranchResponse;
import com.talnevel.welriren.data.response.BankCardListResponse;
import com.talnevel.welriren.data.response.BankInfoResponse;
import com.talnevel.welriren.data.response.CommonBaseResponse;
import io.reactivex.Observable;

public final class BankCardApi implements BankApi {
    /**
     * Set once in the constructor and shared by every request from this instance; no null check is
     * made here.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public BankCardApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getUserReceiveCard(String params, PosListener<BankCardListResponse> response){
        // Observable is a raw type here, so the compiler does not check that myBankInfo's item
        // type matches BankCardListResponse; keep the two in step by hand when changing the
        // endpoint.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().myBankInfo(params), lifecycleProvider);
        // The first RequestSubscriber argument is a fixed label string passed along with the
        // listener; labels here are chosen per call and need not match the method name.
        HttpRequestTask<BankCardListResponse> requestTask = new HttpRequestTask<BankCardListResponse>(new RequestSubscriber("getUserReceiveCard",response), ob);
        // Execution is handed to the shared manager, and this method returns before any response
        // arrives.
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void fetchBankInfo(String params, PosListener<BankInfoResponse> response) {
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getBankInfo(params), lifecycleProvider);
        HttpRequestTask<BankInfoResponse> requestTask = new HttpRequestTask<BankInfoResponse>(new RequestSubscriber("getBankInfo",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void fetchCommonResult(String params, PosListener<CommonBaseResponse> response){
            Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkBank(params), lifecycleProvider);
            // The diamond infers CommonBaseResponse from the declared variable; the label is
            // checkBankCard.
            HttpRequestTask<CommonBaseResponse> requestTask = new HttpRequestTask<>(new RequestSubscriber("checkBankCard",response), ob);
            RxHttpManager.getInstance().execute(requestTask);
       }

    public  void getBankBranchList(String params, PosListener<BankBranchResponse> response) {
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getBankBranchName(params), lifecycleProvider);
        HttpRequestTask<BankBranchResponse> requestTask = new HttpRequestTask<>(new RequestSubscriber("getBankBranchList",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void fetchSettlementInfo(String params, PosListener<String> response) {
        // The listener is typed String, so with the raw Observable nothing checks at compile time
        // that bankBinding emits a String; the label is receiveCardAdd.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().bankBinding(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<>(new RequestSubscriber("receiveCardAdd",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }
    @Override
    public void updateBankCard(String params,PosListener<String> response) {
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().bankBindingRetry(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<>(new RequestSubscriber("receiveCardChange",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void deleteBankCard(String params, PosListener<String> response) {
        // Calls saveCoordInfo under the label uploadLocation and delivers its String result
        // through the listener.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().saveCoordInfo(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<>(new RequestSubscriber("uploadLocation",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }
}
