/*
 * Loads a shop's payment-type status through PayApi.checkOpenScan and hands the
 * PayMentTypeResponse to a PayMentTypeContract.View2, the view OldPaymentTypeActivity implements.
 * The PayApi is built lazily and kept, so repeated loadPaymentType calls, such as the reload after
 * an activity result, share one instance. Each call registers a new PosListener. Its onStatus
 * shows the loading dialog and success hides it before passing the response on. Failure toasts the
 * ApiError text and then hides the dialog.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.data.response.PayMentTypeResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScanPayPresenter extends BasePresenter<PayMentTypeContract.View2, UenBaseActivity> implements PayMentTypeContract.Presenter {
    /**
     * Resolved on first getModel call, so no model exists until a load is requested.
     */
    private final Lazy modelLazy;

    /**
     * Forces the Lazy on first use; each later call returns the same PayApi instance.
     */
    private final PayApi getModel() {
        return (PayApi)this.modelLazy.getValue();
    }


    /**
     * Lazy initializer creating PayApi with the captured activity.
     */
    static final class ModelProvider extends Lambda implements Function0 {
        /**
         * The activity given to the presenter's constructor, used here only to construct the
         * PayApi.
         */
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

    @Override
    public void loadPaymentType(String params) {
        // params is forwarded untouched as the checkOpenScan argument; OldPaymentTypeActivity
        // passes the shop account here.
        this.getModel().checkOpenScan(params,
                (new PosListener() {
                    // Hides loading before rendering, so showPaymentType runs with the dialog
                    // dismissed; a null response is passed on as is, and the activity's
                    // showPaymentType handles null.
                    public void handlePaymentType (PayMentTypeResponse t) {
                        PayMentTypeContract.View2 view = ScanPayPresenter.this.getView();
                        if (view != null) {
                            view.hideLoading();
                        }

                        view = ScanPayPresenter.this.getView();
                        if (view != null) {
                            view.showPaymentType(t);
                        }

                    }

                    public void onStatus(io.reactivex.disposables.Disposable d) {
                        PayMentTypeContract.View2 view = ScanPayPresenter.this.getView();
                        if (view != null) {
                            view.showLoading();
                        }

                    }

                    // On failure no response reaches the view; the toast and the hidden loading
                    // dialog are the only signal, and the statuses already on screen stay as they
                    // were.
                    public void onFailure(ApiError throwable) {
                        PayMentTypeContract.View2 view = ScanPayPresenter.this.getView();
                        if (view != null) {
                            view.showToast(throwable.toString());
                        }

                        view = ScanPayPresenter.this.getView();
                        if (view != null) {
                            view.hideLoading();
                        }

                    }

                    // Casts the untyped payload to PayMentTypeResponse; a value of any other type
                    // throws ClassCastException before any view call is made.
                    public void onData(Object o) {
                        this.handlePaymentType((PayMentTypeResponse)o);
                    }
                }));
    }

    /**
     * Only prepares the lazy holder; the PayApi is created on the first loadPaymentType call.
     */
    public ScanPayPresenter(PayMentTypeContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        this.modelLazy = LazyKt.lazy(new ModelProvider(activity));
    }
}
