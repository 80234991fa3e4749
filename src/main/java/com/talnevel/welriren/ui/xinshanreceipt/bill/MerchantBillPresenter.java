/*
 * Forwards each bill request to a MerchantRepository that is built on first use from the
 * presenter's activity. Each of the three calls passes an anonymous PosListener: onStatus shows
 * loading, onFailure hides it and toasts the error message, and the success path hides loading
 * before delivering the result. The bill list goes to the view, while the balance and withdrawal
 * outcomes go to the callback the caller supplied. The view is fetched again and null-checked
 * before every use, so updates arriving while getView returns null are dropped.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.MerchantRepository;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DrawResponse;
import com.talnevel.welriren.data.response.MerchantBalanceResponse;
import com.talnevel.welriren.data.response.MerchantBillListResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class MerchantBillPresenter extends BasePresenter<MerchantBillContract.View, UenBaseActivity> implements MerchantBillContract.Presenter {
  static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MerchantBillPresenter.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/welriren/data/model/XinShanModel;"))};
  /**
   * Holds the repository lazily; the provider below runs on the first getXinShanModel call, after
   * the super constructor has stored the activity the repository needs.
   */
  private final Lazy xinShanModel;

  public MerchantBillPresenter(MerchantBillContract.View view, UenBaseActivity uenBaseActivity) {
    super(view, uenBaseActivity);
    Intrinsics.checkParameterIsNotNull(view, "view");
    Intrinsics.checkParameterIsNotNull(uenBaseActivity, "activity");
    final class _$XinShanModelProvider extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        return createXinShanModel();
      }

      public final MerchantRepository createXinShanModel() {
        return new MerchantRepository(getActivity());
      }

      _$XinShanModelProvider() {
        super(0);
      }
    }

    // LazyKt.lazy with no mode given is synchronized, so concurrent first calls still create a
    // single repository.
    xinShanModel = LazyKt.lazy(new _$XinShanModelProvider());
  }

  @Override
  public void loadBillList(String params) {
    Intrinsics.checkParameterIsNotNull(params, "params");
    // Only this request also reports failure through showLoadError as well as a toast, so the list
    // screen can show its error state.
    getXinShanModel().queryTradeRecordList(params, new PosListener() {
      @Override
      public void onStatus(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.showLoading();
        }
      }

      @Override
      public void onFailure(ApiError throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.hideLoading();
        }

        MerchantBillContract.View view4 = getView();

        if (view4 != null) {
          view4.showLoadError();
        }

        MerchantBillContract.View view5 = getView();

        if (view5 != null) {
          view5.showToast(throwable.getMsg());
        }
      }

      // Not an override; onData below casts the untyped payload and calls it, hiding loading
      // before handing the response to showBillList.
      public void onBillListSuccess(MerchantBillListResponse t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        MerchantBillContract.View view8 = getView();

        if (view8 != null) {
          view8.hideLoading();
        }

        MerchantBillContract.View view9 = getView();

        if (view9 != null) {
          view9.showBillList(t);
        }
      }

      @Override
      public void onData(Object obj) {
        // Relies on queryTradeRecordList delivering a MerchantBillListResponse; any other payload
        // type makes this cast throw ClassCastException.
        onBillListSuccess((MerchantBillListResponse) obj);
      }
    });
  }

  /**
   * Reports the outcome through block once per listener path: (false, error message) after the
   * toast on failure, or (true, "") on success with no toast.
   */
  @Override
  public void withdraw(String params, Function2<? super Boolean, ? super String, Unit> block) {
    Intrinsics.checkParameterIsNotNull(params, "params");
    Intrinsics.checkParameterIsNotNull(block, "block");
    getXinShanModel().draw(params, new PosListener() {
      @Override
      public void onData(Object obj) {
        onDrawSuccess((DrawResponse) obj);
      }

      @Override
      public void onStatus(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.showLoading();
        }
      }

      @Override
      public void onFailure(ApiError throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.hideLoading();
        }

        MerchantBillContract.View view4 = getView();

        if (view4 != null) {
          view4.showToast(throwable.getMsg());
        }

        Function2 block2 = block;
        Boolean valueOf = Boolean.valueOf(false);
        String msg = throwable.getMsg();
        // If the message is null this check throws before block runs, so the caller gets no
        // callback even though the toast was already shown.
        Intrinsics.checkExpressionValueIsNotNull(msg, "throwable.msg");
        block2.invoke(valueOf, msg);
      }

      public void onDrawSuccess(DrawResponse response) {
        Intrinsics.checkParameterIsNotNull(response, "t");
        MerchantBillContract.View view7 = getView();

        if (view7 != null) {
          view7.hideLoading();
        }

        block.invoke(Boolean.valueOf(true), "");
      }
    });
  }

  /**
   * Unlike withdraw, block runs only on success with the balance response; on failure the caller
   * gets no callback and only the toast reports the error.
   */
  @Override
  public void queryBalance(String params, Function1<? super MerchantBalanceResponse, Unit> block) {
    Intrinsics.checkParameterIsNotNull(params, "params");
    Intrinsics.checkParameterIsNotNull(block, "block");
    getXinShanModel().queryMerchantBalance(params, new PosListener() {
      @Override
      public void onData(Object obj) {
        onBalanceSuccess((MerchantBalanceResponse) obj);
      }

      @Override
      public void onStatus(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.showLoading();
        }
      }

      @Override
      public void onFailure(ApiError throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        MerchantBillContract.View view3 = getView();

        if (view3 != null) {
          view3.hideLoading();
        }

        MerchantBillContract.View view4 = getView();

        if (view4 != null) {
          view4.showToast(throwable.getMsg());
        }
      }

      public void onBalanceSuccess(MerchantBalanceResponse t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        MerchantBillContract.View view7 = getView();

        if (view7 != null) {
          view7.hideLoading();
        }

        block.invoke(t);
      }
    });
  }

  /**
   * The first call runs the lazy provider and creates the repository; later calls return the same
   * instance.
   */
  private final MerchantRepository getXinShanModel() {
    return (MerchantRepository) xinShanModel.getValue();
  }
}
