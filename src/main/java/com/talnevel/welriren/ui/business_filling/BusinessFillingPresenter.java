/*
 * Sends business filing requests through a lazily built shop service and turns each callback into
 * calls on the attached view. requestReport and requestStatus each pass an anonymous PosListener:
 * onStatus shows loading, and onData or onFailure hides it before showing the result or error. The
 * service is created only on the first request, from the activity given to the constructor, and
 * then reused for later requests.
 */
package com.talnevel.welriren.ui.business_filling;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.welriren.data.api.ShopApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BusinessFillingReportResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import com.talnevel.welriren.data.api.ShopRemoteService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

public final class BusinessFillingPresenter extends BasePresenter<BusinessFillingContract.View2, UenBaseActivity> {

    /**
     * Holds the property reference for the lazy shopModel delegate.
     */
    static final /* synthetic */ KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BusinessFillingPresenter.class), "shopModel", "getShopModel()Lcom/talnevel/welriren/data/model/IShopModel;"))};


    /**
     * Filled in by the constructor with a Kotlin lazy value, so the service is built at most once,
     * on first access.
     */
    private final Lazy shopModel$delegate;

    /**
     * Reads the lazy value, which creates the service on first call, and casts it to ShopApi.
     */
    private final ShopApi getShopModel() {
        return (ShopApi) this.shopModel$delegate.getValue();
    }

    /**
     * Params must be non-null; the Kotlin intrinsic check throws before any request is made.
     */
    public void requestReport(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getShopModel().fetchBusinessFillingReport(params, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                // Every view call re-reads getView() and is skipped when it returns null, so with
                // no view attached each step does nothing instead of failing.
                BusinessFillingContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void handleReport(BusinessFillingReportResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                BusinessFillingContract.View2 view = BusinessFillingPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // Only a response code of exactly "00" counts as success: the message is toasted
                // and then image upload is opened. Any other code, including null, passes the
                // message to showSubmitFailed instead.
                if (Intrinsics.areEqual(t.getYlrspcode(), "00")) {
                    view = BusinessFillingPresenter.this.getView();
                    if (view != null) {
                        view.showToast(t.getYlrspmsg());
                    }

                    view = BusinessFillingPresenter.this.getView();
                    if (view != null) {
                        view.navigateToImageUpload();
                    }
                } else {
                    view = BusinessFillingPresenter.this.getView();
                    if (view != null) {
                        view.showSubmitFailed(t.getYlrspmsg());
                    }
                }

            }

            @Override
            public void onData(Object data) {
                // The untyped payload is cast to the report response; a payload of another type
                // throws ClassCastException here.
                this.handleReport((BusinessFillingReportResponse) data);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                BusinessFillingContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = getView();
                if (view != null) {
                    // The report failure path shows the error's getMsg text, while the status path
                    // below uses getMessage.
                    view.showToast(throwable.getMsg());
                }

            }
        }));
    }

    /**
     * Same flow as requestReport, but a successful reply is handed to the view whole, with no
     * response code check.
     */
    public void requestStatus(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getShopModel().fetchBusinessFillingStatus(params, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                BusinessFillingContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void handleStatus(BusinessFillingStatusResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                BusinessFillingContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = getView();
                if (view != null) {
                    view.showStatus(t);
                }

            }

            @Override
            public void onData(Object data) {
                this.handleStatus((BusinessFillingStatusResponse) data);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                BusinessFillingContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = getView();
                if (view != null) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to showToast.
                    view.showToast(String.valueOf(throwable.getMessage()));
                }

            }
        }));
    }

    // Lazily creates the shop model bound to the activity's lifecycle.
    static final class ShopModelFactory extends Lambda implements Function0 {
        /**
         * Kept so the service can be built from this activity when the lazy value is first read.
         */
        final BusinessFillingActivity activity;

        public final ShopRemoteService createShopModel() {
            return new ShopRemoteService(this.activity);
        }

        @Override
        public Object invoke() {
            return this.createShopModel();
        }

        ShopModelFactory(BusinessFillingActivity activity) {
            // Zero is the arity passed to Kotlin's Lambda base for a no-argument function.
            super(0);
            this.activity = activity;
        }
    }

    public BusinessFillingPresenter(BusinessFillingContract.View2 view, BusinessFillingActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Only the factory is stored here; no service exists until getShopModel is first called.
        this.shopModel$delegate = LazyKt.lazy(new ShopModelFactory(activity));
    }
}
