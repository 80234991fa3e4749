/*
 * Shows the settings screen and keeps the gesture-lock and gesture-trail switches, the
 * change-gesture row and AppPreferences in step. init fills in the title and version and asks the
 * withdrawal model whether a pay password exists, to show or hide its row. It then loads the
 * switch states from stored preferences and routes row clicks through onClick. Turning the gesture
 * switch on stores nothing; it opens GestureEditActivity for a result, and only RESULT_OK in
 * onActivityResult marks the lock and trail on. The account and withdrawal models are built lazily
 * on first use.
 */
package com.talnevel.welriren.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.data.api.IWithdrawalModel;
import com.talnevel.welriren.data.api.WithdrawRepository;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.global.WelriRenApplication;
import com.talnevel.welriren.ui.account.login.fingerprint.LoginSettingActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.utilslib.widget.common.IOSSwitchView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 功能说明: 设置界面
 */
public final class SettingsActivity extends UenBaseActivity
        implements View.OnClickListener, IOSSwitchView.OnStateChangedListener {

	/**
	 * Empty holder class; this field is its only instance.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Set from the stored gesture lock when the screen opens and after the gesture screen returns
	 * RESULT_OK, cleared when the gesture switch is turned off; the trail switch does nothing while
	 * it is false.
	 */
	private boolean isGestureSet;
	/**
	 * Filled lazily by getCachedView, one entry per looked-up id.
	 */
	private HashMap<Integer, View> viewCache;

	/**
	 * Builds the AccountModel on the first call through the lazy delegate and returns that same
	 * one afterwards; only signOut uses it.
	 */
	private AccountModel accountModel() {
		return (AccountModel) accountModelDelegate.getValue();
	}
	/**
	 * Kotlin lazy with no mode given is synchronized, so the loader runs at most once.
	 */
	private final Lazy accountModelDelegate = LazyKt.lazy(new AccountModelLoader());

	/**
	 * The delegate's loader makes a WithdrawRepository, returned here through the IWithdrawalModel
	 * type.
	 */
	private IWithdrawalModel getWithdrawalModel() {
		return (IWithdrawalModel) withdrawalModelDelegate.getValue();
	}
	private final Lazy withdrawalModelDelegate = LazyKt.lazy(new WithdrawalModelLoader());

	@Override
	protected void init() {
		((TextView) getCachedView(R.id.tvTitleBarCenter)).setText("设置");

        //版本信息
        ((TextView) getCachedView(R.id.tvVersion)).setText(
                "V" + WelriRenApplication.Companion.getAppVersion());

		//设置密码相关
		updatePayPwdVisibility();

		// Reads only local preferences, so it runs without waiting for the pay-password reply.
		setupGestureSwitch();

		(getCachedView(R.id.rlChangeLoginPwd)).setOnClickListener(this);
		(getCachedView(R.id.rlChangePayPwd)).setOnClickListener(this);
		(getCachedView(R.id.tvSignOut)).setOnClickListener(this);
		(getCachedView(R.id.tvPrivacyPolicy)).setOnClickListener(this);
		(getCachedView(R.id.rlLoginSetting)).setOnClickListener(this);
	}

	private void updatePayPwdVisibility() {
		//获取支付密码标记
		String merchantNum = ShopSession.INSTANCE.getShopId();
		// With no shop id no request is made, and rlChangePayPwd keeps the visibility it has in
		// the layout.
		if (merchantNum != null) {
			// The string from queryShopAudit for this shop is what the pay-password check sends.
			String encryptInfo = UenParamServiceProvider.INSTANCE.getParamService()
					.queryShopAudit(merchantNum);

			getWithdrawalModel().checkPayPwd(encryptInfo, new PosListener<CheckPayStatusResponse>() {
				@Override
				public void onData(CheckPayStatusResponse t) {
					// The row shows only when the flag is exactly "1"; any other value, null
					// included, hides it.
					if (TextUtils.equals(t.getShoppaypwdflag(), "1")) {
						// 已经有密码, 此处提示修改
                        ((RelativeLayout) getCachedView(R.id.rlChangePayPwd)).setVisibility(View.VISIBLE);
					} else {
						// 未设置密码
                        ((RelativeLayout) getCachedView(R.id.rlChangePayPwd)).setVisibility(View.GONE);
					}
				}

				// Neither subscribing nor a failure changes the screen, so on failure the row
				// keeps its current visibility.
				@Override
				public void onStatus(io.reactivex.disposables.Disposable d) {

				}

				@Override
				public void onFailure(ApiError throwable) {
				}
			});
		}
	}

	@Override
	public void onSwitchOn(IOSSwitchView switchView) {
		// Both switches are forced off before the editor opens, so backing out of it leaves the
		// lock off; they turn on only in onActivityResult.
		if (Intrinsics.areEqual(switchView, getCachedView(R.id.switchViewGesture))) {
			((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(false);
			((IOSSwitchView) getCachedView(R.id.switchViewGesture)).setOpened(false);

			//跳转到设置界面
			AnkoInternals.internalStartActivityForResult(this,
					GestureEditActivity.class, REQUEST_CODE_SET_GESTURE, new Pair[0]);

		} else if (Intrinsics.areEqual(switchView,
				getCachedView(R.id.switchViewTrail))) {
			// With no gesture set, the trail preference is not written and this code does not set
			// the switch.
			if (isGestureSet) {
				//选择开启手势轨迹
				AppPreferences.INSTANCE.setGestureTrailOn(true);
				((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(true);
			}
		}
	}

	@Override
	public void onSwitchOff(IOSSwitchView switchView) {
		// Turning the lock off clears both stored flags, hides the change row and resets
		// isGestureSet, so the trail switch stops responding until a gesture is set again.
		if (Intrinsics.areEqual(switchView, getCachedView(R.id.switchViewGesture))) {
			AppPreferences.INSTANCE.setGestureLockOn(false);
			AppPreferences.INSTANCE.setGestureTrailOn(false);
			ViewUtils.hide(getCachedView(R.id.rlChangeGesture));
			((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(false);
			((IOSSwitchView) getCachedView(R.id.switchViewGesture)).setOpened(false);
			isGestureSet = false;

		} else if (Intrinsics.areEqual(switchView, getCachedView(R.id.switchViewTrail))) {
			// As in onSwitchOn, the trail flag changes only while a gesture is set.
			if (isGestureSet) {
				AppPreferences.INSTANCE.setGestureTrailOn(false);
				((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(false);
			}
		}
	}

	/**
	 * Loads isGestureSet from the stored lock flag; the trail switch shows on only when both the
	 * lock and the stored trail flag are on, so lock on with trail off gives gesture on, trail
	 * off.
	 */
	private void setupGestureSwitch() {
		// The switches start as the stored gesture settings are.
		isGestureSet = AppPreferences.INSTANCE.isGestureLockOn();
		((IOSSwitchView) getCachedView(R.id.switchViewGesture)).setOpened(isGestureSet);
		((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(isGestureSet && AppPreferences.INSTANCE.getGestureTrailOn());
		// When no gesture is set, the row is not hidden here and keeps its layout visibility.
		if (isGestureSet) {
			ViewUtils.show(getCachedView(R.id.rlChangeGesture));
		}
		((IOSSwitchView) getCachedView(R.id.switchViewGesture)).setOnStateChangedListener(this);
		((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOnStateChangedListener(this);
		// A click on the change row reaches onClick, which opens GestureVerifyActivity.
		getCachedView(R.id.rlChangeGesture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with each cached row in turn; the change-gesture row passes
		// verify_type 101 to the verify screen.
		if (Intrinsics.areEqual(v, getCachedView(R.id.rlChangeGesture))) {
			//修改手势
			AnkoInternals.internalStartActivity(this,
					GestureVerifyActivity.class,
					new Pair[]{new Pair<>("verify_type",
							101)});


		} else if (Intrinsics.areEqual(v, getCachedView(R.id.rlChangeLoginPwd))) {
			//修改登录密码
			AnkoInternals.internalStartActivity(this, ResetLoginPwdActivity.class, new Pair[0]);


		} else if (Intrinsics.areEqual(v, getCachedView(R.id.rlChangePayPwd))) {
			//修改支付密码
			AnkoInternals.internalStartActivity(this,
					WithdrawalPwdActivity.class,
					new Pair[]{new Pair<>("forget_password_type",
							"1")});


		} else if (Intrinsics.areEqual(v, getCachedView(R.id.tvSignOut))) {
			//退出登录
			signOut();


		} else if (Intrinsics.areEqual(v, getCachedView(R.id.tvPrivacyPolicy))) {
			//隐私政策
			AnkoInternals.internalStartActivity(this, CommonH5Activity.class,
					new Pair[]{new Pair<>("title", "隐私政策"),
							new Pair<>("url", H5UrlConfig.INSTANCE.getPrivacyUrl())});

		} else if (Intrinsics.areEqual(v, getCachedView(R.id.rlLoginSetting))) {
			//登录设置
			AnkoInternals.internalStartActivity(this, LoginSettingActivity.class, new Pair[0]);
		}
	}

	/**
	 * Sends logout with an empty string. onStatus shows the loading dialog when the request
	 * subscribes; success and failure both dismiss it and call the base logout, so the user is
	 * signed out whatever the server answers.
	 */
	private void signOut() {
		accountModel().logout("",
				new PosListener<String>() {
					@Override
					public void onData(String t) {
						dismissLoadingDialog();

						//无论成功失败, 都退出登录
						logout();
					}

					@Override
					public void onStatus(io.reactivex.disposables.Disposable d) {
						showLoadingDialog();
					}

					@Override
					public void onFailure(ApiError throwable) {
						dismissLoadingDialog();

						//无论成功失败, 都退出登录
						logout();
					}
				});
	}


	/**
	 * Zero-argument Kotlin function the lazy delegate calls once to build the AccountModel with
	 * this activity; super(0) sets its arity.
	 */
	private class AccountModelLoader extends Lambda implements Function0 {
		public Object invoke() {
			return this.createAccountModel();
		}

		public final AccountModel createAccountModel() {
			return new AccountModel(SettingsActivity.this);
		}

		AccountModelLoader() {
			super(0);
		}
	}

	/**
	 * Same pattern as AccountModelLoader, building a WithdrawRepository for the withdrawal
	 * delegate.
	 */
	private class WithdrawalModelLoader extends Lambda implements Function0 {
		public Object invoke() {
			return this.createWithdrawalModel();
		}

		public final WithdrawRepository createWithdrawalModel() {
			return new WithdrawRepository(SettingsActivity.this);
		}

		WithdrawalModelLoader() {
			super(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for REQUEST_CODE_SET_GESTURE changes state; any other result leaves both
		// switches off, as onSwitchOn left them.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SET_GESTURE) {
				//设置手势成功, 标记手势为已设置
				AppPreferences.INSTANCE.setGestureLockOn(true);
				// A newly set gesture starts with the trail on as well.
				AppPreferences.INSTANCE.setGestureTrailOn(true);
				ViewUtils.show((getCachedView(R.id.rlChangeGesture)));
				((IOSSwitchView) getCachedView(R.id.switchViewTrail)).setOpened(true);
				((IOSSwitchView) getCachedView(R.id.switchViewGesture)).setOpened(true);
				isGestureSet = true;
			}
		}
	}

	@Override
	public View getCachedView(int id) {
		// Same per-id cache as in GestureEditActivity: a null lookup is stored but repeated on the
		// next call.
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.settings_activity;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Sent with the GestureEditActivity launch and matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SET_GESTURE = 201;

	public static final class Companion {
		private Companion() {
		}
	}

}
