/*
 * Submits a scan result string through PayApi.openScanPay and reports the outcome to a
 * ScanAuthContract.View2. The PayApi is created lazily from the constructor's activity the first
 * time submitScanResult runs, then reused. The listener shows loading in onStatus. On success it
 * hides loading and calls onScanSuccess. On failure it toasts the ApiError text, hides loading and
 * calls onScanFailure.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScanAuthPresenter extends BasePresenter<ScanAuthContract.View2, UenBaseActivity> {
    /**
     * Kotlin Lazy wrapping ModelProvider; the PayApi is built on the first getValue and returned
     * again for later submissions.
     */
    private final Lazy modelLazy;

    public void submitScanResult(String params) {
        // params goes to openScanPay unchanged; the presenter does not inspect it.
        this.getModel().openScanPay(params,
                (new PosListener() {
                    // The String payload is only received through the cast in onData; it is not
                    // passed on, since onScanSuccess takes no arguments.
                    public void handleScanResult(String t) {
                        ScanAuthContract.View2 view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.hideLoading();
                        }
                        view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.onScanSuccess();
                        }

                    }

                    public void onStatus(io.reactivex.disposables.Disposable d) {
                        ScanAuthContract.View2 view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.showLoading();
                        }

                    }

                    // Runs in the order toast, hide loading, then onScanFailure; each step fetches
                    // the view again, so a view that is gone part-way through misses the remaining
                    // calls.
                    public void onFailure(ApiError throwable) {

                        ScanAuthContract.View2 view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.showToast(throwable.toString());
                        }

                        view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.hideLoading();
                        }
                        view = ScanAuthPresenter.this.getView();
                        if (view != null) {
                            view.onScanFailure();
                        }

                    }

                    // Casts the untyped payload to String; a value of any other type throws
                    // ClassCastException before any view call is made.
                    public void onData(Object o) {
                        this.handleScanResult((String)o);
                    }
                }));
    }

    /**
     * Forces the Lazy on first use; later calls return the same PayApi instance.
     */
    private final PayApi getModel() {
        return (PayApi)this.modelLazy.getValue();
    }


    /**
     * Lazy initializer; it builds a separate PayApi from the one ScanPayPresenter uses.
     */
    static final class ModelProvider extends Lambda implements Function0 {
        final UenBaseActivity activity;

        public Object invoke() {
            return this.createModel();
        }

        public final PayApi createModel() {
            return new PayApi(this.activity);
        }

        ModelProvider(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }
    }

    /**
     * Only stores the lazy holder, so no PayApi exists until the first submitScanResult call.
     */
    public ScanAuthPresenter(ScanAuthContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        this.modelLazy = LazyKt.lazy(new ModelProvider(activity));
    }
}
