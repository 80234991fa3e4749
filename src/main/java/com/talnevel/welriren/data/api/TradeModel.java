/*
 * Sends trade requests: a trade submission whose endpoint depends on the trade type code, a
 * terminal sign-in built from terminal and card identifiers, a shop fee query, and a quick-pay
 * parameter query. Each method null-checks its inputs and turns them into one request string with
 * the param service from UenParamServiceProvider. It then wraps the chosen API call in an
 * Observable and queues it on RxHttpManager with a named RequestSubscriber. Results come back only
 * through the listener; nothing is returned or stored.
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
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.response.ShopRateResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Implementation of data operations for submit trade.
 */
public final class TradeModel implements ShopRateApi {

    /**
     * Set once in the constructor. fetchShopRateText is the only method that picks the unbound
     * getObservable overload when this is null.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public TradeModel(LifecycleProvider<?> lifecycleProvider){
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void submitShopRate(TradeType posTradeType, Map<String, String> params, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(posTradeType, "posTradeType");
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The map is flattened into the request string before the type is checked, so it is built
        // even for codes that end up sending nothing.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().submitParams(params);

        // Unknown trade types send nothing
        Observable observable = null;
        // Type codes map to endpoints: 100 and 200 to 202 (collection, deposit) go to the consume
        // trade with order; 300 and 302 to 304 (instant) to the quick-pay consume trade; 301 (the
        // upgrade) to the upgrade payment; 400 to 402 to the convenience trade; 403 to the balance
        // query.
        switch (posTradeType.getType()) {
            // For example, a type of 201 falls through the 202 case to the consume-with-order
            // call, while 305 matches no case and leaves observable null.
            case 100:
            case 200:
            case 201:
            case 202:
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().acceptConsumeTransWithOrder(requestParams), lifecycleProvider);
                break;
            case 300:
            case 302:
            case 303:
            case 304:
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().quickPayNotBindCardConsumeTrans(requestParams), lifecycleProvider);
                break;
            case 301:
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().posUpgradePay(requestParams), lifecycleProvider);
                break;
            case 400:
            case 401:
            case 402:
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().convenienceTrade(requestParams), lifecycleProvider);
                break;
            case 403:
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryBankBalance(requestParams), lifecycleProvider);
                break;
        }
        // With no matching case, the listener is never called, so a caller waiting on it gets no
        // callback for an unknown type.
        if (observable != null) {
            // All five endpoints share the subscriber name "trade" and a String result.
            HttpRequestTask<String> task = new HttpRequestTask<>(new RequestSubscriber<>("trade", listener), observable);
            RxHttpManager.getInstance().execute(task);
        }
    }

    @Override
    public void updateShopRate(String tranCode, String phoneNum, String terminalSn, String psamCardNo, String terminalSerialNO, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        Intrinsics.checkParameterIsNotNull(phoneNum, "phoneNum");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        Intrinsics.checkParameterIsNotNull(psamCardNo, "PSAMCardNo");
        Intrinsics.checkParameterIsNotNull(terminalSerialNO, "terminalSerialNO");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The argument order differs from this method's own: the phone number comes before the
        // tran code in bindTerminal.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().bindTerminal(phoneNum, tranCode, terminalSn, psamCardNo, terminalSerialNO);
        // The serialized terminal binding data goes to the sign-in endpoint, and the reply arrives
        // as a String under the name "signRequest".
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().signInTrans(requestParams), lifecycleProvider);
        HttpRequestTask<String> task = new HttpRequestTask<>(new RequestSubscriber<>("signRequest", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopRate(String tranCode, String shopId, PosListener<ShopRateResponse> response) {
        Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Uses the same queryShopDetail builder as OrderModel.fetchMerchantRate, but sends to
        // queryShopFeeInfo and parses the reply as ShopRateResponse.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().queryShopDetail(tranCode, shopId);
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryShopFeeInfo(requestParams), lifecycleProvider);
        HttpRequestTask<ShopRateResponse> task = new HttpRequestTask<ShopRateResponse>(new RequestSubscriber<>("getShopRate", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopRateText(String shopId, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Only the shop id is sent, serialized through queryShopLimit.
        String requestParams = UenParamServiceProvider.INSTANCE.getParamService().queryShopLimit(shopId);
        // When no lifecycle provider was given, the one-argument overload is used. Either way the
        // same quick-pay parameter endpoint is called.
        Observable observable = lifecycleProvider == null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().cloudQuickPayParameter(requestParams)) :
                HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().cloudQuickPayParameter(requestParams), lifecycleProvider);
        // The subscriber is named "quickPayContactLessParams", and the reply reaches the listener
        // as an unparsed String.
        HttpRequestTask<String> task = new HttpRequestTask<>(new RequestSubscriber<>("quickPayContactLessParams", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
