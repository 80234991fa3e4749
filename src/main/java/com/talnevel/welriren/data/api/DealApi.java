/*
 * Sends deal requests: history, terminal activity state, a deal's detail and data-recharge info.
 * Each method turns the caller's params string into one TalneVelApiProvider call and binds it to
 * the stored lifecycle provider through HttpRxObservable. It queues the call on RxHttpManager with
 * a labelled RequestSubscriber that passes results to the caller's listener. Methods share only
 * the lifecycle provider and return before any response.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DataRechargeResponse;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.DealDetailResponse;
import com.talnevel.welriren.data.response.DealHistoryResponse;
import io.reactivex.Observable;

public final class DealApi implements DealApi2 {
    private final LifecycleProvider<?> lifecycleProvider;

    public DealApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getDealHistory(String params,PosListener<DealHistoryResponse> response){
        // History comes from newBill, delivered as DealHistoryResponse; the raw Observable leaves
        // that type unchecked.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().newBill(params), lifecycleProvider);
        HttpRequestTask<DealHistoryResponse> requestTask = new HttpRequestTask<DealHistoryResponse>(new RequestSubscriber("getDealHistory",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    public void terminalActivityStatus(String params,PosListener<DealActivityInfoResponse> response){
        // Calls shopDepositState under the label terminalActivityStatus.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shopDepositState(params), lifecycleProvider);
        HttpRequestTask<DealActivityInfoResponse> requestTask = new HttpRequestTask<DealActivityInfoResponse>(new RequestSubscriber("terminalActivityStatus",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }
    @Override
    public void fetchDealDetail(String params, PosListener<DealDetailResponse> response){
        // Detail comes from newBillDetail and is labelled getDealDetail.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().newBillDetail(params), lifecycleProvider);
        HttpRequestTask<DealDetailResponse> requestTask = new HttpRequestTask<DealDetailResponse>(new RequestSubscriber("getDealDetail",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void fetchDataRecharge(String params, PosListener<DataRechargeResponse> response){
        // The tag is getDataRechargeList, not the method name fetchDataRecharge.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().trafficCardInfo(params), lifecycleProvider);
        // trafficCardInfo's result reaches the listener as DataRechargeResponse.
        HttpRequestTask<DataRechargeResponse> requestTask = new HttpRequestTask<DataRechargeResponse>(new RequestSubscriber("getDataRechargeList", response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

}
