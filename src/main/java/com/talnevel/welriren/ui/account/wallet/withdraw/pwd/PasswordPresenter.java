package com.talnevel.welriren.ui.account.wallet.withdraw.pwd;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.data.api.IWithdrawalModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import d.Lazy;
import d.LazyKt;
import d.c.a.Function0;
import d.c.b.Intrinsics;
import d.c.b.PropertyReference1Impl;
import d.c.b.Reflection;
import d.e.KProperty;

/**
 * Handles setting and verifying the pay password and checking the SMS code; each model is built
 * lazily on first use.
 */
public final class PasswordPresenter extends BasePresenter<PasswordContract.PasswordView, UenBaseActivity> implements PasswordContract.PasswordActions {
   // Property metadata for the lazily created models
   static final KProperty[] delegates = new KProperty[]{Reflection.a(new PropertyReference1Impl(Reflection.H(PasswordPresenter.class), "wModel", "getWModel()Lcom/talnevel/welriren/data/model/IWithdrawalModel;")), Reflection.a(new PropertyReference1Impl(Reflection.H(PasswordPresenter.class), "accountModel", "getAccountModel()Lcom/talnevel/welriren/data/model/AccountModel;"))};
   private final Lazy accountModel;
   private final Lazy wModel;

   public PasswordPresenter(PasswordContract.PasswordView view, UenBaseActivity activity) {
      super(view, activity);
      Intrinsics.e(view, "view");
      Intrinsics.e(activity, "activity");
      this.wModel = LazyKt.i((Function0)(new PasswordWithdrawModelFactory(activity)));
      this.accountModel = LazyKt.i((Function0)(new AccountModelFactory(activity)));
   }

   private final AccountModel getAccountModel() {
      Lazy lazy = this.accountModel;
      // Index 1 belongs to accountModel and index 0 to wModel, in the order of the delegates
      // array.
      KProperty property = delegates[1];
      return (AccountModel)lazy.getValue();
   }

   private final IWithdrawalModel getWModel() {
      Lazy lazy = this.wModel;
      KProperty property = delegates[0];
      return (IWithdrawalModel)lazy.getValue();
   }

   @Override
   public void setPassword(String data) {
      Intrinsics.e(data, "data");
      // resetPayPwd is behind setPassword; on failure the server message goes to showError.
      this.getWModel().resetPayPwd(data, (PosListener)(new PosListener() {
         public void handleResult(String t) {
            Intrinsics.e(t, "t");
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
            Intrinsics.e(throwable, "throwable");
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
         public void onStatus(c.a.b.b_2 d) {
            Intrinsics.e(d, "d");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   @Override
   public void verifyPassword(String data) {
      Intrinsics.e(data, "data");
      // verifyPassword calls initPayPwd; on failure only loading is hidden and no error is shown.
      this.getWModel().initPayPwd(data, (PosListener)(new PosListener() {
         public void handleResult(String t) {
            Intrinsics.e(t, "t");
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
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.e(throwable, "throwable");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(c.a.b.b_2 d) {
            Intrinsics.e(d, "d");
            PasswordContract.PasswordView view = PasswordPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   @Override
   public void verifySmsCode(String data) {
      Intrinsics.e(data, "data");
      this.getAccountModel().checkSmsCode(data, (PosListener)(new PosListener() {
         public void handleResult(String t) {
            Intrinsics.e(t, "t");
            // Uses getView() without a null check, so a reply after the view detaches will throw.
            PasswordPresenter.this.getView().hideLoading();
            PasswordPresenter.this.getView().showSmsSuccess();
         }

         @Override
         public void onData(Object result) {
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.e(throwable, "throwable");
            PasswordPresenter.this.getView().hideLoading();
            // The message comes from throwable.toString(), not getMsg() as in the other handlers.
            PasswordPresenter.this.getView().showMessage(throwable.toString());
         }

         @Override
         public void onStatus(c.a.b.b_2 d) {
            // No loading is shown at the start, yet success and failure both call hideLoading.
            Intrinsics.e(d, "d");
         }
      }));
   }
}
