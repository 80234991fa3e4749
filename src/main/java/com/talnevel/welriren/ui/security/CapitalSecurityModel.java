package com.talnevel.welriren.ui.security;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.network.request.RequestManager;
import com.talnevel.baselib.network.request.RequestTask;
import com.talnevel.baselib.network.request.rx.BaseObserver;
import com.talnevel.baselib.network.request.rx.RxHelper;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.net.api.ApiServiceProvider;
import com.talnevel.welriren.data.callback.RequestCallback;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;

import io.reactivex.Observable;

/**
 * Wraps the insurance API calls; each request is bound to the lifecycle provider through
 * RxHelper.compose and run by RequestManager.
 */
public final class CapitalSecurityModel {
    private final LifecycleProvider<?> lifecycleProvider;

    public CapitalSecurityModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * The first argument of RequestSubscriber is a tag for this request.
     */
    public void requestInsuranceDetails(String params, RequestCallback<InsuranceDetailsResponse> listener) {
        Observable observable = RxHelper.compose(
                ApiServiceProvider.Companion.getApiService().getInsuranceDetails(params), lifecycleProvider);
        RequestTask task = new RequestTask<>(
                (BaseObserver) new RequestSubscriber<>("insuranceDetails", listener), observable);
        RequestManager.getInstance().execute(task);
    }

    /**
     * The callback receives the server's plain string result; the tag keeps its spelling as given.
     */
    public void requestUpdateSwitch(String params, RequestCallback<String> listener) {
        Observable observable = RxHelper.compose(
                ApiServiceProvider.Companion.getApiService().updateShopSwitch(params), lifecycleProvider);
        RequestTask task = new RequestTask<>(
                (BaseObserver) new RequestSubscriber<>("updateShopSwithc", listener), observable);
        RequestManager.getInstance().execute(task);
    }
}
