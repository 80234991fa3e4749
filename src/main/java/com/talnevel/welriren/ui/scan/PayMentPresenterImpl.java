/*
 * Sends a params string to PayApi.checkOpenScan and passes the PayMentTypeResponse to a
 * PayMentView. The PayApi is built lazily on the first getModel() call. A new PosListener per
 * request shows loading in onStatus, hides it and shows the response in onData, or toasts the
 * error and hides it in onFailure, so each outcome clears the indicator. Each view call re-reads
 * getView() and skips a null view.
 */
package com.talnevel.welriren.ui.scan;

import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.PayMentTypeResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PayMentPresenterImpl extends BasePresenter<PayMentContract.PayMentView, UenBaseActivity> implements PayMentContract.PayMentPresenter {
   // Property metadata for the lazily created model.
   static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PayMentPresenterImpl.class), "model", "getModel()Lcom/talnevel/welriren/data/model/ScanPayModel;"))};
   private final Lazy modelLazy;

   public PayMentPresenterImpl(PayMentContract.PayMentView view, UenBaseActivity activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // PayModelFactory runs only on the first getModel() read and at most once under Kotlin's
      // default lazy, so every fetch shares one PayApi.
      this.modelLazy = LazyKt.lazy(new PayModelFactory(activity));
   }

   private final PayApi getModel() {
      return (PayApi)this.modelLazy.getValue();
   }

   @Override
   public void fetchPayMentType(String params) {
      // A null params string throws here, before the request is sent.
      Intrinsics.checkParameterIsNotNull(params, "params");
      this.getModel().checkOpenScan(params, (new PosListener() {
         public void handleResponse(PayMentTypeResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "t");
            PayMentContract.PayMentView view = PayMentPresenterImpl.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            // The view is fetched again rather than reused, because it may have gone away between
            // the two calls.
            view = PayMentPresenterImpl.this.getView();
            if(view != null) {
               view.showPayMentType(response);
            }

         }

         @Override
         public void onData(Object data) {
            // The cast expects a PayMentTypeResponse; any other type throws ClassCastException.
            this.handleResponse((PayMentTypeResponse)data);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            PayMentContract.PayMentView view = PayMentPresenterImpl.this.getView();
            if(view != null) {
               // The toast text is the ApiError's toString().
               view.showToast(throwable.toString());
            }

            view = PayMentPresenterImpl.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(Disposable disposable) {
            Intrinsics.checkParameterIsNotNull(disposable, "d");
            PayMentContract.PayMentView view = PayMentPresenterImpl.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }
}
