/*
 * Runs the password-change screen's two server calls, changePassword and sendVerificationCode,
 * each passing the request string to one shared AccountModel together with a PosListener. In both,
 * onStatus shows the view's loading state, and success or failure hides it before either notifying
 * the view or showing the error as a toast. The model is built on first use from the activity
 * passed to the constructor and reused for every later call.
 */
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
 * Presenter for the password change and its SMS code. Both calls show loading when they
 * start and hide it on success or failure.
 */
public final class AccountVerifyPresenter extends BasePresenter<SettingsContract2.View2, UenBaseActivity> implements SettingsContract2.Presenter {
    private final Lazy accountModelLazy;
    /**
     * Reflected "accountModel" property.
     */
    static final KProperty[] modelProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountVerifyPresenter.class), "accountModel", "getAccountModel()Lcom/talnevel/welriren/data/model/AccountModel;"))};


    /**
     * Only params is sent to the model. pwd is kept in the listener and handed back to the view
     * unchanged once verification succeeds.
     */
    @Override
    public void changePassword(String params, final String pwd) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(pwd, "pwd");
        // Only the listener captures pwd, which is why the parameter is final; the model never
        // sees it.
        getAccountModel().changePassword(params, new PosListener() {

            @Override
            public void onData(Object result) {
                // The untyped result is cast to String, so a non-String result throws
                // ClassCastException, and a null one fails the parameter check in onSuccess.
                onSuccess((String) result);
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                // Every loading state shown here is paired with a hideLoading in both onSuccess
                // and onFailure.
                AccountVerifyPresenter.this.getView().showLoading();
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountVerifyPresenter.this.getView().hideLoading();
                AccountVerifyPresenter.this.getView().onPasswordChanged(pwd);
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                AccountVerifyPresenter.this.getView().hideLoading();
                // The toast text is ApiError.toString(), not a separate message field.
                AccountVerifyPresenter.this.getView().showToast(apiError.toString());
            }
        });
    }


    @Override
    public void sendVerificationCode(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Same listener shape as changePassword, but success calls onVerificationCodeSent and
        // carries no extra value.
        getAccountModel().sendVerificationCode(params, new PosListener() {

            @Override
            public void onData(Object result) {
                onSuccess((String) result);
            }


            @Override
            public void onStatus(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                AccountVerifyPresenter.this.getView().showLoading();
            }


            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountVerifyPresenter.this.getView().hideLoading();
                AccountVerifyPresenter.this.getView().onVerificationCodeSent();
            }


            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                AccountVerifyPresenter.this.getView().hideLoading();
                AccountVerifyPresenter.this.getView().showToast(apiError.toString());
            }
        });
    }

    /**
     * Lazy.getValue runs AccountModelFactory once and returns the cached instance on later calls.
     */
    private final AccountModel getAccountModel() {
        return (AccountModel) this.accountModelLazy.getValue();
    }


    /**
     * Function0 supplier for the lazy holder; it keeps the activity so the model can be built
     * later.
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


    public AccountVerifyPresenter(SettingsContract2.View2 view, UenBaseActivity activity) {
        // The parameter checks run after super has already received view and activity.
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Only the factory is stored here, so no AccountModel exists until the first call reaches
        // getAccountModel.
        this.accountModelLazy = LazyKt.lazy(new AccountModelFactory(activity));
    }
}
