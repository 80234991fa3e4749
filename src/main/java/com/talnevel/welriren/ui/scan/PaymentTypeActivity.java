/*
 * Shows whether two payment channels are enabled for the current shop and sends the user to the
 * next onboarding screen. A fetch through PayMentContract.PayMentPresenter, keyed by the shop
 * account looked up from the ShopSession shop id, runs from init, from onActivityResult, and from
 * onResume when no request is marked pending. The presenter answers through showPayMentType, which
 * stores the response and repaints the status rows. The stored response then decides where a tap
 * on rlScanPay leads, while btnSaveToPhone saves a bundled image once the storage permission is
 * granted. The isLoading flag ties the three fetch points together so that onResume does not
 * repeat a request that is still pending.
 */
package com.talnevel.welriren.ui.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.PayMentTypeResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.scan.scanBusinessImage.ScanBusinessImageActivity;
import com.talnevel.welriren.utils.ImageSaveUtils;
import com.talnevel.welriren.utils.view.ViewUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * Implements the contract's view so the presenter can call showPayMentType, showLoading,
 * hideLoading and showToast on it. It is also the one click listener for both clickable views, and
 * onClick tells those views apart by identity.
 */
public final class PaymentTypeActivity extends UenBaseActivity implements View.OnClickListener, PayMentContract.PayMentView {
    /**
     * Lazily built map from view id to the View found for it; see getCachedView.
     */
    private HashMap viewCache;
    /**
     * Latest response passed to showPayMentType, and null until the first one arrives. While it is
     * null, a tap on rlScanPay starts no screen, because both status checks see null.
     */
    private PayMentTypeResponse paymentTypeResponse;
    /**
     * Created in loadPaymentTypeStatus and null before that; while it is null, onResume and
     * onActivityResult skip the fetch.
     */
    private PayMentContract.PayMentPresenter presenter;
    /**
     * Set in showPayMentType; it is true only when dyalpstatus and dywxstatus both equal "1".
     */
    private boolean isOpen;
    /**
     * Set true whenever loadPaymentTypeStatus or onActivityResult starts a fetch, and cleared only
     * by showPayMentType; onResume reads it to avoid starting a second request.
     */
    private boolean isLoading;
    private boolean activityResultReceived;
    /**
     * The single Companion instance, built through the constructor that takes the marker argument.
     */
    public static final PaymentTypeActivity.Companion companion = new PaymentTypeActivity.Companion((DefaultConstructorMarker)null);

    @Override
    protected void init() {
        // The null check is there because getCachedView hands back whatever findViewById returned.
        TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        if (titleView != null) {
            titleView.setText("开通扫码");
        }

        this.bindClickListeners();
        // Starts the first fetch and marks isLoading, so an onResume that arrives while the fetch
        // is pending does not fetch again.
        this.loadPaymentTypeStatus();
    }

    /**
     * Builds the presenter, resolves the shop account and starts the fetch. The numeric shop id
     * from ShopSession is turned into text with String.valueOf (for example, 1024 becomes "1024"),
     * and queryShopAccount then maps it to the account the presenter sends. Each call replaces any
     * earlier presenter with a new one.
     */
    private final void loadPaymentTypeStatus() {
        this.presenter = new PayMentPresenterImpl(this, this);
        ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = String.valueOf(ShopSession.INSTANCE.getShopId());

        String shopAccount = paramService.queryShopAccount(shopId);
        // Set before the call rather than after it: if the presenter answered synchronously inside
        // fetchPayMentType, setting the flag afterwards would leave it true after showPayMentType
        // had already cleared it.
        this.isLoading = true;
        PayMentContract.PayMentPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.fetchPayMentType(shopAccount);
        }

    }

    private final void bindClickListeners() {
        RelativeLayout scanPayLayout = (RelativeLayout)this.getCachedView(R.id.rlScanPay);
        if (scanPayLayout != null) {
            scanPayLayout.setOnClickListener(this);
        }

        Button saveButton = (Button)this.getCachedView(R.id.btnSaveToPhone);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the cached instances, which are the same objects
        // that bindClickListeners registered.
        if (Intrinsics.areEqual(view, (RelativeLayout)this.getCachedView(R.id.rlScanPay))) {
            PayMentTypeResponse response = this.paymentTypeResponse;
            String weChatStatus;
            if (response != null) {
                weChatStatus = response.getDywxstatus();
            } else {
                weChatStatus = null;
            }

            // Status "0" starts BusinessInformationActivity for a result with request code 100.
            // Every other value, including null, is passed to navigateByWeChatStatus.
            if (Intrinsics.areEqual(weChatStatus, "0")) {
                AnkoInternals.internalStartActivityForResult(this, BusinessInformationActivity.class, 100, new Pair[0]);
            } else {
                this.navigateByWeChatStatus();
            }
        } else if (Intrinsics.areEqual(view, (Button)this.getCachedView(R.id.btnSaveToPhone))) {
            // 0 is PackageManager.PERMISSION_GRANTED. Otherwise the permission is requested with
            // code 1, and the save continues in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                this.saveQrCodeToPhone();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }

    }

    /**
     * Chooses the next screen from dywxstatus. "0", "4", and "1" with dyfourelementauth "0" start
     * a screen for a result with code 100, so coming back triggers onActivityResult and a refetch.
     * "2" starts ScanBusinessImageActivity without a result, carrying ScanBusinessImageStatus set
     * to scan_business_image_fail. "3", any other value and null start nothing.
     */
    private final void navigateByWeChatStatus() {
        PayMentTypeResponse response = this.paymentTypeResponse;
        String weChatStatus;
        if (response != null) {
            weChatStatus = response.getDywxstatus();
        } else {
            weChatStatus = null;
        }

        if (weChatStatus != null) {
            switch(weChatStatus) {
                case "0":
                    AnkoInternals.internalStartActivityForResult(this, BusinessInformationActivity.class, 100, new Pair[0]);
                    break;
                case "1":
                    PayMentTypeResponse currentResponse = this.paymentTypeResponse;
                    String fourElementAuth;
                    if (currentResponse != null) {
                        fourElementAuth = currentResponse.getDyfourelementauth();
                    } else {
                        fourElementAuth = null;
                    }

                    // Under status "1", any dyfourelementauth other than "0", including null,
                    // starts nothing.
                    if (Intrinsics.areEqual(fourElementAuth, "0")) {
                        AnkoInternals.internalStartActivityForResult(this, ScanBusinessCardActivity.class, 100, new Pair[0]);
                    }
                    break;
                case "2":
                    AnkoInternals.internalStartActivity(this, ScanBusinessImageActivity.class, new Pair[]{TuplesKt.to("ScanBusinessImageStatus", "scan_business_image_fail")});
                    break;
                case "4":
                    AnkoInternals.internalStartActivityForResult(this, ScanBusinessCardActivity.class, 100, new Pair[0]);
            }
        }

    }

    /**
     * Presenter callback with the fetched status. It clears isLoading, stores the response for the
     * click handlers, paints the alipay row and then the wechat row with its hint, and finally
     * sets isOpen and the visibility of llWechat. A null response makes every status null: the
     * alipay row gets the not-opened style, the wechat row is left as it was, and llWechat is
     * shown.
     */
    @Override
    public void showPayMentType(PayMentTypeResponse response) {
        String aliPayStatus = null;
        this.isLoading = false;
        this.paymentTypeResponse = response;
        String fourElementAuth;
        if (response != null) {
            fourElementAuth = response.getDyfourelementauth();
        } else {
            fourElementAuth = null;
        }

        if (response != null) {
            response.getWxStatus();
        }

        String weChatStatus;
        if (response != null) {
            weChatStatus = response.getDywxstatus();
        } else {
            weChatStatus = null;
        }

        if (response != null) {
            aliPayStatus = response.getDyalpstatus();
        }

        if (response != null) {
            response.getAlpStatus();
        }

        if (response != null) {
            response.isWeiXinAuth();
        }

        // Only an exact "1" gets the opened label, the blue color and the alipay icon. "0", any
        // other value and null all fall to the grey not-opened style.
        if (Intrinsics.areEqual(aliPayStatus, "1")) {
            TextView aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                aliPayView.setText("已开通");
            }

            aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                aliPayView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.color_5F9DFD));
            }

            aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                ViewUtils.setLeftIcon(aliPayView, com.talnevel.welriren.R.drawable.alipay);
            }
        } else {
            TextView aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                aliPayView.setText("未开通");
            }

            aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                aliPayView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_9B9B9B));
            }

            aliPayView = (TextView)this.getCachedView(R.id.tvAliPayStatus);
            if (aliPayView != null) {
                ViewUtils.setLeftIcon(aliPayView, com.talnevel.welriren.R.drawable.alipay_grey);
            }
        }

        // Codes "0" to "4" each set the label, color and icon of tvWeChatStatus, and codes "1" to
        // "4" also make tvWeChatStatusHint visible with its text. This class never hides the hint
        // again, so once shown it stays visible through later refreshes. Any other code, or null,
        // leaves both views as they were.
        if (weChatStatus != null) {
            TextView statusView;
            TextView hintView;
            switch(weChatStatus) {
                case "0":
                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setText("未开通");
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_9B9B9B));
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        ViewUtils.setLeftIcon(statusView, com.talnevel.welriren.R.drawable.wechat_grey);
                    }
                    break;
                case "1":
                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        // The label for "1" depends on dyfourelementauth: "0" adds the
                        // not-verified suffix, while any other value or null gives the plain
                        // opened label.
                        statusView.setText(Intrinsics.areEqual(fourElementAuth, "0") ? "已开通,四要素未认证" : "已开通");
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.color_5F9DFD));
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    hintView.setVisibility(View.VISIBLE);
                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setText("扫码T0到账开通成功");
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        ViewUtils.setLeftIcon(statusView, com.talnevel.welriren.R.drawable.wechat);
                    }
                    break;
                case "2":
                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setText("已开通，图片审核失败");
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        ViewUtils.setLeftIcon(statusView, com.talnevel.welriren.R.drawable.wechat_grey);
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    hintView.setVisibility(View.VISIBLE);
                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setText("扫码开通成功，T1到账，待图片审核通过后T0到账");
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }
                    break;
                // Uses the same hint text and colors as "2"; only the status label differs.
                case "3":
                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setText("已开通，图片审核中");
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        ViewUtils.setLeftIcon(statusView, com.talnevel.welriren.R.drawable.wechat_grey);
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    hintView.setVisibility(View.VISIBLE);
                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setText("扫码开通成功，T1到账，待图片审核通过后T0到账");
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }
                    break;
                // The hint differs from "2" and "3" only in naming an attachment review instead of
                // an image review.
                case "4":
                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setText("已开通,四要素认证失败");
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        statusView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }

                    statusView = (TextView)this.getCachedView(R.id.tvWeChatStatus);
                    if (statusView != null) {
                        ViewUtils.setLeftIcon(statusView, com.talnevel.welriren.R.drawable.wechat_grey);
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    hintView.setVisibility(View.VISIBLE);
                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setText("扫码开通成功，T1到账，待附件审核通过后T0到账");
                    }

                    hintView = (TextView)this.getCachedView(R.id.tvWeChatStatusHint);
                    if (hintView != null) {
                        hintView.setTextColor(this.getResources().getColor(com.talnevel.welriren.R.color.text_trade_book_fail));
                    }
                    break;
                default:
                    break;
            }
        }

        // Both codes must be "1"; for example, alipay "1" with wechat "2" gives false.
        this.isOpen = Intrinsics.areEqual(aliPayStatus, "1") && Intrinsics.areEqual(weChatStatus, "1");
        // llWechat is hidden only when both codes are "0". A mix such as "1" and "0", or a null on
        // either side, shows it.
        if (Intrinsics.areEqual(aliPayStatus, "0") && Intrinsics.areEqual(weChatStatus, "0")) {
            LinearLayout weChatLayout = (LinearLayout)this.getCachedView(R.id.llWechat);
            if (weChatLayout != null) {
                ViewUtils.hide(weChatLayout);
            }
        } else {
            LinearLayout weChatLayout = (LinearLayout)this.getCachedView(R.id.llWechat);
            if (weChatLayout != null) {
                ViewUtils.show(weChatLayout);
            }
        }

    }

    @Override
    public void showLoading() {
        // Kotlin default-argument call: both parameters take their declared defaults
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void hideLoading() {
        this.dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a request started from init or onActivityResult is still pending
        if (!this.isLoading) {
            // Repeats the account lookup from loadPaymentTypeStatus, so each refresh uses the
            // current ShopSession shop id.
            String shopAccount = UenParamServiceProvider.INSTANCE.getParamService().queryShopAccount(String.valueOf(ShopSession.INSTANCE.getShopId()));
            PayMentContract.PayMentPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.fetchPayMentType(shopAccount);
            }
        }

    }

    /**
     * Refetches for any request code and any result code, including a cancelled return. Setting
     * isLoading here lets the onResume that Android runs after delivering the result skip its own
     * fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.activityResultReceived = true;
        String shopAccount = UenParamServiceProvider.INSTANCE.getParamService().queryShopAccount(String.valueOf(ShopSession.INSTANCE.getShopId()));
        this.isLoading = true;
        PayMentContract.PayMentPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.fetchPayMentType(shopAccount);
        }

    }

    /**
     * Decodes the bundled wechat_pay drawable and writes it under a fixed file name through
     * ImageSaveUtils.saveBitmap. The toast appears only when that call returns true, so a failed
     * save shows no message.
     */
    private final void saveQrCodeToPhone() {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), com.talnevel.welriren.R.drawable.wechat_pay);
        if (ImageSaveUtils.saveBitmap(this, bitmap, "sfb_we_chat_auth_mini_program_code.jpg")) {
            Toast toast = Toast.makeText(this, "图片已保存，快去微信识别认证吧！", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Handles only request code 1, the code used by onClick and by the dialog below. An empty
     * grantResults, which Android delivers when the request is interrupted, counts as a denial. On
     * denial, a rationale dialog appears only when shouldShowRequestPermissionRationale is true;
     * its OK button requests again with code 1, so the cycle can repeat, and Cancel just closes
     * it. Otherwise nothing is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length != 0 && grantResults[0] == 0) {
                this.saveQrCodeToPhone();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                (new AlertDialog.Builder(this)).setMessage(com.talnevel.welriren.R.string.persission_save_photo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        ActivityCompat.requestPermissions(PaymentTypeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    }
                }).setNegativeButton("Cancel", null).create().show();
            }
        }

    }

    @Override
    public void showToast(String message) {
        // A null message is ignored, so no empty toast appears.
        if (message != null) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Finds each view once and reuses it afterwards. The map is created on first use and keyed by
     * boxed Integer ids. A null result from findViewById is stored too, but a stored null reads
     * the same as a miss, so the lookup runs again next time.
     */
    @Override
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.welriren.R.layout.activity_payment_type;
    }

    @Override
    protected void initData() {
    }

    /**
     * Holds no members. Its private constructor is reached only through the one that takes the
     * marker, which the static companion field calls with null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
