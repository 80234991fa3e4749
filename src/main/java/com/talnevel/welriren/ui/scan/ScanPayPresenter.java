/*
 * Sends a scan-pay request through a lazily built PayApi and turns its callbacks into changes on
 * the scan status view. The PayApi is built from the constructor's activity on the first
 * requestScanPay call and reused after that. When the request subscribes, the view shows loading.
 * On data it hides loading and shows progress. On failure it toasts the error text and hides both
 * loading and progress. Each view call first checks that getView() is not null, so callbacks that
 * arrive with no view attached change nothing.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.data.callback.PosListener;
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

public final class ScanPayPresenter extends BasePresenter<ScanStatusContract.ScanStatusView, UenBaseActivity> {
    /**
     * Kotlin delegate metadata for the lazy model property; it has no effect on the value returned.
     */
    static final KProperty[] modelDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ScanPayPresenter.class), "model", "getModel()Lcom/talnevel/welriren/data/model/ScanPayModel;"))};
    /**
     * Holds the PayApi until it is first needed; Kotlin's default lazy mode is synchronized, so
     * the factory runs at most once per presenter.
     */
    private final Lazy<PayApi> modelLazy;

    public ScanPayPresenter(ScanStatusContract.ScanStatusView scanStatusView, UenBaseActivity uenBaseActivity) {
        super(scanStatusView, uenBaseActivity);
        Intrinsics.checkParameterIsNotNull(scanStatusView, "view");
        Intrinsics.checkParameterIsNotNull(uenBaseActivity, "activity");
        // Only the factory is stored here; no PayApi exists until getModel is first called.
        this.modelLazy = LazyKt.lazy(new ScanPayModelFactory(uenBaseActivity));
    }

    public void requestScanPay(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getModel().openScanPayAlt(params, new PosListener() {
            @Override
            public void onData(Object obj) {
                // The cast requires the result to be a String; any other type throws
                // ClassCastException before the view is touched.
                handleData((String) obj);
            }

            @Override
            public void onStatus(Disposable disposable) {
                // The Disposable is checked but not kept; its arrival only serves as the signal to
                // show loading.
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                ScanStatusContract.ScanStatusView view = ScanPayPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            // The payload is null-checked but not passed on; success only swaps the loading
            // indicator for the progress display.
            public void handleData(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                ScanStatusContract.ScanStatusView view = ScanPayPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                ScanStatusContract.ScanStatusView view2 = ScanPayPresenter.this.getView();
                if (view2 != null) {
                    view2.showProgress();
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                Intrinsics.checkParameterIsNotNull(apiError, "throwable");
                ScanStatusContract.ScanStatusView view = ScanPayPresenter.this.getView();
                if (view != null) {
                    // The toast text is whatever ApiError.toString() returns.
                    view.showToast(apiError.toString());
                }
                ScanStatusContract.ScanStatusView view2 = ScanPayPresenter.this.getView();
                if (view2 != null) {
                    view2.hideLoading();
                }
                ScanStatusContract.ScanStatusView view3 = ScanPayPresenter.this.getView();
                if (view3 != null) {
                    view3.hideProgress();
                }
            }
        });
    }

    /**
     * Returns the cached PayApi, building it through ScanPayModelFactory on the first call.
     */
    private final PayApi getModel() {
        return this.modelLazy.getValue();
    }

    /**
     * A no-argument Kotlin function that lazy calls to build the PayApi for the captured activity.
     */
    static final class ScanPayModelFactory extends Lambda implements Function0 {
        final UenBaseActivity activity;

        ScanPayModelFactory(UenBaseActivity uenBaseActivity) {
            super(0);
            this.activity = uenBaseActivity;
        }

        @Override
        public Object invoke() {
            return createModel();
        }

        public final PayApi createModel() {
            return new PayApi(this.activity);
        }
    }
}
