/*
 * Drives the registration screen by forwarding each view action to an account model and turning
 * the model's callbacks into view updates. The model is built lazily on first use from the
 * activity passed to the constructor, so it does not exist until a presenter method runs. Each
 * method builds its own callback: onStatus fires when the request starts, onData receives the
 * reply cast to a string, and onFailure shows the error text as a toast. The view is fetched
 * through getView each time a callback runs.
 */
package com.talnevel.welriren.ui.account.register;

import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RegisterPresenterImpl extends BasePresenter<RegisterContract.RegisterView, UenBaseActivity> implements RegisterContract.RegisterPresenter {

    /**
     * Holds the model until first access; assigned once in the constructor and read only through
     * getAccountModel.
     */
    private final Lazy accountModel$delegate;
    /**
     * Metadata for the lazy accountModel property.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RegisterPresenterImpl.class), "accountModel", "getAccountModel()Lcom/talnevel/welriren/data/model/AccountModel;"))};

    @Override
    public void sendCode(String params) {
        // Rejects a null params with an exception before any request is made.
        Intrinsics.checkParameterIsNotNull(params, "params");
        AccountModel model = this.getAccountModel();
        PosListener callback = new PosListener(){

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                // Loading is shown when the request subscribes; the success path here leaves it
                // shown and only calls onCodeSent.
                getView().showLoading();
            }

            @Override
            public void onData(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                getView().onCodeSent();
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                getView().hideLoading();
                getView().showToast(throwable.toString());
            }
        };
        // Passes on the same params string that the view supplied, unchanged.
        model.checkUserExist(params, callback);
    }

    @Override
    public void verifyCode(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        AccountModel model = this.getAccountModel();
        PosListener callback = new PosListener(){
            // Unlike the other two actions, nothing is shown when this request starts, yet both
            // outcomes still call hideLoading.
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }
            @Override
            public void onData(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                getView().hideLoading();
                getView().onVerifySuccess();
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                getView().hideLoading();
                getView().showToast(throwable.toString());
            }

        };
        model.sendVerificationCode(params, callback);
    }

    @Override
    public void submitRegister(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        AccountModel model = this.getAccountModel();
        PosListener callback = new PosListener(){
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                getView().showLoading();
            }

            @Override
            public void onData(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                getView().hideLoading();
                // Success enables the button and failure disables it, so the button's state
                // follows the last registration reply.
                getView().setButtonEnabled(true);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                getView().hideLoading();
                getView().showToast(throwable.toString());
                getView().setButtonEnabled(false);
            }

        };
        model.registerAccount(params, callback);
    }

    private final AccountModel getAccountModel() {
        // The first call runs AccountModelProvider; later calls return that same instance.
        return (AccountModel)this.accountModel$delegate.getValue();
    }

    public RegisterPresenterImpl(RegisterContract.RegisterView view, UenBaseActivity activity) {
        super(view, activity);
        // These null checks run after the superclass constructor has already received both
        // arguments.
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The activity is captured here, but AccountModel is not created until getAccountModel is
        // first called.
        this.accountModel$delegate = LazyKt.lazy(new AccountModelProvider(activity));
    }

}
