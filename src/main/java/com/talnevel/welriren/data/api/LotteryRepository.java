/*
 * Sends two lottery-ticket requests through the shared HTTP runner, and both answer with
 * LotteryTicketResponse. One fetches a ticket using params from the caller. The other checks
 * whether the activity is open with a payload it builds itself. Results reach the listener only,
 * asynchronously.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.LotteryTicketResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

public final class LotteryRepository {
    /**
     * Supplied by the constructor and handed unchanged to each request.
     */
    private final LifecycleProvider<?> lifecycleProvider;
    /**
     * 获取抽奖券的接口
     */
    public void getTicketId(String params, PosListener<LotteryTicketResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Params are sent exactly as given; building the payload is the caller's job.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getTicketStatus(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getTicketId", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 获取活动是否开放的接口
     */
    public void getTicketOpenStatus(final PosListener<LotteryTicketResponse> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The payload comes from the param service with a fixed "0" argument, so callers pass no
        // params here.
        String req = UenParamServiceProvider.INSTANCE.getParamService().queryByOpenStatus("0");
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getTicketOpenStatus(req), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getTicketOpenStatus", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * Only stores the provider; no request is made until a method is called.
     */
    public LotteryRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }
}
