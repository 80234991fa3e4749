/*
 * Runs pay-password requests for a view. setPassword and verifyPassword go to a lazily built
 * IWithdrawalModel (resetPayPwd and initPayPwd), while verifySmsCode goes to a lazily built
 * AccountModel's sendVerificationCode. Each call passes an anonymous PosListener that casts the
 * untyped result to String and turns the outcome into view callbacks. The two delegates are
 * independent, so sending only SMS codes never constructs the withdrawal repository, and the
 * reverse also holds.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.data.api.IWithdrawalModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PasswordPresenter extends BasePresenter<PasswordContract.PasswordView, UenBaseActivity> implements PasswordContract.PasswordActions {
   // Property metadata for the lazily created models
   static final KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PasswordPresenter.class), "wModel", "getWModel()Lcom/talnevel/welriren/data/model/IWithdrawalModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PasswordPresenter.class), "accountModel", "getAccountModel()Lcom/talnevel/welriren/data/model/AccountModel;"))};
   /**
    * Lazily created AccountModel, used only by verifySmsCode.
    */
   private final Lazy accountModel;
   /**
    * Lazily created WithdrawRepository, used by setPassword and verifyPassword.
    */
   private final Lazy wModel;

   public PasswordPresenter(PasswordContract.PasswordView view, UenBaseActivity activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // Both factories receive the same activity, and nothing is built until a getter is first
      // called.
      this.wModel = LazyKt.lazy(new PasswordWithdrawModelFactory(activity));
      this.accountModel = LazyKt.lazy(new AccountModelFactory(activity));
   }

   private final AccountModel getAccountModel() {
      return (AccountModel)this.accountModel.getValue();
   }

   private final IWithdrawalModel getWModel() {
      return (IWithdrawalModel)this.wModel.getValue();
   }

   @Override
   public void setPassword(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // The contract's setPassword is carried out by the model's resetPayPwd; on success, loading
      // is hidden before showPasswordSet.
      this.getWModel().resetPayPwd(data, (new PosListener() {
         public void handleResult(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showPasswordSet();
            }

         }

         @Override
         public void onData(Object result) {
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            // A failure hides loading, then passes the ApiError message to showError.
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showError(throwable.getMsg());
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   @Override
   public void verifyPassword(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // verifyPassword is carried out by initPayPwd; on success, loading is hidden before
      // showPasswordVerified.
      this.getWModel().initPayPwd(data, (new PosListener() {
         public void handleResult(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showPasswordVerified();
            }

         }

         @Override
         public void onData(Object result) {
            // A non-String result throws ClassCastException here; a null result is rejected by
            // handleResult's parameter check.
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            // Here a failure only hides loading, and no error message reaches the view.
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   @Override
   public void verifySmsCode(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // This request shows no loading indicator because onStatus does nothing, yet both outcomes
      // call hideLoading.
      this.getAccountModel().sendVerificationCode(data, (new PosListener() {
         public void handleResult(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            PasswordPresenter.this.getView().hideLoading();
            PasswordPresenter.this.getView().showSmsSuccess();
         }

         @Override
         public void onData(Object result) {
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            PasswordPresenter.this.getView().hideLoading();
            // The toast uses throwable.toString() rather than getMsg(), so it shows the ApiError's
            // string form.
            PasswordPresenter.this.getView().showToast(throwable.toString());
         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
         }
      }));
   }
}
