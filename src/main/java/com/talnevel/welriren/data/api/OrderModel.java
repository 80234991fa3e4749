/*
 * Sends merchant-side requests: a shop's rate display, the shop fee list, order generation from a
 * trade amount, and a shop deposit state query. The first three methods each turn their typed
 * arguments into one request string through the param service from UenParamServiceProvider. They
 * then wrap the matching API call in an Observable, name a RequestSubscriber with TAG plus an
 * operation name, and queue the task on RxHttpManager. The lifecycle provider given at
 * construction is the only shared state. Results reach callers only through the PosListener passed
 * in.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.IndustryListResponse;
import com.talnevel.welriren.data.response.MerchantRateResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of MerchantRateApi that interacts with the backend.
 */
public final class OrderModel implements MerchantRateApi {

    /**
     * May be null. Three of the four methods check it to choose between the bound and unbound
     * getObservable overloads; fetchDealActivityInfo passes it as it is.
     */
    private final LifecycleProvider<?> lifecycleProvider;
    /**
     * Fixed to "OrderModel" and joined to an operation name. For example, "OrderModel" +
     * "merchantRate" gives "OrderModelmerchantRate".
     */
    private final String TAG;

    public OrderModel(LifecycleProvider<?> lifecycleProvider){
        this.lifecycleProvider = lifecycleProvider;
        TAG = "OrderModel";
    }

    @Override
    public void fetchMerchantRate(String tranCode, String shopId, PosListener<MerchantRateResponse> listener) {
        Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The tran code and shop id are serialized into a single params string. The same
        // queryShopDetail builder also feeds a different endpoint in TradeModel.fetchShopRate.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().queryShopDetail(tranCode, shopId);
        Observable observable;
        if (lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopRateDisplay(requestParams),
                    lifecycleProvider);
            // Fails fast with this message if getObservable returned null, so a null Observable
            // never reaches HttpRequestTask. The same check follows every getObservable call in
            // this class except the last.
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse…cleProvider\n            )");
        } else {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopRateDisplay(requestParams));
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse…il.api.merchantRate(req))");
        }
        HttpRequestTask<MerchantRateResponse> task = new HttpRequestTask<>(
                new RequestSubscriber<>(TAG + "merchantRate", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchIndustryList(String shopId, PosListener<IndustryListResponse> listener) {
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Only the shop id goes into the request. The fee list that comes back is typed as
        // IndustryListResponse.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().queryShopFees(shopId);
        Observable observable;
        if (lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getAllShopFeeList(requestParams),
                    lifecycleProvider);
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse…cleProvider\n            )");
        } else {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getAllShopFeeList(requestParams));
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse…api.getIndustryList(req))");
        }
        // The subscriber here is named "OrderModelgetIndustryList".
        HttpRequestTask<IndustryListResponse> task = new HttpRequestTask<>(
                new RequestSubscriber<>(TAG + "getIndustryList", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void submitMerchantRate(String tradeAmount, String phoneNumber, String tradeType, String ins, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(tradeAmount, "tradeAmount");
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(tradeType, "tradeType");
        Intrinsics.checkParameterIsNotNull(ins, "ins");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // All four strings go into one order request through queryTradeAmount; each is
        // null-checked above, and an empty string is passed through as is.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().queryTradeAmount(tradeAmount, phoneNumber, tradeType, ins);
        Observable observable;
        if (lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().generateOrder(requestParams),
                    lifecycleProvider);
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse…cleProvider\n            )");
        } else {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().generateOrder(requestParams));
            Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse…l.api.generateOrder(req))");
        }
        // The result is typed as a raw String, so the listener receives the generated order
        // response without any parsing into a model.
        HttpRequestTask<String> task = new HttpRequestTask<>(
                new RequestSubscriber<>(TAG + "tradeOrder", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchDealActivityInfo(String params, PosListener<DealActivityInfoResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(
                TalneVelApiProvider.INSTANCE.getApi().shopDepositState(params), lifecycleProvider);
        // This subscriber name has no TAG prefix; it is just "terminalActivityStatus".
        HttpRequestTask<DealActivityInfoResponse> task = new HttpRequestTask<>(
                new RequestSubscriber<>("terminalActivityStatus", response), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
