/*
 * Fetches the scan-pay report record through a lazily built MerchantApi and passes the outcome to
 * a BusinessInfoView. fetchBusinessInfo hands its params string and a new anonymous PosListener to
 * getScanPayReportRecord. The listener shows loading in onStatus, casts the data to
 * InformationReturnResponse in onData and shows it, or toasts the error in onFailure. Both the
 * result path and the failure path hide the loading indicator, so either outcome clears what
 * onStatus showed.
 */
package com.talnevel.welriren.ui.scan;

import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.MerchantApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class BusinessInfoPresenterImpl extends BasePresenter<BusinessInfoContract.BusinessInfoView, UenBaseActivity> implements BusinessInfoContract.BusinessInfoPresenter {
   // Property metadata for the lazily created model.
   static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BusinessInfoPresenterImpl.class), "model", "getModel()Lcom/talnevel/welriren/data/model/BusinessInformationModel;"))};
   private final Lazy modelLazy;

   public BusinessInfoPresenterImpl(BusinessInfoContract.BusinessInfoView view, UenBaseActivity activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // The MerchantApi is built by BusinessModelFactory only when getModel() first reads the
      // Lazy; Kotlin's default lazy runs the factory at most once, so later fetches reuse that
      // instance.
      this.modelLazy = LazyKt.lazy(new BusinessModelFactory(activity));
   }

   private final MerchantApi getModel() {
      return (MerchantApi)this.modelLazy.getValue();
   }

   @Override
   public void fetchBusinessInfo(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // A null params string throws before any request is made; the listener is created anew for
      // each call.
      this.getModel().getScanPayReportRecord(params, (new PosListener() {
         public void handleResponse(InformationReturnResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "t");
            // getView() is read again before each call and a null view is skipped, so a response
            // arriving after the view is gone changes nothing on screen.
            BusinessInfoContract.BusinessInfoView view = BusinessInfoPresenterImpl.this.getView();
            if(view != null) {
               view.hideLoading();
            }

            view = BusinessInfoPresenterImpl.this.getView();
            if(view != null) {
               view.showBusinessInfo(response);
            }

         }

         @Override
         public void onData(Object data) {
            // The cast expects the API to deliver an InformationReturnResponse; any other type
            // throws ClassCastException here.
            this.handleResponse((InformationReturnResponse)data);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            BusinessInfoContract.BusinessInfoView view = BusinessInfoPresenterImpl.this.getView();
            if(view != null) {
               // The toast shows the ApiError's toString(), not a separate message field.
               view.showToast(throwable.toString());
            }

            view = BusinessInfoPresenterImpl.this.getView();
            if(view != null) {
               view.hideLoading();
            }

         }

         @Override
         public void onStatus(Disposable disposable) {
            Intrinsics.checkParameterIsNotNull(disposable, "d");
            BusinessInfoContract.BusinessInfoView view = BusinessInfoPresenterImpl.this.getView();
            if(view != null) {
               view.showLoading();
            }

         }
      }));
   }
}
