/*
 * Loads deal history for a screen and hands the result back through DealingContract.DealingView.
 * loadDealHistory passes the caller's params string to a DealApi and receives the outcome in an
 * anonymous PosListener. The DealApi is built lazily on first use from the fragment given to the
 * constructor. Success goes to showDealHistory and failure to a toast, each only when getView()
 * returns a view.
 */
package com.talnevel.welriren.ui.main.dealing;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.base.LazyFragment;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.DealApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DealHistoryResponse;
import com.talnevel.welriren.ui.base.LoadingFragment;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

/** 交易界面 */
public final class DealingPresenter extends BasePresenter<DealingContract.DealingView, LazyFragment> {

    /** Metadata of the lazily created model property. */
    static final KProperty[] $$delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DealingPresenter.class), "dealModel",
                    "getDealModel()Lcom/talnevel/welriren/data/model/DealModel;"))};

    /**
     * Holds the DealApi until it is first read. Kotlin's lazy builds it once, on the first
     * getDealModel call, not in the constructor.
     */
    private final Lazy dealModelLazy;

    public void loadDealHistory(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getDealModel().getDealHistory(params, new PosListener() {

            // This screen shows nothing when a request starts, so the disposable is only
            // null-checked here.
            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onData(Object t) {
                // onData receives an Object, so this cast assumes getDealHistory delivers a
                // DealHistoryResponse; any other type throws ClassCastException.
                handleDealHistory((DealHistoryResponse)t);
            }

            public void handleDealHistory(@NotNull DealHistoryResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // A null view means there is no screen to update, so the result is dropped.
                DealingContract.DealingView view = getView();
                if (view != null) {
                    view.showDealHistory(t);
                }

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                DealingContract.DealingView view = getView();
                if (view != null) {
                    // On failure the user's only feedback is the error's getMsg text.
                    view.showToast(throwable.getMsg());
                }
            }
        });
    }

    /**
     * Reads the lazy holder.
     */
    private final DealApi getDealModel() {
        return (DealApi)this.dealModelLazy.getValue();
    }

    /**
     * The fragment must be a LoadingFragment. It is passed to BasePresenter as its LazyFragment
     * and is also captured for the DealApi factory.
     */
    public DealingPresenter(@NotNull DealingContract.DealingView view, @NotNull final LoadingFragment fragment) {
        super(view, fragment);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        // The fragment is DealApi's LifecycleProvider, so DealApi ties its requests to the
        // fragment's lifecycle.
        dealModelLazy = LazyKt.lazy(new Function0<DealApi>() {
            public final DealApi createDealModel() {
                return new DealApi(fragment);
            }

            @Override
            public DealApi invoke() {
                return createDealModel();
            }
        });
    }

}
