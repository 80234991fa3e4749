/*
 * Holds the points, coupon and rules requests behind the IntegralApi2 interface. The caller's
 * params string reaches the endpoint unchanged, and no response is checked or transformed here.
 * The lifecycle provider is the only shared state. The calls are independent of each other and can
 * be made in any order.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DeductionDetailListResponse;
import com.talnevel.welriren.data.response.IntegralResponse;
import com.talnevel.welriren.data.response.RedPacketListResponse;
import com.talnevel.welriren.data.response.RulesResponse;
import com.talnevel.welriren.data.response.SelectMerScoreDetailListResponse;

import io.reactivex.Observable;

/**
 * Each fetch method builds a lifecycle-bound observable from a call on getApi(), wraps it with a
 * RequestSubscriber tagged by a fixed name, and hands it to the shared RxHttpManager; results
 * arrive only through the given PosListener.
 */
public final class IntegralApi implements IntegralApi2 {

    /**
     * Passed as is to every getObservable call; unlike AddressApi, no branch handles a null
     * provider.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public IntegralApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * Calls listMerchantCoupons, with results tagged "redPacketList".
     */
    @Override
    public void fetchRedPacketList(String params, PosListener<RedPacketListResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().listMerchantCoupons(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("redPacketList", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls listCouponDetails; its tag "detailList" differs from the method name, so search by
     * that string when tracing its requests.
     */
    @Override
    public void fetchDeductionDetails(String params, PosListener<DeductionDetailListResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().listCouponDetails(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("detailList", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls selectMerScoreInfo, tagged with the endpoint name.
     */
    @Override
    public void fetchIntegral(String params, PosListener<IntegralResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().selectMerScoreInfo(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("selectMerScoreInfo", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls selectMerScoreDetailList and returns a list response, unlike fetchIntegral's single
     * record.
     */
    @Override
    public void fetchScoreDetails(String params, PosListener<SelectMerScoreDetailListResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().selectMerScoreDetailList(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("selectMerScoreDetailList", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls selectRulesInfo, tagged with the endpoint name; like the other fetches, the params
     * string must already be in the endpoint's expected form.
     */
    @Override
    public void fetchIntegralRules(String params, PosListener<RulesResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().selectRulesInfo(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("selectRulesInfo", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }
}
