/*
 * Shows whether the shop's two scan-payment channels, reported as wxStatus and alpStatus, are
 * open, and sends taps on to the opening or certification screens. init sets the title, wires the
 * two rows' click listeners and asks a ScanPayPresenter to load the statuses for the shop account
 * looked up from the current shop id. The presenter calls back into showPaymentType, which sets
 * each channel label's text, colour and icon, stores in isOpen whether both channels are open, and
 * shows or hides the certification row. Returning from the opening screen repeats the same load,
 * so the labels are refreshed after that flow.
 */
package com.talnevel.welriren.ui.oldscan;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.PayMentTypeResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * OldPaymentTypeActivity
 * 原来的扫码支付列表页
 */
public final class OldPaymentTypeActivity extends UenBaseActivity implements View.OnClickListener, PayMentTypeContract.View2 {
    /**
     * True only when both statuses in the latest response were "1"; while it holds, taps on the
     * scan-pay row are ignored.
     */
    private boolean isOpen = false;
    /**
     * Created in requestPaymentTypes during init; onActivityResult reuses this same instance for
     * its reload.
     */
    private PayMentTypeContract.Presenter presenter;
    private boolean resultReceived;

    @Override
    protected int getLayoutId() {
        return R.layout.old_activity_payment_type;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        // findViewById, and so getCachedView, returns null when the layout has no such id, hence
        // the check before setting the title.
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (tvTitleBarCenter != null) {
            tvTitleBarCenter.setText("开通扫码");
        }
        // Listeners go on before the load starts, so the rows already react to taps while the
        // status request is pending.
        initClickListeners();
        requestPaymentTypes();
    }

    private void requestPaymentTypes() {
        // The activity is passed both as the presenter's view and as the activity from which its
        // PayApi is built.
        presenter = new ScanPayPresenter(this, this);
        // The numeric shop id from ShopSession is turned into a string and exchanged for the shop
        // account, which is the only parameter the status request takes.
        ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = String.valueOf(ShopSession.INSTANCE.getShopId());
        String shopAccount = paramService.queryShopAccount(shopId);
        if (presenter != null) {
            presenter.loadPaymentType(shopAccount);
        }
    }

    private void initClickListeners() {
        RelativeLayout rlScanPay = (RelativeLayout) getCachedView(R.id.rlScanPay);
        if (rlScanPay != null) {
            rlScanPay.setOnClickListener(this);
        }
        RelativeLayout relShowAndHidden = (RelativeLayout) getCachedView(R.id.relShowAndHidden);
        relShowAndHidden.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched with Intrinsics.areEqual against the cached rows, so getCachedView
        // must return the same instances the listeners were attached to.
        if (Intrinsics.areEqual(v, (RelativeLayout) getCachedView(R.id.rlScanPay))) {
            if (isOpen){
                return;
            }
            // Request code 100 is passed here, but onActivityResult reloads for any request code
            // and any result code.
            AnkoInternals.internalStartActivityForResult(this, OldBusinessInformationActivity.class, 100, new Pair[0]);
            return;
        }
        if (Intrinsics.areEqual(v, (RelativeLayout) getCachedView(R.id.relShowAndHidden))) {
            // The certification screen is started without asking for a result, so coming back from
            // it does not reload the statuses.
            AnkoInternals.internalStartActivity(this, OldWeChatCertificationActivity.class, new Pair[0]);
        }
    }

    @Override
    public void showPaymentType(PayMentTypeResponse t) {
        // A null response leaves both statuses null: neither switch runs, isOpen becomes false and
        // the certification row keeps its current visibility.
        String wxStatus = t != null ? t.getWxStatus() : null;
        String alpStatus = t != null ? t.getAlpStatus() : null;
        if (t != null) {
            t.isWeiXinAuth();
        }
        // Only the codes "0" and "1" restyle the tvAliPayStatus label; any other value leaves it
        // as it was last shown.
        if (alpStatus != null) {
            switch (alpStatus) {
                // Code "0" uses the text_9B9B9B colour and the alipay_grey left icon.
                case "0":
                    TextView tvAliPayStatus = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus != null) {
                        tvAliPayStatus.setText("未开通");
                    }
                    TextView tvAliPayStatus3 = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus3 != null) {
                        tvAliPayStatus3.setTextColor(getResources().getColor(R.color.text_9B9B9B));
                    }

                    TextView tvAliPayStatus4 = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus4 != null) {
                        ViewUtils.setLeftIcon(tvAliPayStatus4, R.drawable.alipay_grey);
                    }
                    break;

                // Code "1" uses the color_5F9DFD colour and the alipay left icon.
                case "1":
                    TextView tvAliPayStatus5 = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus5 != null) {
                        tvAliPayStatus5.setText("已开通");
                    }
                    TextView tvAliPayStatus8 = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus8 != null) {
                        tvAliPayStatus8.setTextColor(getResources().getColor(R.color.color_5F9DFD));
                    }

                    TextView tvAliPayStatus9 = (TextView) getCachedView(R.id.tvAliPayStatus);
                    if (tvAliPayStatus9 != null) {
                        ViewUtils.setLeftIcon(tvAliPayStatus9, R.drawable.alipay);
                    }
                    break;

            }
        }
        // The tvWeChatStatus label follows the same rules as the one above, with the wechat_grey
        // and wechat icons.
        if (wxStatus != null) {
            switch (wxStatus) {
                case "0":
                    TextView tvWeChatStatus = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus != null) {
                        tvWeChatStatus.setText("未开通");
                    }

                    TextView tvWeChatStatus3 = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus3 != null) {
                        tvWeChatStatus3.setTextColor(getResources().getColor(R.color.text_9B9B9B));
                    }

                    TextView tvWeChatStatus4 = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus4 != null) {
                        ViewUtils.setLeftIcon(tvWeChatStatus4, R.drawable.wechat_grey);
                    }
                    break;
                case "1":
                    TextView tvWeChatStatus5 = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus5 != null) {
                        tvWeChatStatus5.setText("已开通");
                    }

                    TextView tvWeChatStatus8 = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus8 != null) {
                        tvWeChatStatus8.setTextColor(getResources().getColor(R.color.color_5F9DFD));
                    }

                    TextView tvWeChatStatus9 = (TextView) getCachedView(R.id.tvWeChatStatus);
                    if (tvWeChatStatus9 != null) {
                        ViewUtils.setLeftIcon(tvWeChatStatus9, R.drawable.wechat);
                    }
                    break;
            }
        }

        // Example: wxStatus "1" with alpStatus "0" gives false, so the scan-pay row still opens
        // the next screen; only "1" for both blocks it, and a null status also gives false.
        isOpen = Intrinsics.areEqual(wxStatus, "1") && Intrinsics.areEqual(alpStatus, "1");

        // The certification row depends on wxStatus alone: hidden for "0", shown for "1", and left
        // unchanged for any other value or for null.
        if (wxStatus != null) {
            switch (wxStatus) {
                case "0":
                    RelativeLayout relShowAndHidden = (RelativeLayout) getCachedView(R.id.relShowAndHidden);
                    if (relShowAndHidden != null) {
                        ViewUtils.hide(relShowAndHidden);
                    }
                    break;
                case "1":
                    RelativeLayout relShowAndHidden1 = (RelativeLayout) getCachedView(R.id.relShowAndHidden);
                    if (relShowAndHidden1 != null) {
                        ViewUtils.show(relShowAndHidden1);
                    }
                    break;
            }
        }
    }

    @Override
    public void showLoading() {
        // Both dialog arguments take their default values
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, triggers a refresh; the shop account is looked up again
        // from the current ShopSession shop id rather than reused from init.
        super.onActivityResult(requestCode, resultCode, data);
        resultReceived = true;
        String shopAccount1 = UenParamServiceProvider.INSTANCE.getParamService()
                .queryShopAccount(String.valueOf(ShopSession.INSTANCE.getShopId()));
        if (presenter != null) {
            presenter.loadPaymentType(shopAccount1);
        }
    }

    @Override
    public void showToast(String message) {
        // A null message is dropped instead of being passed to Toast.makeText.
        if (message != null) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Maps view ids to the views found for them; created on the first lookup and kept for the
     * activity's lifetime.
     */
    private HashMap viewCache;

    @Override
    public View getCachedView(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Single shared instance of the empty Companion class, which has no members.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker parameter only selects this overload; callers pass null and it delegates to
         * the private constructor.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
