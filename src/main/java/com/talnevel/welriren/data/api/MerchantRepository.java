/*
 * Groups the merchant-side calls: merchant lookup and edits, scan payment and trade queries,
 * balance, withdrawal, bank info, file upload and shop submission. Each method follows the same
 * three steps. First it gets the API call for the caller's params string. Next it attaches the
 * shared lifecycle provider through HttpRxObservable. Finally it wraps the result in a tagged
 * RequestSubscriber inside an HttpRequestTask run by RxHttpManager. Nothing is returned; every
 * outcome arrives through the listener. No state is shared across calls beyond the provider, so
 * these methods need no call order.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.protocol.EposProtocol;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DrawResponse;
import com.talnevel.welriren.data.response.FileUploadResponse;
import com.talnevel.welriren.data.response.MainBankInfoResponse;
import com.talnevel.welriren.data.response.MerchantBalanceResponse;
import com.talnevel.welriren.data.response.MerchantBillListResponse;
import com.talnevel.welriren.data.response.MerchantInfoResponse;
import com.talnevel.welriren.data.response.MerchantQrCodeResponse;
import com.talnevel.welriren.data.response.OpenPayStatusResonse;
import com.talnevel.welriren.data.response.XinShanShopInfoResponse;
import com.talnevel.welriren.data.response.XinShanSubmitResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * The provider given at construction applies to every request this instance sends.
 */
public final class MerchantRepository {
    /**
     * Set once in the constructor and shared by all thirteen request methods.
     */
    private final LifecycleProvider<?> lifecycleProvider;


    /**
     * 商户查询
     */
    public void queryMerchant(String params, PosListener<MerchantInfoResponse> listener) {
        // A null params or listener throws here, before the request exists, so a failed check
        // never reaches the network layer.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        Observable request = TalneVelApiProvider.INSTANCE.getApi().queryMerchant(params);
        // The raw call is wrapped with the lifecycle provider before it goes into the task, so the
        // executed task carries that wrapping.
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        // The tag "merchantQuery" differs from the method name; tags in this class are free text
        // and are not derived from the endpoint.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("merchantQuery", listener), observable);


        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 修改商户基础信息
     */
    public void modifyBase(String params, PosListener<EposProtocol> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Both the base edit and the settlement edit answer with EposProtocol rather than a
        // dedicated response type.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().modifyXinShanBase(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("modifyBase", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 修改结算信息
     */
    public void modifySettle(String params, PosListener<EposProtocol> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        Observable request = TalneVelApiProvider.INSTANCE.getApi().modifyXinShanSettle(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("modifySettle", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 欣闪扫码支付
     */
    public void xinShanScanPay(String params, PosListener<MerchantQrCodeResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Answers with MerchantQrCodeResponse, the same type queryTrade uses, so one listener type
        // can handle both the scan request and later status checks.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().scanPay(params);

        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("mercXinShanScanPay", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 商户余额查询
     */
    public void queryMerchantBalance(String params, PosListener<MerchantBalanceResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The balance request carries only what params holds; no account selection is added here.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().mercQueryBalance(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("mercQueryBalance", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 交易明细查询
     */
    public void queryTradeRecordList(String params, PosListener<MerchantBillListResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Any filtering of the record list must already be encoded in params; nothing is added
        // here.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().queryTradeRecordList(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("queryTradeRecordList", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 开通扫码支付
     */
    public void updateXinShanOpenPayStatus(String params, PosListener<OpenPayStatusResonse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Answers with OpenPayStatusResonse; the listener's type must match that name as spelled.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().updateXinShanOpenPayStatus(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("updateXinShanOpenPayStatus", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 交易查询
     */
    public void queryTrade(String params, PosListener<MerchantQrCodeResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Same response type as xinShanScanPay, sent to a separate status endpoint.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().queryTradeStatus(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("queryTrade", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 提现
     */
    public void draw(String params, PosListener<DrawResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Each call sends a new withdrawal request with no retry or deduplication, so calling
        // twice sends two requests.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().draw(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("draw", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 获取银行卡信息
     */
    public void fetchMainBank(String params, PosListener<MainBankInfoResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Written as a single expression, but it builds the same tagged task as the other methods.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().fetchMainBank(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("fetchMainBank", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /*
        欣闪商户信息查询
     */
    public void getXinShanShopInfo(String params, PosListener<XinShanShopInfoResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The shop-info query uses the same three steps as every other method here.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().getXinShanShopInfo(params);
        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getXinShanShopInfo", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * File Upload
     */
    public void uploadFile(String params, PosListener<FileUploadResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // The upload content is whatever params carries as a string; this method does no file
        // handling.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().fileUpload(params);

        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("fileUpload", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 新增 修改 欣闪商户资料
     */
    public void submitXinShanShop(String params, PosListener<XinShanSubmitResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        // Answers with XinShanSubmitResponse, unlike the base and settlement edits, which get
        // EposProtocol.
        Observable request = TalneVelApiProvider.INSTANCE.getApi().addXinShanMerchant(params);

        Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getXinShanShopInfo", listener), observable);

        RxHttpManager.getInstance().execute(task);
    }

    /**
     * Only stores the provider; no request is made until a method is called.
     */
    public MerchantRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }
}
