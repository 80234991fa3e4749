/*
 * Connects a withdrawal screen to the withdrawal backend. Each public method passes its request
 * string to a lazily built IWithdrawalModel, together with an anonymous PosListener that sends the
 * outcome back to the WithdrawView. For account info, pay status and submit, onStatus shows a
 * loading indicator when the request starts, and both success and failure hide it. On success, the
 * untyped onData result is cast to the expected response type and forwarded. The model is created
 * on the first request, not in the constructor.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.IWithdrawalModel;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class WithdrawPresenter extends BasePresenter<WithdrawContract.WithdrawView, WithdrawActivity> {
   // Property metadata for the lazily created model
   static final KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WithdrawPresenter.class), "wModel", "getWModel()Lcom/talnevel/welriren/data/model/IWithdrawalModel;"))};
   /**
    * Lazy holder whose factory creates the WithdrawRepository on the first getWModel call; later
    * calls return that same instance.
    */
   private final Lazy wModel;

   public WithdrawPresenter(WithdrawContract.WithdrawView view, WithdrawActivity activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // Only the delegate is built here, so no repository is constructed until a request is made.
      this.wModel = LazyKt.lazy(new WithdrawModelFactory(activity));
   }

   // Gives the anonymous callbacks direct access to the view field
   public static final WithdrawContract.WithdrawView access$getView$p(WithdrawPresenter presenter) {
      return presenter.getView();
   }

   private final IWithdrawalModel getWModel() {
      // The value comes only from the lazy delegate.
      return (IWithdrawalModel)this.wModel.getValue();
   }

   public void checkPayStatus(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // The checkPayPwd result arrives as a CheckPayStatusResponse and is passed to showPayStatus.
      this.getWModel().checkPayPwd(data, (new PosListener() {
         public void handleResult(CheckPayStatusResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            // getView is read again and null-checked before each view call, so a missing view
            // makes that step do nothing instead of throwing.
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showPayStatus(t);
            }

         }

         @Override
         public void onData(Object result) {
            // The cast throws ClassCastException on any other type; a null result passes the cast
            // but is then rejected by handleResult's parameter check.
            this.handleResult((CheckPayStatusResponse)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            // A failure only hides the loading indicator; the error text is not passed to the
            // view.
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   public void loadAccountInfo(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // Follows the same loading pattern as checkPayStatus and delivers an AccountInfoResponse to
      // showAccountInfo.
      this.getWModel().getWithdrawalInfo(data, (new PosListener() {
         public void handleResult(AccountInfoResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showAccountInfo(t);
            }

         }

         @Override
         public void onData(Object result) {
            this.handleResult((AccountInfoResponse)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }

   public void loadPreInfo(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // Unlike the other requests, this one shows no loading indicator: onStatus does nothing, and
      // success calls showPreInfo directly.
      this.getWModel().getWithdrawCashPre(data, (new PosListener() {
         public void handleResult(AccountInfoPreResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            WithdrawPresenter.access$getView$p(WithdrawPresenter.this).showPreInfo(t);
         }

         @Override
         public void onData(Object result) {
            this.handleResult((AccountInfoPreResponse)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               // On failure, the ApiError message is shown as a toast, and there is no loading
               // indicator to hide.
               view.showToast(throwable.getMsg());
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
         }
      }));
   }

   public void submitWithdraw(String data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // withdrawCash delivers a String that is checked for non-null but otherwise ignored; success
      // only triggers showWithdrawSuccess.
      this.getWModel().withdrawCash(data, (new PosListener() {
         public void handleResult(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showWithdrawSuccess();
            }

         }

         @Override
         public void onData(Object result) {
            this.handleResult((String)result);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            // A failure hides loading, then passes the message to showWithdrawError and shows the
            // same message as a toast, in that order.
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showWithdrawError(throwable.getMsg());
            }

            view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showToast(throwable.getMsg());
            }

         }

         @Override
         public void onStatus(io.reactivex.disposables.Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            WithdrawContract.WithdrawView view = WithdrawPresenter.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }
}
