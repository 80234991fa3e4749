/*
 * Fetches a merchant image list through a lazily built MerchantApi and passes the result to the
 * business image view. uploadImage sends the request string with a listener, and the view shows
 * loading when the request subscribes. On success, loading is hidden before the parsed list goes
 * to showImageList. On failure, showUploadFailed runs first and loading is hidden after it. Each
 * view call is skipped when getView() returns null, and the MerchantApi is built once, from the
 * constructor's activity, on the first uploadImage call.
 */
package com.talnevel.welriren.ui.scan.scanBusinessImage;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.MerchantApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ScanUploadImageListResponse;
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

public final class BusinessImagePresenterImpl extends BasePresenter<BusinessImageContract.BusinessImageView, UenBaseActivity> implements BusinessImageContract.BusinessImagePresenter {
    /**
     * Kotlin delegate metadata for the lazy model property; it does not change what is returned.
     */
    static final KProperty[] modelDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BusinessImagePresenterImpl.class), "model", "getModel()Lcom/talnevel/welriren/data/model/BusinessInformationModel;"))};
    /**
     * Holds the MerchantApi until first use; the default Kotlin lazy mode runs the factory at most
     * once.
     */
    private final Lazy<MerchantApi> modelLazy;

    public BusinessImagePresenterImpl(BusinessImageContract.BusinessImageView businessImageView, UenBaseActivity uenBaseActivity) {
        super(businessImageView, uenBaseActivity);
        Intrinsics.checkParameterIsNotNull(businessImageView, "view");
        Intrinsics.checkParameterIsNotNull(uenBaseActivity, "activity");
        // Only the factory is stored; the MerchantApi is created on the first getModel call.
        this.modelLazy = LazyKt.lazy(new BusinessImageModelFactory(uenBaseActivity));
    }

    @Override
    public void uploadImage(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getModel().getMerchantImageList(params, new PosListener() {
            @Override
            public void onData(Object obj) {
                // The cast requires a ScanUploadImageListResponse; another type throws
                // ClassCastException and the view is not updated.
                handleImageList((ScanUploadImageListResponse) obj);
            }

            @Override
            public void onStatus(Disposable disposable) {
                // The Disposable is not kept; its arrival only triggers the loading display.
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                BusinessImageContract.BusinessImageView view = BusinessImagePresenterImpl.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            // Loading is hidden before the list is shown, so the view receives the list with the
            // indicator already gone.
            public void handleImageList(ScanUploadImageListResponse scanUploadImageListResponse) {
                Intrinsics.checkParameterIsNotNull(scanUploadImageListResponse, "t");
                BusinessImageContract.BusinessImageView view = BusinessImagePresenterImpl.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                BusinessImageContract.BusinessImageView view2 = BusinessImagePresenterImpl.this.getView();
                if (view2 != null) {
                    view2.showImageList(scanUploadImageListResponse);
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                // No error details reach the view; it only learns that the request failed.
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                BusinessImageContract.BusinessImageView view = BusinessImagePresenterImpl.this.getView();
                if (view != null) {
                    view.showUploadFailed();
                }
                BusinessImageContract.BusinessImageView view2 = BusinessImagePresenterImpl.this.getView();
                if (view2 != null) {
                    view2.hideLoading();
                }
            }
        });
    }

    /**
     * Returns the cached MerchantApi, building it through BusinessImageModelFactory on the first
     * call.
     */
    private final MerchantApi getModel() {
        return this.modelLazy.getValue();
    }

    /**
     * A no-argument Kotlin function that lazy calls once to build a MerchantApi bound to the
     * captured activity.
     */
    static final class BusinessImageModelFactory extends Lambda implements Function0 {
        final UenBaseActivity activity;

        BusinessImageModelFactory(UenBaseActivity uenBaseActivity) {
            super(0);
            this.activity = uenBaseActivity;
        }

        @Override
        public Object invoke() {
            return createModel();
        }

        public final MerchantApi createModel() {
            return new MerchantApi(this.activity);
        }
    }
}
