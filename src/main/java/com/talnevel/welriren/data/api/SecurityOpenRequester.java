/*
 * Sends one request that changes a shop's route status. The four strings go to the param service's
 * updateRouteStatus in the order odName, shopId, route, status, and the resulting body goes to the
 * updateShopSwitch endpoint through HttpRxObservable and the RxHttpManager singleton.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.UenParamServiceProvider;

public final class SecurityOpenRequester {

    private final LifecycleProvider<?> lifecycleProvider;

    public SecurityOpenRequester(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }


    /**
     * Four arguments are null-checked, but the listener is not, so a null listener is handed to
     * the subscriber unchecked.
     */
    public void updateShopSwitch(String odName, String shopId, String route, String status, PosListener<String> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(odName, "odName");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(route, "route");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "status");
        String requestBody = UenParamServiceProvider.INSTANCE.getParamService()
                .updateRouteStatus(odName,shopId,route,status);
        // The stored provider is passed even when it is null, since there is no one-argument
        // branch here.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().updateShopSwitch(requestBody), lifecycleProvider);
        // The tag string is updateShopSwithc, and lookups by tag need that exact text.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("updateShopSwithc", listener), observable);
        RxHttpManager.getInstance().execute(request);
    }

}
