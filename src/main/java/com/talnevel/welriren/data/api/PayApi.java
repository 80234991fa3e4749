/*
 * Sends the scan-payment requests. One method asks whether scan payment is open, and two others
 * report opening it through different endpoints. Each request is bound to the stored lifecycle
 * provider and queued on the shared RxHttpManager.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.PayMentTypeResponse;

import io.reactivex.Observable;

public final class PayApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public PayApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * Calls isOpenScan and delivers a PayMentTypeResponse, tagged "isOpenScan".
     */
    public void checkOpenScan(String params, PosListener<PayMentTypeResponse> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().isOpenScan(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("isOpenScan", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls scanpayReport and delivers the raw String body.
     */
    public void openScanPay(String params, PosListener<String> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().scanpayReport(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("openScanPay", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }

    /**
     * Calls scanpayReportNew instead of scanpayReport but reuses the tag "openScanPay", so logs
     * under that tag can come from either method.
     */
    public void openScanPayAlt(String params, PosListener<String> response) {
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().scanpayReportNew(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("openScanPay", response), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }
}
