/*
 * Sends card-authentication requests: card-image recognition, picture upload, real-name checks,
 * bank-name OCR, card binding, the card record list and a status switch. Every method builds its
 * call from TalneVelApiProvider's shared API with the caller's params string. It wraps the call
 * with the one stored lifecycle provider and runs it through RxHttpManager. A RequestSubscriber
 * holding a fixed label and the caller's PosListener receives the result. Nothing is returned, and
 * calls may be made in any order.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.BankCardRecordResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;
import io.reactivex.Observable;

public final class CardAuthApi implements AuthVerifyApi {
    /**
     * Set once in the constructor and given to every request made through this instance.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public CardAuthApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void fetchAuthRecord(String params, PosListener<String> response){
        // The fully qualified raw Observable means the compiler does not check that
        // bankCardRecognition's items match the listener's String type; the label is
        // uploadBankCardImage.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().bankCardRecognition(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<String>(new RequestSubscriber("uploadBankCardImage",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void uploadAuthPic(String params, PosListener<AuthUploadPicResponse> response){
        // addRnImage's result is delivered as AuthUploadPicResponse.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().addRnImage(params), lifecycleProvider);
        HttpRequestTask<AuthUploadPicResponse> requestTask = new HttpRequestTask<AuthUploadPicResponse>(new RequestSubscriber("uploadAuthPic",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void fetchAuthToken(String params, PosListener<String> response){
        // Calls realNameAuthTwo but labels the request realNameAuth.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().realNameAuthTwo(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<String>(new RequestSubscriber("realNameAuth",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void recognizeCardOcr(String params, PosListener<CardAuthOcrResponse> response){
        // Bank-name OCR via getBankNameOcr, labelled cardAuthGetBankName, delivered as
        // CardAuthOcrResponse.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getBankNameOcr(params), lifecycleProvider);
        HttpRequestTask<CardAuthOcrResponse> requestTask = new HttpRequestTask<CardAuthOcrResponse>(new RequestSubscriber("cardAuthGetBankName",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    @Override
    public void submitAuthText(String params, PosListener<String> response){
        // Binding goes through bindDebitAndBankCard under the label cardAuthQuickPay, with a
        // String result.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().bindDebitAndBankCard(params), lifecycleProvider);
        HttpRequestTask<String> requestTask = new HttpRequestTask<String>(new RequestSubscriber("cardAuthQuickPay",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }

    public  void cardAuthQuickPayRecord(String params, PosListener<BankCardRecordResponse> response){
        // Has no @Override and reads myBankList, returning a BankCardRecordResponse to the
        // listener.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().myBankList(params), lifecycleProvider);
        HttpRequestTask<BankCardRecordResponse> requestTask = new HttpRequestTask<BankCardRecordResponse>(new RequestSubscriber("cardAuthQuickPayRecord",response), ob);
        RxHttpManager.getInstance().execute(requestTask);

    }
    @Override
    public void fetchAuthStatus(String params, PosListener<AuthFaceStatusResponse> response) {
        // ocrOpenAndFaceCloseSwitch is labelled switchOCRStatus, and its result is typed
        // AuthFaceStatusResponse.
        io.reactivex.Observable  ob = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().ocrOpenAndFaceCloseSwitch(params), lifecycleProvider);
        HttpRequestTask<AuthFaceStatusResponse> requestTask = new HttpRequestTask<AuthFaceStatusResponse>(new RequestSubscriber("switchOCRStatus",response), ob);
        RxHttpManager.getInstance().execute(requestTask);
    }
}
