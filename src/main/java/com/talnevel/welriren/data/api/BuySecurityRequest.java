/*
 * Sends two security-service requests, a security purchase and a trade-options query. Each one has
 * the shared param service build the request body from the caller's strings, then sends that body
 * to one TalneVelApiProvider endpoint. The stored lifecycle provider is the only shared state.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BuySecurityResponse;
import com.talnevel.welriren.data.response.MerchantInfo2Response;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.UenParamServiceProvider;

/**
 * Security service requests. Each builds its body through the param service and sends it through
 * RxHttpManager.
 */
public final class BuySecurityRequest implements SecurityMerchantApi {

    /**
     * May be null; only fetchMerchantInfo2 checks it before use.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public BuySecurityRequest(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void buySecurity(String tradamount, String shopId, String odName, final PosListener<BuySecurityResponse> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tradamount, "tradamount");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(odName, "odName");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Arguments go to the param service in the order amount, shop id, name; swapping shopId
        // and odName here would still compile, since both are Strings.
        String requestBody = UenParamServiceProvider.INSTANCE.getParamService().checkTradeAmount(tradamount, shopId, odName);
        // The built body goes to the fraudCardCost endpoint, with the stored provider passed even
        // when it is null.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().fraudCardCost(requestBody), lifecycleProvider);
        // Tagged buySecurityService rather than the method name.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("buySecurityService", listener), observable);
        RxHttpManager.getInstance().execute(request);
    }

    @Override
    public void fetchMerchantInfo2(String tranCode, String code, String shopId, String selectFlag, String tradeType, final PosListener<MerchantInfo2Response> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(code, "code");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectFlag, "selectFlag");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tradeType, "tradeType");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        // All five strings are forwarded in parameter order, and since they share one type, the
        // compiler can't catch a swapped pair.
        final String requestBody = UenParamServiceProvider.INSTANCE.getParamService()
                .queryTradeOptions(tranCode,code, shopId, selectFlag, tradeType);
        // A null provider selects the one-argument overload, so HttpRxObservable never receives
        // null from this method.
        io.reactivex.Observable httpRxObservable = lifecycleProvider != null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shopSelectTermNo(requestBody), lifecycleProvider) : HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shopSelectTermNo(requestBody));
        // The tag is updateMerchants, which matches neither the method nor the shopSelectTermNo
        // endpoint.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("updateMerchants", listener), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }
}
