/*
 * Connects the bill screen to its data model: requestDayBook hands the request string to a
 * DayBookModel and passes the model's callbacks on to the attached DayBookView. The model is
 * created lazily through ModelProvider from the activity given to the constructor. During a
 * request, onStatus shows loading, and then onData or onFailure hides it before showing the data
 * or a toast with the error message. Each callback fetches the view again and skips it when
 * getView returns null.
 */
package com.talnevel.welriren.ui.account.wallet.daybook;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.model.DayBookModel;
import com.talnevel.welriren.data.response.DayBookResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DayBookPresenter extends BasePresenter<DayBookContract.DayBookView, UenBaseActivity> {

    /**
     * Holds the single dayBookModel property entry.
     */
    static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DayBookPresenter.class), "dayBookModel", "getDayBookModel()Lcom/talnevel/welriren/data/model/DayBookModel;"))};
    /**
     * Holds the DayBookModel, built by ModelProvider the first time getModel reads it and reused
     * after that.
     */
    private final Lazy modelLazy;

    // 延迟创建账单的model
    final class ModelProvider extends Lambda implements Function0 {
        final UenBaseActivity activity;

        public final DayBookModel createModel() {
            return new DayBookModel(this.activity);
        }

        @Override
        public Object invoke() {
            return this.createModel();
        }

        ModelProvider(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }
    }

    public void requestDayBook(String data) {
        this.getModel().getDayBookList(data, (new PosListener() {
            @Override
            public void onFailure(ApiError error) {
                // Loading is hidden first, then the error's message is shown as a toast.
                DayBookContract.DayBookView view = DayBookPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = DayBookPresenter.this.getView();
                if (view != null) {
                    view.showToast(error.getMsg());
                }

            }

            public void handleData(DayBookResponse data) {
                DayBookContract.DayBookView view = DayBookPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = DayBookPresenter.this.getView();
                if (view != null) {
                    view.showData(data);
                }

            }

            @Override
            public void onStatus(Disposable d) {
                DayBookContract.DayBookView view = DayBookPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            @Override
            public void onData(Object result) {
                // result is cast to DayBookResponse; any other type throws ClassCastException
                // before loading is hidden.
                this.handleData((DayBookResponse)result);
            }
        }));
    }

    private final DayBookModel getModel() {
        return (DayBookModel)this.modelLazy.getValue();
    }

    public DayBookPresenter(DayBookContract.DayBookView view, UenBaseActivity activity) {
        super(view, activity);
        // Only the provider is stored here; no model exists until requestDayBook first calls
        // getModel.
        this.modelLazy = LazyKt.lazy(new DayBookPresenter.ModelProvider(activity));
    }
}
