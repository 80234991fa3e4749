/*
 * Sends merchant requests for MCC codes, scan-pay report records and merchant image lists, plus
 * image uploads and a four-element check. Each method passes the caller's params string to one
 * TalneVelApiProvider call and binds it to the stored lifecycle provider. It hands the task to
 * RxHttpManager with a labelled RequestSubscriber wrapping the caller's listener. Results come
 * back only through that listener, and the methods share no state beyond the lifecycle provider.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.data.response.MccResponse;
import com.talnevel.welriren.data.response.ScanUploadImageListResponse;
import io.reactivex.Observable;

public final class MerchantApi implements MccApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public MerchantApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void fetchMccList(String params, PosListener<MccResponse> response){
        // Because Observable is raw, the compiler does not check that getScanMcc emits
        // MccResponse.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanMcc(params), lifecycleProvider);
        HttpRequestTask<MccResponse> requestTask = new HttpRequestTask<MccResponse>(new RequestSubscriber("getScanMcc",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }
    public void getScanPayReportRecord(String params, PosListener<InformationReturnResponse> response){
        // Report records are delivered as InformationReturnResponse under the label
        // getScanPayReportRecord.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanPayReportRecord(params), lifecycleProvider);
        HttpRequestTask<InformationReturnResponse> requestTask = new HttpRequestTask<InformationReturnResponse>(new RequestSubscriber("getScanPayReportRecord",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    public void getMerchantImageList(String params, PosListener<ScanUploadImageListResponse> response){
        // Image lists arrive as ScanUploadImageListResponse.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getMerchantImageList(params), lifecycleProvider);
        HttpRequestTask<ScanUploadImageListResponse> requestTask = new HttpRequestTask<ScanUploadImageListResponse>(new RequestSubscriber("getMerchantImageList",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    public void uploadBusinessFillingPic(String params,PosListener<BusinesssFillingUploadPicResponse> response){
        // Uploads through uploadSettleMerchantImage with the label businessFillingImageUpload.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().uploadSettleMerchantImage(params), lifecycleProvider);
        HttpRequestTask<BusinesssFillingUploadPicResponse> requestTask = new HttpRequestTask<BusinesssFillingUploadPicResponse>(new RequestSubscriber("businessFillingImageUpload",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
  }

    public void uploadBusinessFillingImage(String params,PosListener<BusinesssFillingUploadPicResponse> response){
        // Uses uploadMerchantImageFile but the same label, businessFillingImageUpload, as the
        // method above, so the label alone does not tell these two requests apart.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().uploadMerchantImageFile(params), lifecycleProvider);
        HttpRequestTask<BusinesssFillingUploadPicResponse> requestTask = new HttpRequestTask<BusinesssFillingUploadPicResponse>(new RequestSubscriber("businessFillingImageUpload",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    public void fourElementAuth(String params,PosListener<BusinesssFillingUploadPicResponse> response){
        // The four-element check shares the BusinesssFillingUploadPicResponse result type with the
        // upload methods and carries its own label, fourElementAuth.
        Observable ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().fourElementAuth(params), lifecycleProvider);
        HttpRequestTask<BusinesssFillingUploadPicResponse> requestTask = new HttpRequestTask<BusinesssFillingUploadPicResponse>(new RequestSubscriber("fourElementAuth",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

}
