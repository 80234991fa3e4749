/*
 * Requests a shop's bill list and one bill's details. Each data string goes to the matching
 * TalneVelApiProvider call, which is wrapped with the stored lifecycle provider and run by
 * RxHttpManager. A labelled RequestSubscriber carries the result to the caller's listener.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DayBookResponse;
import com.talnevel.welriren.data.response.WithdrawInfoResponse;
import io.reactivex.Observable;

/**
 * Implements no interface, unlike the other API classes shown.
 */
public final class BillApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public BillApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }
    public void getDayBookList(String data,PosListener<DayBookResponse> response){
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopBillList(data), lifecycleProvider);
        HttpRequestTask<DayBookResponse> requestTask = new HttpRequestTask<DayBookResponse>(new RequestSubscriber("getDayBookList",response), ob);
        RxHttpManager.getInstance().execute(requestTask);

    }

    public void getShopBillInfoById(String data,PosListener<WithdrawInfoResponse> response){
        // The raw Observable leaves the WithdrawInfoResponse type unchecked against what
        // getShopBillInfoById emits.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopBillInfoById(data), lifecycleProvider);
        HttpRequestTask<WithdrawInfoResponse> requestTask = new HttpRequestTask<WithdrawInfoResponse>(new RequestSubscriber("getShopBillInfoById",response), ob);
        RxHttpManager.getInstance().execute(requestTask);


    }

}
