/*
 * Sends the two capital-security requests, one to fetch the insurance order details and one to
 * update the shop switch. Each request follows the same steps: get the Observable from the API,
 * bind it to the lifecycle provider, wrap it with a named RequestSubscriber around the caller's
 * listener, and hand the task to the shared RxHttpManager. Results come back only through the
 * listener.
 */
package com.talnevel.welriren.ui.security;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;

import io.reactivex.Observable;

/**
 * Wraps the insurance API calls; each request is bound to the lifecycle provider through
 * HttpRxObservable.getObservable and run by RxHttpManager.
 */
public final class CapitalSecurityModel {
    /**
     * This is the screen's lifecycle provider; CapitalSecurityPresenter passes its activity here.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public CapitalSecurityModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * The listener is typed for InsuranceDetailsResponse, but the Observable is raw, so the match
     * with findInsOrder's result is not checked when compiling.
     */
    public void requestInsuranceDetails(String params, PosListener<InsuranceDetailsResponse> listener) {
        Observable observable = HttpRxObservable.getObservable(
                TalneVelApiProvider.INSTANCE.getApi().findInsOrder(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask<>(
                new RequestSubscriber<>("insuranceDetails", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * This works the same way as requestInsuranceDetails, but the listener expects a String result
     * from updateShopSwitch.
     */
    public void requestUpdateSwitch(String params, PosListener<String> listener) {
        Observable observable = HttpRxObservable.getObservable(
                TalneVelApiProvider.INSTANCE.getApi().updateShopSwitch(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask<>(
                new RequestSubscriber<>("updateShopSwithc", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
