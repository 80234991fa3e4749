/*
 * Issues the home screen's content requests: marquee text, main advertisement, banner ads and the
 * insurance switch. Each method takes a params string built by the caller and wraps the matching
 * API call with the shared lifecycle provider. It then labels the call with a tag for
 * RequestSubscriber and runs it on RxHttpManager. Results come back asynchronously and only
 * through the listener. The methods share no state besides the provider and can be called in any
 * order.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.MainAdvertisingResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state apart from the lifecycle provider; each call creates its own subscriber and task.
 */
public final class AdvertisingRepository implements HomeContentApi {

    /**
     * Passed unchanged to every request; unlike the address loader, there is no null branch here.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public AdvertisingRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void fetchMarqueeText(String params, PosListener<MarqueeTextResponse> response) {
        // Both checks run before any request is built, so a null params or listener throws at once
        // and nothing is sent.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().selectDynamicMessage(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getMarqueeText", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * Not part of HomeContentApi, so callers need the concrete type to reach it.
     */
    public void getMainAdvertisement(String params, PosListener<MainAdvertisingResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getAdvertisement(params), this.lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getMainAdvertisement", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchBannerAds(String params, PosListener<BannerAdsResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryBanners(params), this.lifecycleProvider);
        // Asserts the built observable is non-null; this is the only method in this class that
        // does so.
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getAdsBanner", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchInsuranceSwitch(String params, PosListener<InsuranceSwitchResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getInsOrderSwitch(params), this.lifecycleProvider);
        // Same steps as the other methods: API call, lifecycle wrapping, tagged subscriber, then
        // execution on the shared manager.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("insOdSwithc", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
