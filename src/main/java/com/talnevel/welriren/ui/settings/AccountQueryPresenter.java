package com.talnevel.welriren.ui.settings;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Presenter for the forgotten-password steps: the account lookup, the SMS code, then the reset
 * (resetPassword) and the password change (changePassword). Each call hands the model a
 * PosListener whose callbacks drive the loading indicator and messages on the view.
 */
public final class AccountQueryPresenter extends BasePresenter<SettingsContract.SettingsView, UenBaseActivity> {
    private final Lazy accountModelLazy;
    /**
     * Holds the reflected "accountModel" property.
     */
    static final KProperty[] modelProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountQueryPresenter.class), "accountModel", "getAccountModel()Lcom/talnevel/welriren/data/model/AccountModel;"))};


    /**
     * Looks up a user by the given request string. A successful response still shows "未查询到该用户", so
     * the view treats success here as "no such user". A failure goes to the view's showLoading instead.
     */
    public void queryUser(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().checkUserExist(params, new PosListener() {

            @Override
            public void onData(Object result) {
                // The cast assumes the model delivers a String. Any other result type throws
                // ClassCastException on this callback.
                onSuccess((String) result);
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                AccountQueryPresenter.this.getView().showProgressDialog();
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountQueryPresenter.this.getView().hideProgressDialog();
                AccountQueryPresenter.this.getView().showToast("未查询到该用户");
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                // This path does not call hideProgressDialog. The view's showLoading is left to
                // clear the indicator that onStatus showed.
                AccountQueryPresenter.this.getView().showLoading();
            }
        });
    }


    /**
     * onStatus does nothing here, so no loading indicator is shown. The hideProgressDialog calls on
     * success and failure still run against whatever state the view has.
     */
    public void sendVerificationCode(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().sendVerificationCode(params, new PosListener() {

            @Override
            public void onData(Object result) {
                onSuccess((String) result);
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountQueryPresenter.this.getView().hideProgressDialog();
                AccountQueryPresenter.this.getView().onVerificationCodeSent();
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                AccountQueryPresenter.this.getView().hideProgressDialog();
                AccountQueryPresenter.this.getView().showToast(apiError.toString());
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
            }
        });
    }


    /**
     * On success only onPasswordReset is called, with no hideProgressDialog. Dismissing the
     * indicator from onStatus is left to that view callback. Failure hides it and shows the error
     * text.
     */
    public void resetPassword(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().forgetPassword(params, new PosListener() {

            @Override
            public void onData(Object result) {
                onSuccess((String) result);
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                AccountQueryPresenter.this.getView().showProgressDialog();
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountQueryPresenter.this.getView().onPasswordReset();
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                AccountQueryPresenter.this.getView().hideProgressDialog();
                AccountQueryPresenter.this.getView().showToast(apiError.toString());
            }
        });
    }


    /**
     * Unlike resetPassword, no loading indicator is shown when the call starts. Success only
     * notifies the view, and failure hides loading and shows the error.
     */
    public void changePassword(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().changePassword(params, new PosListener() {

            @Override
            public void onData(Object result) {
                onSuccess((String) result);
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountQueryPresenter.this.getView().hideLoading();
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                AccountQueryPresenter.this.getView().hideProgressDialog();
                AccountQueryPresenter.this.getView().showToast(apiError.toString());
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
            }
        });
    }

    /**
     * The model is built on first use by AccountModelFactory and the same instance is reused
     * afterwards.
     */
    private final AccountModel getAccountModel() {
        return (AccountModel) this.accountModelLazy.getValue();
    }


    /**
     * Factory for the lazy model. It wraps the activity as the LifecycleProvider, so requests are
     * tied to that activity's lifecycle.
     */
    static final class AccountModelFactory extends Lambda implements Function0 {
        final UenBaseActivity activity;


        @Override
        public Object invoke() {
            return createModel();
        }


        public final AccountModel createModel() {
            return new AccountModel(this.activity);
        }


        AccountModelFactory(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }
    }


    public AccountQueryPresenter(SettingsContract.SettingsView view, UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The lazy delegate is created here but not invoked. No AccountModel exists until the
        // first request method runs.
        this.accountModelLazy = LazyKt.lazy(new AccountModelFactory(activity));
    }
}
