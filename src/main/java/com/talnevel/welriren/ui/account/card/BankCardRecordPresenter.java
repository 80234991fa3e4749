/*
 * Loads quick-pay bank-card records for a view through a lazily built CardAuthApi.
 * queryCardRecords passes its params string with a PosListener. That listener's onStatus shows
 * loading, onFailure hides it and shows the empty state and a toast, and onData hands the
 * response's card list to the view. Each view call re-reads the view and is skipped when it is
 * null.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.response.BankCardRecordResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import com.talnevel.welriren.data.api.CardAuthApi;
import com.talnevel.welriren.data.callback.PosListener;

/**
 * 银行卡记录presenter
 */
public final class BankCardRecordPresenter extends BasePresenter<BankCardRecordContract.View2, UenBaseActivity> {
	/**
	 * Property metadata for the lazy authModel field.
	 */
	static final KProperty[] propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BankCardRecordPresenter.class), "authModel", "getAuthModel()Lcom/talnevel/welriren/data/model/AuthModel;"))};
	/**
	 * Built on the first getAuthModel call by BankCardRecordModelFactory, then reused for every
	 * later query.
	 */
	private final Lazy authModel;

	public BankCardRecordPresenter(BankCardRecordContract.View2 view, UenBaseActivity activity) {
		super(view, activity);
		Intrinsics.checkParameterIsNotNull(view, "view");
		Intrinsics.checkParameterIsNotNull(activity, "activity");
		this.authModel = LazyKt.lazy(new BankCardRecordModelFactory(activity));
	}

	public void queryCardRecords(String params) {
		Intrinsics.checkParameterIsNotNull(params, "params");
		this.getAuthModel().cardAuthQuickPayRecord(params, (new PosListener() {
			@Override
			public void onStatus(Disposable d) {
				Intrinsics.checkParameterIsNotNull(d, "d");
				BankCardRecordContract.View2 view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.showLoading();
				}

			}

			// On failure, the empty state is shown along with the error toast; showEmptyState is
			// called only here, not for a successful response that has no cards.
			@Override
			public void onFailure(ApiError throwable) {
				Intrinsics.checkParameterIsNotNull(throwable, "throwable");
				BankCardRecordContract.View2 view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.hideLoading();
				}

				view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.showEmptyState();
				}

				view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.showToast(throwable.getMsg());
				}

			}

			@Override
			public void onData(Object obj) {
				this.handleRecords((BankCardRecordResponse) obj);
			}

			// getCards() is passed as it is, so an empty list reaches showCardRecords unchanged
			// and the view must handle it there.
			public void handleRecords(BankCardRecordResponse t) {
				Intrinsics.checkParameterIsNotNull(t, "t");
				BankCardRecordContract.View2 view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.hideLoading();
				}

				view = BankCardRecordPresenter.this.getView();
				if (view != null) {
					view.showCardRecords(t.getCards());
				}

			}
		}));
	}

	private final CardAuthApi getAuthModel() {
		return (CardAuthApi) this.authModel.getValue();
	}

	/**
	 * Zero-argument function backing the lazy authModel; invoke builds a CardAuthApi from the
	 * captured activity.
	 */
	static final class BankCardRecordModelFactory extends Lambda implements Function0 {
		public CardAuthApi createAuthModel() {
			return new CardAuthApi(activity);
		}

		@Override
		public Object invoke() {
			return this.createAuthModel();
		}

		BankCardRecordModelFactory(UenBaseActivity activity) {
			super(0);
			this.activity = activity;
		}
		private final UenBaseActivity activity;
	}
}
