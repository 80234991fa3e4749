/*
 * Fetches a scan-pay report record through MerchantApi.getScanPayReportRecord and passes the
 * result to a BusinessInformationContract.View2. The MerchantApi is built lazily from the
 * constructor's activity on the first loadInformation call and reused after that. Each request
 * registers its own anonymous PosListener. Its onStatus shows the loading indicator. A successful
 * response and a failure both hide it, so it is cleared on either path that runs.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.MerchantApi;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Bridges MerchantApi to the view. Every view call is null-checked because the view
 * may be gone by the time a callback runs.
 */
public final class BusinessInformationPresenter extends BasePresenter<BusinessInformationContract.View2, UenBaseActivity> implements BusinessInformationContract.Presenter {
    /**
     * Kotlin Lazy whose initializer is ModelProvider; getValue runs that initializer once and
     * returns the same MerchantApi on every later call.
     */
    private final Lazy modelLazy;

    private final MerchantApi getModel() {
        return (MerchantApi) this.modelLazy.getValue();
    }


    /**
     * Initializer handed to LazyKt.lazy; the 0 passed to Lambda is its arity, which matches
     * Function0's no-argument invoke.
     */
    static final class ModelProvider extends Lambda implements Function0 {
        final UenBaseActivity activity;

        public Object invoke() {
            return this.createModel();
        }

        public final MerchantApi createModel() {
            return new MerchantApi(this.activity);
        }

        ModelProvider(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }
    }

    @Override
    public void loadInformation(String params) {
        // params is forwarded unchanged as the request argument; the presenter neither checks nor
        // parses it.
        this.getModel().getScanPayReportRecord(params, new PosListener() {
            public void handleInformation(InformationReturnResponse t) {
                // Hiding the loading indicator comes first, so showInformation runs with the
                // dialog already dismissed.
                BusinessInformationContract.View2 view = BusinessInformationPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BusinessInformationPresenter.this.getView();
                if (view != null) {
                    view.showInformation(t);
                }

            }

            public void onStatus(io.reactivex.disposables.Disposable d) {
                BusinessInformationContract.View2 view = BusinessInformationPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void onFailure(ApiError throwable) {
                BusinessInformationContract.View2 view = BusinessInformationPresenter.this.getView();
                if (view != null) {
                    // The toast text is the ApiError's toString output, so its wording comes
                    // entirely from that class.
                    view.showToast(throwable.toString());
                }

                view = BusinessInformationPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

            }
            // onData receives an untyped Object and casts it to InformationReturnResponse; a value
            // of any other type throws ClassCastException before any view call is made.
            public void onData(Object o) {
                this.handleInformation((InformationReturnResponse)o);
            }
        });
    }

    public BusinessInformationPresenter(BusinessInformationContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        this.modelLazy = LazyKt.lazy(new BusinessInformationPresenter.ModelProvider(activity));
    }
}
