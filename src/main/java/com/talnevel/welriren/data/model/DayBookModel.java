/*
 * Each call takes the API provider's request for its method, wraps it with HttpRxObservable
 * together with the stored lifecycle provider, and queues it on the shared RxHttpManager inside an
 * HttpRequestTask. A RequestSubscriber, labelled with the call's name, hands the reply or failure
 * to the caller's PosListener. Both methods follow this one path and differ only in the API call,
 * the label and the reply type.
 */
package com.talnevel.welriren.data.model;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DayBookResponse;
import com.talnevel.welriren.data.response.WithdrawInfoResponse;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import io.reactivex.Observable;

/**
 * The wallet's day book: one page of bills, and one bill by its id. Each call is tied to the
 * lifecycle provider given at construction and answers through the listener.
 */
public final class DayBookModel {
    private final LifecycleProvider<?> lifecycleProvider;

    public DayBookModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getDayBookList(String params, PosListener<DayBookResponse> response) {
        // params reaches the API call unchanged; building it is left to the caller.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopBillList(params), lifecycleProvider);
        RxHttpManager.getInstance().execute(new HttpRequestTask(new RequestSubscriber("getShopBillList", response), observable));
    }

    public void getShopBillInfoById(String params, PosListener<WithdrawInfoResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopBillInfoById(params), lifecycleProvider);
        RxHttpManager.getInstance().execute(new HttpRequestTask(new RequestSubscriber("getShopBillInfoById", response), observable));
    }
}
