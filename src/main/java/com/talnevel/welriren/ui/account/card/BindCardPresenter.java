/*
 * Turns bank-card actions into requests on two lazily built API objects and maps each request's
 * callbacks onto the BankInfoContract.View. queryCardInfo uses the auth API, while queryBankInfo,
 * verifyCardInfo, changeCardInfo, submitCardInfo and checkPassword use the card API. Apart from
 * checkPassword, each listener shows loading in onStatus. On success or failure it then hides
 * loading and reports a result or a toast. checkPassword only sets the button's enabled state.
 * Every view call is skipped when getView() returns null.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.util.xml.XmlParser;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.BankApi;
import com.talnevel.welriren.data.api.CardAuthApi;
import com.talnevel.welriren.data.response.BankInfoResponse;
import com.talnevel.welriren.data.response.CommonBaseResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Map;

public final class BindCardPresenter extends BasePresenter<BankInfoContract.View,UenBaseActivity>{

    /**
     * Property descriptors for the two lazy delegates, in the order cardModel, authModel.
     */
    static final KProperty[] delegates = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BindCardPresenter.class),
            "cardModel", "getCardModel()Lcom/talnevel/welriren/data/model/ICardModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BindCardPresenter.class),
                    "authModel", "getAuthModel()Lcom/talnevel/welriren/data/model/AuthModel;"))
    };

    /**
     * Only wraps the two factories in Lazy delegates. Neither API object exists until the first
     * request that needs it, and each is then built around the activity passed in here.
     */
    public BindCardPresenter( BankInfoContract.View view,  UenBaseActivity activity) {
        super(view, activity);
        cardModel = LazyKt.lazy(new CardModelFactory(activity));
        authModel = LazyKt.lazy(new AuthModelFactory(activity));
    }

    /**
     * Card API, used by every request method except queryCardInfo.
     */
    private final Lazy cardModel;
    /**
     * Auth API, used only by queryCardInfo.
     */
    private final Lazy authModel;

    private final CardAuthApi getAuthModel() {
        // The Lazy's first call builds the model and later calls return the same instance.
        return (CardAuthApi) authModel.getValue();

    }


    /**
     * Unwraps the Lazy the same way getAuthModel does. The object CardModelFactory builds must be
     * castable to BankApi, or this throws ClassCastException.
     */
    private final BankApi getCardModel() {
        return (BankApi) cardModel.getValue();

    }


    public void  queryCardInfo(String params) {
        // The reply arrives as a raw string, and handleString, a plain method of this listener,
        // does the parsing.
        getAuthModel().fetchAuthRecord(params, new PosListener<String>() {
            @Override
            public void onData(String data) {
                handleString(data);
            }

            @Override
            public void onStatus(Disposable d) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.showLoading();
                }

            }

            public void handleString(String t) {
                // A null map skips showCardInfo, but loading is still hidden below, so an
                // unparseable reply does not leave the indicator showing.
                Map<String,String> map = XmlParser.parseToMap(t);
                if (map != null) {
                    BankInfoContract.View view =  getView();
                    if (view!=null){
                        // Keys TYPE and CARDNUMBER are looked up exactly as written, and a key
                        // absent from the map passes null to showCardInfo.
                        view.showCardInfo(map.get("TYPE"),map.get("CARDNUMBER"));
                    }

                }
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }            }

            @Override
            public void onFailure(ApiError throwable) {
                // getView() is read again before each view call, so every step does its own null
                // check rather than sharing one.
                BankInfoContract.View view =  getView();
                if (view!=null){
                    // The other failure handlers show getMsg(), but this one toasts the full
                    // ApiError.toString() text.
                    view.showToast(throwable.toString());
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.hideLoading();
                }
            }

        });
    }


    public void  queryBankInfo(String params) {
        getCardModel().fetchBankInfo(params, new PosListener<BankInfoResponse>() {
            @Override
            public void onData(BankInfoResponse data) {
                // The typed BankInfoResponse is handled directly, with no XML parsing as in
                // queryCardInfo.
                handleBankInfo(data);
            }

            @Override
            public void onStatus(Disposable d) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.showLoading();
                }

            }

            public void handleBankInfo(BankInfoResponse t) {
                // Loading is hidden before the result is shown, the reverse of queryCardInfo's
                // order. Every later handler except checkPassword's keeps this hide-then-report
                // order.
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showBankInfo(t);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                // Failure hides loading and toasts getMsg(), and showBankInfo is not called.
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showToast(throwable.getMsg());
                }
            }

        });
    }


    /**
     * Checks the card with the platform. Any successful response, whatever its content, is reported
     * as onCardVerified.
     */
    public void  verifyCardInfo(String params) {
        getCardModel().fetchCommonResult(params, new PosListener<CommonBaseResponse>() {
            @Override
            public void onData(CommonBaseResponse data) {
                handleCommonResult(data);
            }

            @Override
            public void onStatus(Disposable d) {
                // Hiding happens in both outcome branches below, so the indicator is cleared
                // whether or not the check succeeds.
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.showLoading();
                }

            }

            public void handleCommonResult(CommonBaseResponse t) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.onCardVerified();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                // A failed check hides loading and shows the error message, and onCardVerified is
                // not called.
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showToast(throwable.getMsg());
                }
            }

        });
    }

    /**
     * Binds the settlement card. A successful string reply is reported through showBindSuccess;
     * the body is not inspected.
     */
    public void  changeCardInfo(String params) {
        // submitCardInfo below has the same callbacks and differs only in calling updateBankCard
        // instead of fetchSettlementInfo.
        getCardModel().fetchSettlementInfo(params, new PosListener<String>() {
            @Override
            public void onData(String data) {
                handleString(data);
            }

            @Override
            public void onStatus(Disposable d) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.showLoading();
                }

            }


            public void handleString(String t) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showBindSuccess();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showToast(throwable.getMsg());
                }
            }

        });
    }


    /**
     * Changes the settlement card. As in changeCardInfo, any successful reply ends in
     * showBindSuccess without reading the body.
     */
    public void  submitCardInfo(String params) {
        getCardModel().updateBankCard(params, new PosListener<String>() {
            @Override
            public void onData(String data) {
                handleString(data);
            }

            @Override
            public void onStatus(Disposable d) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.showLoading();
                }

            }


            public void handleString(String t) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showBindSuccess();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    view.hideLoading();
                }
                BankInfoContract.View view2 =  getView();
                if (view2!=null){
                    view2.showToast(throwable.getMsg());
                }
            }

        });
    }

    // 请求失败时，若 isFailureResp 为 true，仍启用按钮
    public void checkPassword(String params, final boolean enable, final  boolean isFailureResp) {
        // The request goes through deleteBankCard on the card API, and the only view effect of
        // this method is the button state.
        getCardModel().deleteBankCard(params, new PosListener<String>() {
            @Override
            public void onData(String data) {
                handleString(data);
            }

            @Override
            public void onStatus(Disposable d) {}
            @Override
            public void onFailure(ApiError throwable) {
                // With isFailureResp false, a failure leaves the button unchanged and shows no
                // message.
                if (isFailureResp) {
                    BankInfoContract.View view =  getView();
                    if (view!=null){
                        view.setButtonEnabled(true);
                    }

                }
            }

            public void handleString(String res) {
                BankInfoContract.View view =  getView();
                if (view!=null){
                    // Any successful reply sets the button to the caller's enable value, whatever
                    // the body says. For example, enable=false with isFailureResp=true disables
                    // the button on success but enables it on failure.
                    view.setButtonEnabled(enable);
                }            }



        });
    }
}
