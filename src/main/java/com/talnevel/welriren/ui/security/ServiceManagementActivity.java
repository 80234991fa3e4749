/*
 * Shows the capital-security service switch for the current shop and lets the user open or close
 * it. A MainPresenter, created lazily with this activity as both view and host, sends requests
 * built by the param service, and its results arrive through the MainContract.View2 methods here.
 * The cached channel is set only by showInsuranceChannel and the 1021 event. It decides the switch
 * state and whether a click opens the service directly or asks before closing it. One
 * UenCommonDialog instance is reused for both the close confirmation and the open-success message,
 * so each show method rewrites all of its texts and callbacks.
 */
package com.talnevel.welriren.ui.security;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InnerMessageResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.MainAdvertisingResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.main.MainContract;
import com.talnevel.welriren.ui.main.MainPresenter;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * @desc: 服务管理
 */
public final class ServiceManagementActivity extends UenBaseActivity
        implements View.OnClickListener, MainContract.View2 {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * The MainPresenter is created on the first getPresenter call, with this activity as both its
     * view and its host.
     */
    private final Lazy presenter$delegate = LazyKt.lazy(new PresenterFactory());
    private UenCommonDialog insuranceDialog;
    /**
     * This is the first channel from the last response received; null means no channel is known,
     * and the switch then reads as closed.
     */
    private InsuranceChannelResponse.Channel channel;
    /**
     * This maps view ids to views for getCachedView; it is created on first use.
     */
    private HashMap _$_findViewCache;

    private final MainContract.Navigator getPresenter() {
        return (MainContract.Navigator) this.presenter$delegate.getValue();
    }

    private final class PresenterFactory extends Lambda implements Function0 {

        PresenterFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return createPresenter();
        }

        public final MainPresenter createPresenter() {
            return new MainPresenter(ServiceManagementActivity.this, ServiceManagementActivity.this);
        }
    }

    @Override // com.talnevel.welriren.ui.base.UenBaseActivity
    protected int getLayoutId() {
        return R.layout.activity_service_management;
    }

    @Override // com.talnevel.welriren.ui.base.UenBaseActivity
    protected void init() {
        // The title is set and the status query for the shop is sent before the listeners are
        // attached; the switch state comes later through showInsuranceChannel.
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        textView.setText("服务管理");
        String params = UenParamServiceProvider.INSTANCE.getParamService().queryOdShopStatus("dzgp",
                String.valueOf(ShopSession.INSTANCE.getShopId()));
        getPresenter().openLinkFour(params);
        initListeners();
    }

    @Override // com.talnevel.welriren.ui.base.UenBaseActivity
    protected void initData() {
    }

    private void initListeners() {
        ((SwitchCompat) getCachedView(R.id.svPush)).setOnClickListener(this);
        ((RelativeLayout) getCachedView(R.id.relXie)).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The switch changes its own checked state when tapped, so each branch puts it back to the
        // channel's current state; only a later channel update moves it.
        if (Intrinsics.areEqual(view, (SwitchCompat) getCachedView(R.id.svPush))) {
            // An open channel is not closed straight away: the switch stays on and the user must
            // confirm in the dialog.
            if (channel != null && channel.isOpen()) {
                SwitchCompat switchCompat = (SwitchCompat) getCachedView(R.id.svPush);
                switchCompat.setChecked(true);
                showCloseConfirm();

            } else {
                SwitchCompat switchCompat = (SwitchCompat) getCachedView(R.id.svPush);
                switchCompat.setChecked(false);
                // In this branch the channel is null or closed, so the status argument is always
                // "1". With a null channel the flag argument becomes the text "null", because
                // String.valueOf receives a null object.
                String params = UenParamServiceProvider.INSTANCE.getParamService().updateRouteStatus("dzgp",
                        String.valueOf(ShopSession.INSTANCE.getShopId()),
                        String.valueOf(channel != null ? channel.getChannelFlag() : null),
                        channel != null && channel.isOpen() ? "0" : "1");
                MainContract.Navigator presenter = getPresenter();
                if (presenter != null) {
                    presenter.openLinkSeven(params);
                }
            }
        } else if (Intrinsics.areEqual(view, (RelativeLayout) getCachedView(R.id.relXie))) {
            // Tapping the agreement row opens the insurance page in the web view; it sends no
            // request.
            WebViewLauncher.INSTANCE.openInsurancePage(this);
        }
    }

    /**
     * Sets every field of the shared dialog again, because showOpenSuccess may have left an empty
     * cancel text and callbacks that only dismiss.
     */
    private void showCloseConfirm() {
        if (this.insuranceDialog == null) {
            this.insuranceDialog = new UenCommonDialog();
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setCancelText("取消");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setConfirmText("仍要关闭");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setContent("是否确认关闭资金保障服务?");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setTitle("关闭服务");
        }
        if (this.insuranceDialog != null) {
            // The params are built again when the user confirms, not when the dialog opens. An
            // open channel gives status "0", which asks to close.
            insuranceDialog.setOnConfirm(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    String params = UenParamServiceProvider.INSTANCE.getParamService().updateRouteStatus("dzgp",
                            String.valueOf(ShopSession.INSTANCE.getShopId()),
                            String.valueOf(channel != null ? channel.getChannelFlag() : null),
                            channel != null && channel.isOpen() ? "0" : "1");
                    MainContract.Navigator presenter = getPresenter();
                    if (presenter != null) {
                        presenter.openLinkSeven(params);
                    }
                    return Unit.INSTANCE;
                }
            });
            insuranceDialog.setOnCancel(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (insuranceDialog != null) {
                        insuranceDialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
            });
        }
        if (this.insuranceDialog != null) {
            // Both dialogs use the same fragment tag, because they are the same dialog instance.
            insuranceDialog.show(getSupportFragmentManager(), "ServiceManagementActivity");
        }
    }

    /**
     * The cancel text is set to empty and both callbacks only dismiss, so this message sends no
     * request.
     */
    private void showOpenSuccess() {
        if (this.insuranceDialog == null) {
            this.insuranceDialog = new UenCommonDialog();
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setConfirmText("确定");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setCancelText("");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setContent("已成功开通资金保障服务");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setTitle("开通成功");
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.setOnConfirm(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (insuranceDialog != null) {
                        insuranceDialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
            });
            insuranceDialog.setOnCancel(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (insuranceDialog != null) {
                        insuranceDialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
            });
        }
        if (this.insuranceDialog != null) {
            insuranceDialog.show(getSupportFragmentManager(), "ServiceManagementActivity");
        }
    }

    // 主模块
    @Override
    public void showFlashPay(FlashPayResponse data) {

    }

    /**
     * MainContract.View2 callbacks that this screen does not use are left empty on purpose.
     */
    @Override
    public void showInnerMessage(InnerMessageResponse data) {

    }

    @Override
    public void showAdvertising(MainAdvertisingResponse data) {

    }

    @Override
    public void showMembersState(ShopMembersStateResponse data) {

    }

    @Override
    public void showDealActivityInfo(DealActivityInfoResponse data) {

    }


    /**
     * Only the first channel is used. A non-null but empty list leaves no channel.
     */
    @Override
    public void showInsuranceChannel(InsuranceChannelResponse insuranceChannelResponse) {
        List<InsuranceChannelResponse.Channel> insuranceChannelResponseList =
                insuranceChannelResponse != null ? insuranceChannelResponse.getChannels() : null;
        this.channel = insuranceChannelResponseList != null && !insuranceChannelResponseList.isEmpty() ?
                insuranceChannelResponseList.get(0) : null;
        SwitchCompat switchCompat = (SwitchCompat) getCachedView(R.id.svPush);
        // For example, a first channel with isOpen() true checks the switch; a null or empty list
        // unchecks it.
        switchCompat.setChecked(channel != null && channel.isOpen());
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * The presenter calls this once the switch request succeeds; a refusal ends in hideLoading.
     * The cached channel is not refreshed here, so a channel that was closed before the request
     * means the service has just been opened. Event 1020 then tells other screens about the change.
     */
    @Override
    public void onRefresh() {
        dismissLoadingDialog();
        if (this.channel != null && !channel.isOpen()) {
            showOpenSuccess();
        }
        EventBus.getDefault().post(new EventMessage(1020));
    }

    @Override
    public void showLoading() {
        // The loading dialog is shown through UenBaseActivity's static helper; dismissLoading and
        // hideLoading both close it.
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void showError() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String message) {
        // A null message is skipped, so a failure without text shows no toast.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * EventBus calls this on the main thread by method name, so it must stay public and keep its
     * name. Code 1021 reloads the channel from InsuranceManager's shared copy; an empty channel
     * list leaves no channel.
     */
    public final void onEventMainThread(EventMessage event) {
        // All other event codes are ignored here. A stored response that is null leaves the
        // current channel and switch unchanged.
        if (event.getCode() == 1021) {
            if (InsuranceManager.getInstance().getInsuranceChannelResponse() != null) {

                InsuranceChannelResponse insuranceChannelResponse = InsuranceManager.getInstance().getInsuranceChannelResponse();
                channel = insuranceChannelResponse.getChannels().isEmpty() ? null : insuranceChannelResponse.getChannels().get(0);
                SwitchCompat switchCompat = (SwitchCompat) getCachedView(R.id.svPush);
                switchCompat.setChecked(channel != null && channel.isOpen());
            }
        }
    }

    /**
     * Looks each id up once with findViewById and returns the stored view after that; a null
     * result is stored too, so that id is searched again on the next call.
     */
    @Override
    public View getCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
