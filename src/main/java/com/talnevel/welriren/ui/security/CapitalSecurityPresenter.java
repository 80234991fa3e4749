/*
 * Turns view requests into model calls and sends the results back to the
 * CapitalSecurityContract.View2. The model is created lazily on the first request and is bound to
 * the activity as its lifecycle provider. Each request's listener shows loading when the
 * subscription starts. On success it hides loading before passing the result on; on failure it
 * shows a toast and hides loading. Every view call reads getView() again and skips the call when
 * it is null, so a result that arrives after the view is gone does nothing.
 */
package com.talnevel.welriren.ui.security;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CapitalSecurityPresenter extends BasePresenter<CapitalSecurityContract.View2, UenBaseActivity>
        implements CapitalSecurityContract.Presenter {

    /**
     * The Function0 given to LazyKt.lazy; invoke builds a CapitalSecurityModel with the activity
     * as lifecycle provider.
     */
    private static final class ModelFactory extends Lambda implements Function0 {
        final UenBaseActivity activity;

        ModelFactory(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }

        @Override
        public Object invoke() {
            return createModel();
        }

        public final CapitalSecurityModel createModel() {
            return new CapitalSecurityModel(this.activity);
        }
    }

    /**
     * This holds the Lazy built in the constructor; getModel is its only reader, so the model
     * exists only once a request is made.
     */
    private final Lazy model$delegate;

    private final CapitalSecurityModel getModel() {
        return (CapitalSecurityModel) this.model$delegate.getValue();
    }

    public CapitalSecurityPresenter(CapitalSecurityContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        this.model$delegate = LazyKt.lazy(new ModelFactory(activity));
    }

    @Override
    public void loadInsuranceDetails(String params) {
        // The listener is raw, so onData receives Object and casts it; a result that is not an
        // InsuranceDetailsResponse throws ClassCastException.
        getModel().requestInsuranceDetails(params, new PosListener() {
            @Override
            public void onData(Object obj) {
                onDetailsLoaded((InsuranceDetailsResponse) obj);
            }

            @Override
            public void onStatus(Disposable d) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            // Loading is hidden before the details are shown, so the view never shows both the
            // spinner and the new data.
            public void onDetailsLoaded(InsuranceDetailsResponse t) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CapitalSecurityContract.View2 view1 = CapitalSecurityPresenter.this.getView();
                if (view1 != null) {
                    view1.showInsuranceDetails(t);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    // This shows the whole ApiError's toString() text, while updateSwitch shows
                    // only getMsg().
                    view.showToast(throwable.toString());
                }
                CapitalSecurityContract.View2 view1 = CapitalSecurityPresenter.this.getView();
                if (view1 != null) {
                    view1.hideLoading();
                }
            }
        });
    }

    @Override
    public void updateSwitch(String params) {
        // This is the same listener pattern as loadInsuranceDetails; onData casts the result to
        // String.
        getModel().requestUpdateSwitch(params, new PosListener() {
            @Override
            public void onData(Object obj) {
                onUpdateSuccess((String) obj);
            }

            @Override
            public void onStatus(Disposable d) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            // The String result itself is not used; success only hides loading and then calls
            // onSwitchUpdated.
            public void onUpdateSuccess(String t) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CapitalSecurityContract.View2 view1 = CapitalSecurityPresenter.this.getView();
                if (view1 != null) {
                    view1.onSwitchUpdated();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                CapitalSecurityContract.View2 view = CapitalSecurityPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CapitalSecurityContract.View2 view1 = CapitalSecurityPresenter.this.getView();
                if (view1 != null) {
                    view1.showToast(throwable.getMsg());
                }
            }
        });
    }
}
