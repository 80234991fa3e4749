/*
 * Sends shop-related requests to the server, and every method follows the same three steps. First
 * it null-checks its arguments. Then it builds an Observable with HttpRxObservable.getObservable
 * from a TalneVelApiProvider API method and the stored lifecycle provider. Last, it wraps the
 * caller's PosListener in a RequestSubscriber, pairs that with the observable in an
 * HttpRequestTask, and hands the task to the RxHttpManager singleton. The lifecycle provider,
 * fixed at construction, is the only state the methods share. No method returns data, so the
 * outcome reaches the caller only through the listener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.BusinessFillingReportResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.ShopInfoResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;
import com.talnevel.welriren.data.response.UploadOcrImageResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements ShopApi by turning each call into one request task, and keeps nothing per request
 * beyond the arguments of the call in progress.
 */
public final class ShopRemoteService implements ShopApi {

    /**
     * This is set once in the constructor and passed unchanged to every getObservable call in this
     * class. It is not null-checked here, whereas VersionRemoteService switches to the
     * provider-less overload when its provider is null.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    /**
     * The constructor accepts any provider, including null, and does no other setup.
     */
    public ShopRemoteService(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void fetchShopText(String params, PosListener<String> response) {
        // The checks run before any observable or task is built, so a null argument throws with
        // the parameter's name and no request is started.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // The API method is called here with params passed through as given; this class does not
        // parse, validate or reshape the string.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().perfectShopInfo(params), lifecycleProvider);
        // The first argument is a string literal chosen per method and the second is the caller's
        // listener; RequestSubscriber is the only place the listener is kept.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("zgbPerfectShopInfo", response), observable);
        // Execution is handed off here and the method returns right after, so callers must wait
        // for the listener instead of expecting anything on return.
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopInfo(String params, PosListener<ShopInfoResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // The flow is the same as fetchShopText, but the listener is typed for ShopInfoResponse.
        // Observable and RequestSubscriber are used without type arguments, so if the API method
        // is changed, its result must still match this listener type even though a mismatch would
        // compile.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryShopInfo(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getShopInfo", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopMembersState(String params, PosListener<ShopMembersStateResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls shopMembersState; the listener receives a ShopMembersStateResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shopMembersState(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getShopMembersState", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopRegisterAddress(String params, PosListener<ShopRegisterAddressResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls getShopRegisterAddress under the getShopAddress label; the result type is
        // ShopRegisterAddressResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopRegisterAddress(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getShopAddress", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchShopSettingText(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Despite the method name, this calls shopTradeAddress, reports under the getShopAddress
        // label and gives the listener a plain String.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shopTradeAddress(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getShopAddress", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchInsuranceChannel(String params, PosListener<InsuranceChannelResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls getShopSwitch under the insuranceChannelList label; the listener receives an
        // InsuranceChannelResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getShopSwitch(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("insuranceChannelList", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchFlashPayInfo(String params, PosListener<FlashPayResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls getYsfconfig; the listener receives a FlashPayResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getYsfconfig(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getYsfconfig", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void submitShopText(String params, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Although named submit, this follows the same path as the fetch methods:
        // oneClickCardBinding is called with params and the listener gets a String.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().oneClickCardBinding(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("oneClickCardBinding", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 进件填写，进件文本信息
     */
    @Override
    public void fetchBusinessFillingReport(String params, PosListener<BusinessFillingReportResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls ylReport under the businessFillingTextSubmit label; the result type is
        // BusinessFillingReportResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().ylReport(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("businessFillingTextSubmit", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 进件填写，检查商户报备状态
     */
    @Override
    public void fetchBusinessFillingStatus(String params, PosListener<BusinessFillingStatusResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls getYlReportMessage; the result arrives as a BusinessFillingStatusResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getYlReportMessage(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("businessFillingStatus", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 进件填写，上传图片
     */
    public void uploadBusinessFillingImage(String params, PosListener<BusinesssFillingUploadPicResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Only a String goes to updateCommercialImagesReport; this class does no file or byte
        // handling.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().updateCommercialImagesReport(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("businessFillingImageUpload", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 进件填写，一次上传全部图片
     */
    public void uploadAllBusinessFillingImages(String params, PosListener<BusinesssFillingUploadPicResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // This shares the BusinesssFillingUploadPicResponse listener type with
        // uploadBusinessFillingImage but calls uploadAllBankFile under its own label.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().uploadAllBankFile(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("businessFillingImageUploadAll", listener), observable);
        RxHttpManager.getInstance().execute(task);

    }

    /**
     * 验证商家人脸状态
     */
    @Override
    public void fetchShopAuthStatus(String params, PosListener<AuthFaceStatusResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls checkFaceAuthed; the listener receives an AuthFaceStatusResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkFaceAuthed(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("checkFaceAuthed", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 识别图片接口
     */
    @Override
    public void uploadOcrImage(String params, PosListener<UploadOcrImageResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The API method has the same name as this one, and params is passed through untouched as
        // in the other methods.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().uploadOcrImage(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("uploadOcrImage", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }


    /**
     * This uses the same AuthFaceStatusResponse listener type as fetchShopAuthStatus and
     * fetchShopVerifyStatus, so all three callers read results of one shape.
     */
    @Override
    public void fetchShopFaceStatus(String params, PosListener<AuthFaceStatusResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls ocrOpenAndFaceCloseSwitch under a label of the same name.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().ocrOpenAndFaceCloseSwitch(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("ocrOpenAndFaceCloseSwitch", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    /**
     * 保存商家ocr和实名信息 --等待人脸返回状态
     */
    @Override
    public void fetchShopVerifyStatus(String params, PosListener<AuthFaceStatusResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls saveShopOcrInfo; the label is spelled saveShopOCRInfo, with different capitals
        // from the API method name.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().saveShopOcrInfo(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("saveShopOCRInfo", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
