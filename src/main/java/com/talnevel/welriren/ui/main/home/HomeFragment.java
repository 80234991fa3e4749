/*
 * Drives the merchant home screen: a rounded image banner, a scrolling notice line, a location
 * label and a three-column grid of feature entries built from featureList. onLazyLoad inflates the
 * layout, registers with EventBus and LocationManager2, creates HomePresenter and starts its
 * loads. The HomeView callbacks (showBannerAds, showMarquee, showFlashPay and the others) fill the
 * views, prune featureList or rebuild the grid. Grid taps run most entries through a
 * ServiceManager flow, then start an activity, query a status first, or show a dialog. Location
 * fixes can prompt the user to move the shop's registered region, and onLazyDestroy undoes both
 * registrations.
 */
package com.talnevel.welriren.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.h.a.Logger;
import com.talnevel.location.LocationError;
import com.talnevel.location.LocationInfo;
import com.talnevel.location.LocationListener;
import com.talnevel.location.LocationManager2;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.HomeGridAdapter;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.LotteryRepository;
import com.talnevel.welriren.data.api.MerchantRateApi;
import com.talnevel.welriren.data.api.OrderModel;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.display.HomeMenuType;
import com.talnevel.welriren.data.pos.PosTradeInfo;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.global.SystemInfoHolder;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.service.ServiceManager;
import com.talnevel.welriren.service.actionchain.Action;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.LotteryTicketResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;
import com.talnevel.welriren.data.response.MerchantRateResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;
import com.talnevel.welriren.data.response.XinShanShopInfoResponse;
import com.talnevel.welriren.ui.account.card.QuickPayCardAuthActivity;
import com.talnevel.welriren.ui.appreciateService.AppreciateServiceListActivity;
import com.talnevel.welriren.ui.base.LoadingFragment;
import com.talnevel.welriren.ui.business_filling.BusinessFillingActivity;
import com.talnevel.welriren.ui.business_filling.BusinessFillingImageActivity;
import com.talnevel.welriren.ui.collection.SwipingCardActivity;
import com.talnevel.welriren.ui.message.MessageActivity;
import com.talnevel.welriren.ui.oldscan.OldPaymentTypeActivity;
import com.talnevel.welriren.ui.redEnvelope.DeductRedEnvelopeActivity;
import com.talnevel.welriren.ui.redpacket.RedPacketActivity;
import com.talnevel.welriren.ui.security.CapitalSecurityActivity;
import com.talnevel.welriren.ui.terminal.ConnectTerminalActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.ui.xinshanreceipt.MerchantInfoAuditActivity;
import com.talnevel.welriren.ui.xinshanreceipt.MerchantInfoAuthActivity;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;
import com.talnevel.welriren.utils.banner.BannerImageLoader;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;
import com.talnevel.welriren.widget.dialog.DialogBuilder;
import com.talnevel.welriren.widget.dialog.DialogHelper;
import com.talnevel.welriren.widget.dialog.FlashPayDialog;
import com.talnevel.welriren.widget.dialog.XinshanReceiptDialog;
import com.youth.banner.Banner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click, grid-item, location and permission callback, and as the HomeView handed
 * to HomePresenter, so every result and tap is handled inside this fragment.
 */
public final class HomeFragment extends LoadingFragment implements
                                                           View.OnClickListener,
                                                           BaseQuickAdapter.OnItemClickListener,
                                                           LocationListener, HomeContract.HomeView,
                                                           EasyPermissions.PermissionCallbacks {

    private static final String TAG = "HomeFragment";

    private static final int RC_LOCATION_PERM = 100;

    /**
     * Request code given to the settings dialog that is offered once location permission has been
     * permanently denied.
     */
    private static final int REQUEST_CODE_SETTINGS = 101;

    /**
     * Last fix that had a non-null city. It is static, so it outlives this instance.
     * onLocationSuccess and the Companion setter write it, and reportShopAddress reads it when the
     * shop region is updated.
     */
    private static LocationInfo locationInfo;

    /**
     * Index 0 backs getAdShowModel and index 1 backs getAppreciateServiceModel.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomeFragment.class), "adShowModel", "getAdShowModel()Lcom/talnevel/welriren/data/model/IOrderModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomeFragment.class), "appreciateServiceModel", "getAppreciateServiceModel()Lcom/talnevel/welriren/data/model/AppreciateServiceModel;"))};

    /**
     * The single Companion instance, giving static-style access to the shared locationInfo.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Null until refreshFeatureList first runs. Each refresh replaces it with a new adapter over
     * featureList, so the notify calls made before that are skipped by their null checks.
     */
    private HomeGridAdapter gridAdapter;

    /**
     * Created in onLazyLoad before any load call. Every call site still checks it for null and
     * skips the request when it is missing.
     */
    private HomePresenter presenter;

    /**
     * Last notice response received. onClick reads its url when the notice line is tapped.
     */
    private MarqueeTextResponse marqueeResponse;

    private Boolean markedLoaded = false;

    /**
     * Created on the first showCommonDialog call and reused on later taps, with its texts and
     * handlers set again each time.
     */
    private UenCommonDialog commonDialog;

    /**
     * Status from the last showFlashPay. When the FLASH_PAY entry is tapped, "0" opens the
     * flash-pay dialog and any other value, including null, opens the common dialog.
     */
    private String flashPayStatus;


    @Override
    protected void onLazyLoad(@Nullable Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // The content view must exist before setupBanner and bindViews, because both look their
        // views up in it.
        setContentView(getLayoutInflater().inflate(R.layout.fragment_home, null));

        // Registered here and unregistered in onLazyDestroy; onEventMainThread receives the events.
        EventBus.getDefault().register(this);

        // Created before the load calls below, all of which go through the presenter.
        presenter = new HomePresenter(this, this);

        setupBanner();
        bindViews();
        // 加载banner
        loadPayConfigB();
        // Keeps receiving location updates rather than a single fix; the listener is removed in
        // onLazyDestroy.
        LocationManager2 locationManager = LocationManager2.getInstance();
        locationManager.setOnceLocation(false);
        locationManager.addListener(this);
        // 加载广告语
        loadPayConfigA();

        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        // Builds the request from the fixed "dzgp" value and the current shop id.
        String queryOdShop = shopApi.queryOdShop("dzgp", ShopSession.INSTANCE.getShopId());
        if (presenter!=null){
            presenter.loadInsuranceSwitch(queryOdShop);
        }

        if (presenter!=null){
            // The grid is first built only when this version-config callback runs
            // refreshFeatureList. Until then gridAdapter stays null and nothing is shown in the
            // feature grid.
            presenter.loadVersionConfig(
                    UenParamServiceProvider.INSTANCE.getParamService().checkVersion("dzgp", SystemInfoHolder.SystemInfo.INSTANCE.getAppVersion()),
                    () -> {
                        refreshFeatureList();
                        return Unit.INSTANCE;
                    }
            );
        }
        // Removed synchronously, so any grid built afterwards never shows the capital security
        // entry.
        featureList.remove(HomeMenuType.CAPITAL_SECURITY);
        ShopApi shopApi1 = UenParamServiceProvider.INSTANCE.getParamService();
        // The flash-pay query uses the shop audit request built for the current shop id.
        String queryShopAudit = shopApi1.queryShopAudit(ShopSession.INSTANCE.getShopId());
        if (presenter!=null){
            presenter.loadFlashPay(queryShopAudit);
        }
        // These removals run on the list the adapter later wraps; fetchLotteryStatus removes its
        // entry asynchronously and notifies the adapter if it already exists.
        removeBusinessFilling();
        fetchLotteryStatus();
        removeXinshanReceipt();
    }

    /**
     * Field initializers run in the constructor, so this list exists before onLazyLoad even though
     * it is declared below it. It starts with every entry in display order, and the code only ever
     * removes from it. Removing an entry that is already gone does nothing. onItemClick maps a
     * grid position straight to an index here, so once an adapter exists every removal has to be
     * followed by a notify or a rebuild.
     */
    private final ArrayList<HomeMenuType> featureList =
            CollectionsKt.arrayListOf(new HomeMenuType[]{
                    HomeMenuType.CREDIT_CARD_PAYOUT,
                    HomeMenuType.FLASH_CARD_PAYOUT,
                    HomeMenuType.SWEEP_CODE_PAYOUT,
                    HomeMenuType.SWIPING_CARD,
                    HomeMenuType.CARD_AUTH,
                    HomeMenuType.CREDIT_CARD_APPLY,
                    HomeMenuType.SCAN_TYPE,
                    HomeMenuType.CAPITAL_SECURITY,
                    HomeMenuType.FLASH_PAY,
                    HomeMenuType.HOME_RED_PACKET,
                    HomeMenuType.HOME_BUSINESS_FILLING,
                    HomeMenuType.HOME_APPRECIATE_SERVICE,
                    HomeMenuType.HOME_XINSHAN_RECEIPT
            });

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Drops the receipt entry on every lazy load, before the grid is built.
     */
    private final void removeXinshanReceipt() {
        featureList.remove(HomeMenuType.HOME_XINSHAN_RECEIPT);
    }

    /**
     * Shows a non-cancellable choice dialog. Yes opens MerchantInfoAuthActivity and then closes
     * the dialog; no only closes it. routeByShopStatus uses it when the shop status is missing or
     * does not match a known value.
     */
    private final void showXinshanReceiptDialog() {
        final XinshanReceiptDialog receiptDialog = XinshanReceiptDialog.XinshanReceiptFactory.newInstance();
        FragmentActivity activity = getActivity();
        receiptDialog.show(activity != null ? activity.getSupportFragmentManager() : null, "XinshanReceiptDialog");
        receiptDialog.setCancelable(false);
        receiptDialog.setOnYesClickListener(() -> {
            Context context = HomeFragment.this.getActivity();
            // Like every checkExpressionValueIsNotNull call here, this throws
            // IllegalStateException when the value is null, for example when the fragment is
            // detached at the time of the tap.
            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
            AnkoInternals.internalStartActivity(context, MerchantInfoAuthActivity.class, new Pair[0]);
            receiptDialog.dismiss();
            return Unit.INSTANCE;
        });
        receiptDialog.setOnNoClickListener(() -> {
            receiptDialog.dismiss();
            return Unit.INSTANCE;
        });
    }

    /**
     * Drops the business-filling entry unconditionally on each lazy load.
     */
    private final void removeBusinessFilling() {
        featureList.remove(HomeMenuType.HOME_BUSINESS_FILLING);
    }

    /**
     * Asks the lottery model for the ticket status. The loading dialog is shown when the request
     * subscribes (onStatus) and dismissed in both outcomes. An open status of "0", or any failure,
     * removes HOME_APPRECIATE_SERVICE. If the grid already exists it is notified so positions
     * still match entries; otherwise the removal is picked up when refreshFeatureList builds the
     * adapter.
     */
    private final void fetchLotteryStatus() {
        getAppreciateServiceModel().getTicketOpenStatus(new PosListener<LotteryTicketResponse>() {
            @Override
            public void onData(LotteryTicketResponse t) {
                dismissLoadingDialog();
                Logger.d(HomeFragment.TAG, String.valueOf(t.getOpenStatus()));
                // Only the exact string "0" removes the entry. Any other status, including null,
                // keeps it.
                if (Intrinsics.areEqual(t.getOpenStatus(), "0")){
                    featureList.remove(HomeMenuType.HOME_APPRECIATE_SERVICE);
                    if (gridAdapter!=null){
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStatus(Disposable d) {
                LoadingFragment.showLoadingDialogDefault(HomeFragment.this, null, 1, null);
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Logger.d(HomeFragment.TAG,"onError:appreciateServiceModel");
                dismissLoadingDialog();
                featureList.remove(HomeMenuType.HOME_APPRECIATE_SERVICE);
                if (gridAdapter!=null){
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 绑定视图
     */
    private void bindViews() {
        // Wires the location label, the message button and the notice line to onClick, which tells
        // them apart by comparing the clicked view with each cached view.
        View contentView = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
        ((TextView) contentView.findViewById(R.id.tvLocation))
                .setOnClickListener(this);
        View contentView1 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView1, "contentView");
        ((ImageButton) contentView1.findViewById(R.id.ivMessage))
                .setOnClickListener(this);
        View contentView2 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView2, "contentView");
        ((TextView) contentView2.findViewById(R.id.tvMainHomeBroadcast))
                .setOnClickListener(this);
    }


    /**
     * 刷新屏蔽视图项
     */
    private void refreshFeatureList() {
        // 是否支持刷卡
        if (Intrinsics.areEqual(AppHolder.INSTANCE.getBtSupport(), "0")) {
            // Only the exact string "0" hides swiping card; a null support value keeps it.
            featureList.remove(HomeMenuType.SWIPING_CARD);
        }
        // 审核状态
        if (!Intrinsics.areEqual(AppState.INSTANCE.getPendingFlag(), Boolean.valueOf(true))) {
            // A pending flag other than Boolean true, including null, hides the card application
            // entry.
            featureList.remove(HomeMenuType.CREDIT_CARD_APPLY);
        }
        // 分类显示
        if (Intrinsics.areEqual("dzgp","sxzfm")) {
            featureList.remove(HomeMenuType.SWIPING_CARD);
            featureList.remove(HomeMenuType.SWEEP_CODE_PAYOUT);
        } else {
            // The check compares the literal "dzgp" with "sxzfm", so this else branch is the one
            // that runs and removes these three payout entries.
            featureList.remove(HomeMenuType.CREDIT_CARD_PAYOUT);
            featureList.remove(HomeMenuType.FLASH_CARD_PAYOUT);
            featureList.remove(HomeMenuType.SWEEP_CODE_PAYOUT);
        }
        // 闪付
        if (!Intrinsics.areEqual("dzgp","sxzf")) {
            // "dzgp" never equals "sxzf", so FLASH_PAY is removed on every refresh, whatever
            // showFlashPay recorded.
            featureList.remove(HomeMenuType.FLASH_PAY);
        }
        // The red packet entry is also removed on every refresh.
        featureList.remove(HomeMenuType.HOME_RED_PACKET);
        // Creates a fresh adapter on every call over the same featureList instance. Calling this
        // again, from the version callback or from showFlashPay, replaces the adapter on the
        // RecyclerView and reapplies all the removals above.
        gridAdapter = new HomeGridAdapter(featureList);
        View contentView = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
        RecyclerView recyclerView =
        (RecyclerView)contentView.findViewById(R.id.rvHomeFeature);
        if (recyclerView!=null){
            // Three columns, so entries fill rows left to right, three to a row.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }
        RecyclerView recyclerView2=(RecyclerView)contentView.findViewById(R.id.rvHomeFeature);
        if (recyclerView2!=null){
            recyclerView2.setAdapter(gridAdapter);
        }
        if (gridAdapter!=null){
            // Item taps go to onItemClick, which reads featureList by position.
            gridAdapter.setOnItemClickListener(this);
        }
    }


    /**
     * 初始化banner
     */
    private void setupBanner() {
        // View outlines and clipToOutline need API 21. Below that level the banner keeps square
        // corners, and only the calls after this block run.
        if (Build.VERSION.SDK_INT >= 21) {
            View contentView = getContentView();
            Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
            Banner outlineBanner = (Banner)contentView.findViewById(R.id.bannerHomeTop);
            if (outlineBanner != null) {
                // The outline is computed from the banner's current width and height each time it
                // is queried, with a 20 px corner radius.
                outlineBanner.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // banner 圆角
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20F);
                    }
                });
            }
            View contentView1 = getContentView();
            Intrinsics.checkExpressionValueIsNotNull(contentView1, "contentView");
            Banner clipBanner = (Banner)contentView1.findViewById(R.id.bannerHomeTop);
            if (clipBanner != null) {
                // Clipping to the outline is what rounds the drawn images; the outline alone does
                // not clip the content.
                clipBanner.setClipToOutline(true);
            }
        }
        View contentView = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
        Banner banner = (Banner)contentView.findViewById(R.id.bannerHomeTop);
        if (banner!=null){
             // fz, fA and a are banner library calls made in this order before any images are set.
             // a receives the BannerImageLoader.
             banner.fz(6);
        }
        Banner banner1= (Banner)contentView.findViewById(R.id.bannerHomeTop);
        if (banner1!=null){
               banner1.fA(1);
        }
        Banner banner2 = (Banner)contentView.findViewById(R.id.bannerHomeTop);
        if (banner2!=null){
               banner2.a(new BannerImageLoader());
        }
    }

    @Override
    public void showBusinessFillingLoading() {
        markedLoaded = true;
    }

    @Override
    public void showBusinessFillingStatus(@Nullable BusinessFillingStatusResponse response) {
        // Routes the business-filling result to handleBusinessFillingStatus, which picks the
        // screen to open.
        handleBusinessFillingStatus(response);
    }

    /**
     * EasyPermissions calls this method again once RC_LOCATION_PERM is granted, so one tap either
     * requests permission or starts locating. With permission granted it shows a locating text and
     * starts continuous updates, which arrive in onLocationSuccess or onLocationFailed.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public final void getLocationInfo() {
        FragmentActivity it = getActivity();
        if (it == null) {
            // A detached fragment throws a null-pointer exception here before any permission
            // check.
            Intrinsics.throwNpe();
        }
        if (!EasyPermissions.hasPermissions(it, "android.permission.ACCESS_FINE_LOCATION")) {
            EasyPermissions.requestPermissions(HomeFragment.this, HomeFragment.this
                    .getString(R.string.rationale_location), RC_LOCATION_PERM,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        } else {
            View contentView = getContentView();
            Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
            TextView tvLocation = (TextView)contentView.findViewById(R.id.tvLocation);
            Intrinsics.checkExpressionValueIsNotNull(tvLocation, "contentView.tvLocation");
            tvLocation.setText("定位中...");
            LocationManager2 locationManager = LocationManager2.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(locationManager, "instance");
            locationManager.setOnceLocation(false);
            locationManager.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view with the view cached for that id. A click that
        // matches none of them does nothing.
        if (Intrinsics.areEqual(v, (TextView)this.getCachedView(R.id.tvLocation))) {
            this.getLocationInfo();
        } else if (Intrinsics.areEqual(v, (ImageButton)this.getCachedView(R.id.ivMessage))) {
            Context context = this.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
            AnkoInternals.internalStartActivity(context, MessageActivity.class,new Pair[0]);
        } else if (Intrinsics.areEqual(v, (TextView)this.getCachedView(R.id.tvMainHomeBroadcast))) {
            // Nothing happens when no notice has loaded yet or when its url is null.
            MarqueeTextResponse marqueeResponse = this.marqueeResponse;
            if (marqueeResponse != null) {
                String url = marqueeResponse.getUrl();
                if (url != null) {
                    WebViewLauncher launcher = WebViewLauncher.INSTANCE;
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    launcher.openWebPage(activity, "通知", url);
                    return;
                }
            }
        }

    }

    /**
     * Only a fix with a city counts as success; a null info or null city falls through to the
     * failure text below. The city is shown and stored in the static field. With a non-empty shop
     * id, the shop's registered address is then requested using the shop rate query.
     */
    @Override
    public void onLocationSuccess(@Nullable LocationError error, @Nullable LocationInfo info) {
        if (info != null) {
            String city = info.getCity();
            if (city != null) {
                locationInfo = info;
                TextView tvLocation = (TextView)this.getCachedView(R.id.tvLocation);
                Intrinsics.checkExpressionValueIsNotNull(tvLocation, "tvLocation");
                tvLocation.setText(city);
                CharSequence shopId = ShopSession.INSTANCE.getShopId();

                // True when the shop id is non-empty. An empty or null id stops here, leaving
                // AppGlobal.locationInfo unchanged.
                boolean isSame = !(shopId == null ||  shopId.length() == 0);
                if (!isSame){
                    return;
                }
                ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
                String queryShopRate = shopApi.queryShopRate(ShopSession.INSTANCE.getShopId());
                if (presenter!=null){
                    presenter.loadShopRegisterAddress(queryShopRate);
                    // AppGlobal gets the same fix as the static field.
                    AppGlobal.locationInfo= info;
                    return;
                }
            }
        }
        Logger.d(TAG,"获取位置信息失败");
        TextView tvLocation = (TextView)this.getCachedView(R.id.tvLocation);
        Intrinsics.checkExpressionValueIsNotNull(tvLocation, "tvLocation");
        tvLocation.setText("定位失败，点击重试");
        // On this path AppGlobal receives whatever info was passed in, which may be null or may
        // lack a city.
        AppGlobal.locationInfo= info;
    }


    /**
     * Loads the shop's rates and copies each non-null group into the AppGlobal fee fields, then
     * starts the card-swiping screen. A missing group leaves the earlier AppGlobal values in
     * place. A failure only toasts the server message, so the swiping screen does not open. A null
     * shop id throws before any request is made.
     */
    private final void fetchMerchantRate() {
        MerchantRateApi adShowModel = getAdShowModel();
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        adShowModel.fetchMerchantRate("201710", shopId, new PosListener<MerchantRateResponse>() {
            @Override
            public void onData(MerchantRateResponse t) {
                MerchantRateResponse.SHOPFEEJSDBean shopfeejsd = t.getShopfeejsd();
                if (shopfeejsd != null) {
                    AppGlobal.shopDebitCardFee = shopfeejsd.getDebitcardfee();
                    AppGlobal.shopDebitCardTop = shopfeejsd.getDebitcardtop();
                    AppGlobal.shopCreditCardFee = shopfeejsd.getCreditcardfee();
                    AppGlobal.shopCreditCardTop = shopfeejsd.getCreditcardtop();
                }
                MerchantRateResponse.SHOPCASHFEEBean shopcashfee = t.getShopcashfee();
                if (shopcashfee != null) {
                    AppGlobal.qpDebitCardLowestFee = shopcashfee.getQpdebitcardlowestfee();
                    AppGlobal.qpCreditCardLowestFee = shopcashfee.getQpcreditcardlowestfee();
                }
                MerchantRateResponse.NCPAYORGSHOPFEEBean ncpayorgshopfee = t.getNcpayorgshopfee();
                if (ncpayorgshopfee != null) {
                    AppGlobal.ncPayDebitCardFee = ncpayorgshopfee.getDebitcardfee();
                    AppGlobal.ncPayDebitCardPayFee = ncpayorgshopfee.getDebitcardpayfee();
                    AppGlobal.ncPayCreditCardFee = ncpayorgshopfee.getCreditcardfee();
                    AppGlobal.ncPayCreditCardPayFee = ncpayorgshopfee.getCreditcardpayfee();
                }
                MerchantRateResponse.SHOPCOMMONFEEBean shopcommonfee = t.getShopcommonfee();
                if (shopcommonfee != null) {
                    AppGlobal.commonDebitCardFee = shopcommonfee.getDebitcardfee();
                    AppGlobal.commonDebitCardTop = shopcommonfee.getDebitcardtop();
                    AppGlobal.commonCreditCardFee = shopcommonfee.getCreditcardfee();
                    AppGlobal.commonCreditCardTop = shopcommonfee.getCreditcardtop();
                }
                // Runs after the fee fields are written, so they are in place before
                // SwipingCardActivity starts. The launch uses the posTradeType chosen by the
                // payout method that began this chain.
                startSwipingCard();
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Toast toast = Toast
                        .makeText(getActivity(), throwable.getMsg(), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onStatus(Disposable d) {

            }
        });
    }

    /**
     * Records the status for later FLASH_PAY taps. An open status of "0" removes the entry and
     * rebuilds the grid. A null response stores a null status and changes nothing else.
     */
    @Override
    public void showFlashPay(@Nullable FlashPayResponse response) {
        this.flashPayStatus = response != null ? response.getStatus() : null;
        String openStatus;
        if (response != null) {
            openStatus = response.getOpenStatus();
        } else {
            openStatus = null;
        }
        if (Intrinsics.areEqual(openStatus, "0")) {
            this.featureList.remove(HomeMenuType.FLASH_PAY);
            // Rebuilding, rather than notifying, also reapplies every refreshFeatureList removal
            // and attaches a new adapter.
            this.refreshFeatureList();
        }

    }

    /**
     * Checks the device's deal activity before a flash card payout. Mark "1" with status "0" only
     * shows a toast. Mark "1" with any other status, or any other mark, goes on to
     * fetchMerchantRate. Failures are ignored, so nothing opens. A null shop id or activity code
     * throws before the request.
     */
    private final void queryDealActivity() {
        MerchantRateApi adShowModel = getAdShowModel();
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId==null){
            Intrinsics.throwNpe();
        }
        // The device id sent is the activity code held by AppHolder.
        String deviceId = AppHolder.INSTANCE.getActivityCode();
        if (deviceId==null){
            Intrinsics.throwNpe();
        }
        adShowModel.fetchDealActivityInfo(shopApi.queryDeviceStatus(shopId,deviceId), new PosListener<DealActivityInfoResponse>() {
            @Override
            public void onData(DealActivityInfoResponse t) {
                if (Intrinsics.areEqual(t.getMark(),"1")) {
                    if (Intrinsics.areEqual(t.getStatus(),"0")) {
                        Toast toast = Toast.makeText(getActivity(), "请点击刷卡收款", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        fetchMerchantRate();
                    }
                }
                else {
                    fetchMerchantRate();
                }
            }

            @Override
            public void onStatus(Disposable d) {

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {

            }
        });

    }

    /**
     * Reuses one dialog instance, sets its texts and handlers again on each call, and shows it
     * under the tag "dialogFlashPay". Both buttons only dismiss it. With no activity, show
     * receives a null fragment manager.
     */
    private final void showCommonDialog() {
        if (commonDialog==null){
            commonDialog = new UenCommonDialog();
        }
        if (commonDialog!=null){
            commonDialog.setCancelText(null);
        }
        if (commonDialog!=null){
            commonDialog.setConfirmText("关闭");
        }
        if (commonDialog!=null){
            commonDialog.setContent("开通请求已受理");
        }
        if (commonDialog!=null){
            commonDialog.setOnConfirm(() -> {
                if (commonDialog!=null){
                    commonDialog.dismiss();
                }
                return Unit.INSTANCE;
            });
            commonDialog.setOnCancel(() -> {
                if (commonDialog!=null){
                    commonDialog.dismiss();
                }
                return Unit.INSTANCE;
            });
        }
        if (commonDialog !=null){

             FragmentActivity it = getActivity();
             commonDialog.show(it != null?it.getSupportFragmentManager():null, "dialogFlashPay");

        }
    }
    /**
     * Shows a non-cancellable dialog. Yes sends the shop audit request through
     * submitXinShanReceipt and then closes the dialog; no only closes it. A null shop id throws
     * inside the yes handler before anything is sent.
     */
    private final void showFlashPayDialog() {
        final FlashPayDialog flashPayDialog = FlashPayDialog.Factory.newInstance();
        FragmentActivity activity = getActivity();
        flashPayDialog.show(activity != null ? activity.getSupportFragmentManager() : null, "FlashPayDialog");
        flashPayDialog.setCancelable(false);
        flashPayDialog.setOnYesClickListener(() -> {
            ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
            String shopId = ShopSession.INSTANCE.getShopId();
            if (shopId == null) {
                Intrinsics.throwNpe();
            }
            String queryShopAudit = shopApi.queryShopAudit(shopId);
            if (presenter!=null){
                presenter.submitXinShanReceipt(queryShopAudit);
            }
            flashPayDialog.dismiss();
            return Unit.INSTANCE;
        });
        flashPayDialog.setOnNoClickListener(() -> {
            flashPayDialog.dismiss();
            return Unit.INSTANCE;
        });
    }

    /**
     * Reloads the flash-pay status using the current shop id and toasts that the activation
     * request was accepted.
     */
    @Override
    public void showXinShanReceipt() {
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        String queryShopAudit = shopApi.queryShopAudit(ShopSession.INSTANCE.getShopId());
        if (presenter!=null){
            presenter.loadFlashPay(queryShopAudit);
        }
        Toast toast = Toast.makeText(getActivity(), "开通请求已受理", Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * posTradeType is set by startCreditCardPayout or startFlashCardPayout before their flows
     * reach this point, and it travels as the "pos_trade_type" parcelable extra. With no activity,
     * nothing starts.
     */
    public final void startSwipingCard() {
        Intent it = new Intent(this.getActivity(), SwipingCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pos_trade_type", posTradeType);
        Logger.d(HomeFragment.TAG, String.valueOf(posTradeType));
        it.putExtras(bundle);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity.startActivity(it);
        }

    }

    /**
     * Trade info for the next swiping-card launch; it stays null until a payout entry is tapped.
     */
    private PosTradeInfo posTradeType;


    /**
     * Every failure only shows the retry text. The label stays clickable, so tapping it calls
     * getLocationInfo again.
     */
    @Override
    public void onLocationFailed(@Nullable LocationError error, int errorCode,  String msg) {
        TextView view = (TextView)this.getCachedView(R.id.tvLocation);
        Intrinsics.checkExpressionValueIsNotNull(view, "tvLocation");
        view.setText("定位失败，点击重试");
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        // Both registrations made in onLazyLoad are undone when the view goes; only a new view
        // registers them again.
        LocationManager2.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(@Nullable BaseQuickAdapter<?, ?> adapter, @Nullable View view, int position) {
        // The position indexes featureList, the list the adapter was built over. A removal that is
        // not followed by a notify or a rebuild would send taps to the wrong entry.
        HomeMenuType type = HomeFragment.this.featureList.get(position);
        switch (type) {
            case CREDIT_CARD_PAYOUT:     startCreditCardPayout();

                break;
            case FLASH_CARD_PAYOUT:      startFlashCardPayout();

                break;
            // Shows a coming-soon toast only.
            case SWEEP_CODE_PAYOUT: {
                Toast toast4 = Toast
                        .makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT);
                toast4.show();
                break;
            }
            // Each menu entry goes through the ServiceManager flow whose validators it needs before its action runs.
            case SWIPING_CARD:            ServiceManager.INSTANCE.runFullFlow(new Action() {
                @Override
                public void call() {
                    Context context = HomeFragment.this.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                    AnkoInternals.internalStartActivity(context, ConnectTerminalActivity.class,new Pair[]{TuplesKt.to("operate_type", com.talnevel.welriren.global.TradeType.TYPE_DEALING)});
                }
            }, getActivity());

                break;
            case CARD_AUTH:               ServiceManager.INSTANCE.runQuickFlow(new Action() {
                @Override
                public void call() {
                    Fragment it = HomeFragment.this;
                    Context context = it.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                    AnkoInternals.internalStartActivity(context, QuickPayCardAuthActivity.class, new Pair[0]);
                }
            }, getActivity());

                break;
            case CREDIT_CARD_APPLY: {
                Toast toast = Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT);
                toast.show();
                break;
            }
            case SCAN_TYPE:               ServiceManager.INSTANCE.runPayFlow(new Action() {
                @Override
                public void call() {
                    Context context = HomeFragment.this.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                    AnkoInternals.internalStartActivity(context,OldPaymentTypeActivity.class,new Pair[0]);
                }
            }, getActivity());

                break;
            case CAPITAL_SECURITY:        ServiceManager.INSTANCE.runPayFlow(new Action() {
                @Override
                public void call() {
                    Context context = HomeFragment.this.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                    AnkoInternals.internalStartActivity(context,CapitalSecurityActivity.class,new Pair[0]);
                }
            }, getActivity());

                break;
            case DEDUCT_RED_ENVELOPE: {
                Context context = HomeFragment.this.getActivity();
                Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                AnkoInternals.internalStartActivity(context, DeductRedEnvelopeActivity.class, new Pair[0]);
                break;
            }
            case FLASH_PAY:          ServiceManager.INSTANCE.runPayFlow(new Action() {
                @Override
                public void call() {
                    // Only the exact status "0" opens the flash-pay dialog; null or any other
                    // value shows the accepted notice.
                    if (Intrinsics.areEqual(HomeFragment.this.flashPayStatus,"0")) {
                        showFlashPayDialog();
                    } else {
                        showCommonDialog();
                    }
                }
            }, getActivity());

                break;

            case HOME_RED_PACKET: {
                Context context = HomeFragment.this.getActivity();
                Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                AnkoInternals.internalStartActivity(context, RedPacketActivity.class, new Pair[0]);
                break;
            }
            case HOME_BUSINESS_FILLING:   ServiceManager.INSTANCE.runVerifiedFlow(new Action() {
                @Override
                public void call() {
                    // Requests the business-filling status by shop number; the screen is chosen
                    // only when showBusinessFillingStatus runs.
                    HomeFragment.this.requestBusinessFillingStatus();
                }
            }, getActivity());

                break;
            case HOME_APPRECIATE_SERVICE: ServiceManager.INSTANCE.runQuickFlow(new Action() {
                @Override
                public void call() {
                    Fragment it = HomeFragment.this;
                    Context context = it.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                    AnkoInternals.internalStartActivity(context, AppreciateServiceListActivity.class, new Pair[0]);
                }
            }, getActivity());

                break;
            case HOME_XINSHAN_RECEIPT:
                // With no presenter, the tap does nothing.
                if (presenter!=null){
                    ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
                    String appId = ShopSession.INSTANCE.getBuildTag();
                    String shopNo = ShopSession.INSTANCE.getShopNo();
                    if (shopNo == null) {
                        Intrinsics.throwNpe();
                    }
                    // The query is keyed by the build tag and the shop number; a null shop number
                    // throws before this line.
                    String queryAppShop = shopApi.queryAppShop(appId, shopNo);
                    presenter.loadXinShanShopInfo(queryAppShop, new Function1<XinShanShopInfoResponse, Unit>() {
                        @Override
                        public Unit invoke(XinShanShopInfoResponse it) {
                            Intrinsics.checkParameterIsNotNull(it, "it");
                            // The returned number is saved in the session before routing picks the
                            // screen.
                            ShopSession.INSTANCE.setXinshanshopNo(it.getXinshanshopNo());
                            Log.e("it.xinshanshopNo!", it.getXinshanshopNo());
                            Log.e("Shop.xinshanshopNo!", ShopSession.INSTANCE.getXinshanshopNo());
                            routeByShopStatus(it);
                            return Unit.INSTANCE;
                        }
                    });
                }
                break;
            default:
                break;
        }

    }


    /**
     * Each case label is the String hash of the literal that the equals check then confirms, so a
     * hash match alone is not enough. REGING and FAIL open the audit screen with that status.
     * SUCCESS opens the amount screen when openXinshanPayStatus is "1", and otherwise the audit
     * screen with SUCCESS. A null response, a null status, a collision or any other value reaches
     * the receipt dialog.
     */
    private final void routeByShopStatus(XinShanShopInfoResponse it) {
        String shopStatus;
        if (it != null && (shopStatus = it.getShopStatus()) != null) {
            Context context;
            Pair pair;
            switch(shopStatus.hashCode()) {
                case -1881466162:
                    if (shopStatus.equals("REGING")) {
                        pair = TuplesKt.to("shopStatus", "REGING");
                        Pair[] extras = new Pair[]{pair};
                        context = this.getActivity();
                        Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                        AnkoInternals.internalStartActivity(context, MerchantInfoAuditActivity.class,extras);
                        return;
                    }
                    break;
                case -1149187101:
                    if (shopStatus.equals("SUCCESS")) {
                        Pair[] extras;
                        if (Intrinsics.areEqual(it.getOpenXinshanPayStatus(), "1")) {
                            extras = new Pair[0];
                            context = this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, MerchantSetAmountActivity.class,extras);
                            return;
                        } else {
                            pair = TuplesKt.to("shopStatus", "SUCCESS");
                            extras = new Pair[]{pair};
                            context = this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, MerchantInfoAuditActivity.class,extras);
                            return;
                        }
                    }
                    break;
                case 2150174:
                    if (shopStatus.equals("FAIL")) {
                        pair = TuplesKt.to("shopStatus", "FAIL");
                        Pair[] extras = new Pair[]{pair};
                        context = this.getActivity();
                        Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                        AnkoInternals.internalStartActivity(context, MerchantInfoAuditActivity.class,extras);
                        return;
                    }
            }
        }

        showXinshanReceiptDialog();
    }

    private final void handleBusinessFillingStatus(BusinessFillingStatusResponse it) {
        Logger.d("HomeFragment", String.valueOf(String.valueOf(it)));
        String errorCode = null;
        String ylRspCode;
        // The response may be null; every null path ends in the no_audit screen at the bottom.
        if (it != null ) {
            ylRspCode = it.getYlrspcode();
        }else {
            ylRspCode = null;
        }

        Pair pair;
        if (ylRspCode != null) {

            switch(ylRspCode.hashCode()) {
                // Main code "00" lets the photo code pick the screen. An empty photo code opens
                // image upload with the merchant type. "99" opens it with a failure flag and
                // reason. "02" shows auditing and "00" shows audit_success. Any other photo code
                // returns without opening anything.
                case 1536:
                    if (ylRspCode.equals("00")) {
                        String merchantName ;

                        if (it != null) {
                            merchantName = it.getMerchanttype();
                        }else {
                            merchantName = null;
                        }
                        CharSequence photorspcode = it != null? it.getPhotorspcode():null;
                        boolean isEmpty = photorspcode ==null || photorspcode.length() == 0;
                        Pair[] extras;
                        if (isEmpty) {
                            // A null merchant type throws here instead of sending a null extra.
                            if (merchantName == null) {
                                Intrinsics.throwNpe();
                            }
                            pair = TuplesKt.to("MERCHANTNAME", merchantName);
                            extras = new Pair[]{pair};
                            Context context = HomeFragment.this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, BusinessFillingImageActivity.class,extras);
                            return;
                        }
                        if (Intrinsics.areEqual(it != null?it.getPhotorspcode():null, "99")) {
                            if (merchantName == null) {
                                Intrinsics.throwNpe();
                            }
                            pair = TuplesKt.to("MERCHANTNAME", merchantName);
                            Pair pair1 = TuplesKt.to("image_upload_fail", "image_upload_fail");
                            if (it != null) {
                                errorCode = it.getPhotorspmsg();
                            }
                            // A null photo message throws before the upload screen opens.
                            if (errorCode == null) {
                                Intrinsics.throwNpe();
                            }
                            Pair pair2 = TuplesKt.to("image_upload_fail_reason", errorCode);
                            extras = new Pair[]{pair, pair1, pair2};
                            Context context = HomeFragment.this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, BusinessFillingImageActivity.class,extras);
                            return;
                        }

                        if (Intrinsics.areEqual(it != null?it.getPhotorspcode():null, "02")) {
                            pair = TuplesKt.to("AuditState", "auditing");
                            Pair[] extras2 = new Pair[]{pair};
                            Context context = HomeFragment.this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, BusinessFillingActivity.class,extras2);
                            return;
                        }
                        if (Intrinsics.areEqual(it != null?it.getPhotorspcode():errorCode, "00")) {
                            pair = TuplesKt.to("AuditState", "audit_success");
                            Pair[] extras3 = new Pair[]{pair};
                            Context context = HomeFragment.this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                            AnkoInternals.internalStartActivity(context, BusinessFillingActivity.class,extras3);
                        }
                        return;
                    }
                    break;
                // Main code "02" opens the no_audit state, the same screen as the fallback.
                case 1538:
                    if (ylRspCode.equals("02")) {
                        pair = TuplesKt.to("AuditState", "no_audit");
                        Pair[] extras4 = new Pair[]{pair};
                        Context context = this.getActivity();
                        Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                        AnkoInternals.internalStartActivity(context, BusinessFillingActivity.class,extras4);
                        return;
                    }
                    break;
                case 1824:
                    // Main code "99" sends audit_fail with the main message as the reason; a null
                    // message throws.
                    if (ylRspCode.equals("99")) {
                        pair = TuplesKt.to("AuditState", "audit_fail");
                        if (it != null) {
                            errorCode = it.getYlrspmsg();
                        }
                        if (errorCode == null) {
                            Intrinsics.throwNpe();
                        }
                        Pair pair3 = TuplesKt.to("audit_fail_reason", errorCode);
                        Pair[] extras5 = new Pair[]{pair, pair3};
                        Context context = this.getActivity();
                        Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                        AnkoInternals.internalStartActivity(context, BusinessFillingActivity.class,extras5);
                        return;
                    }
            }
        }

        // A null response, a null code, or an unmatched code (including a hash collision) lands
        // here.
        pair = TuplesKt.to("AuditState", "no_audit");
        Pair[] extras = new Pair[]{pair};
        Context context = this.getActivity();
        Intrinsics.checkExpressionValueIsNotNull(context, "activity");
        AnkoInternals.internalStartActivity(context, BusinessFillingActivity.class,extras);
    }


    /**
     * A null shop number throws before the request is built; with no presenter, nothing is
     * requested.
     */
    private final void requestBusinessFillingStatus() {
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        String shopNo = ShopSession.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String queryShopByNo = shopApi.queryShopByNo(shopNo);
        if (presenter!=null){
            presenter.loadBusinessFillingStatus(queryShopByNo);
        }
    }

    /**
     * EasyPermissions reports here after a refusal. A permanent refusal can only be undone in
     * system settings, so a settings dialog with REQUEST_CODE_SETTINGS is offered; otherwise a
     * plain notice explains the denial. In both cases the label shows the retry text.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            (new AppSettingsDialog.Builder(HomeFragment.this)).setRationale(HomeFragment.this.getString(R.string.rationale_location)).setTitle("温馨提示").setNegativeButton("取消").setPositiveButton("前往设置").setRequestCode(HomeFragment.REQUEST_CODE_SETTINGS).build().show();
        } else {
            FragmentActivity activity1 = this.getActivity();
            if (activity1 == null) {
                Intrinsics.throwNpe();
            }
            new AlertDialog.Builder(activity1).setTitle("温馨提示").setMessage(HomeFragment.this.getString(R.string.denied_location)).setPositiveButton("我知道了", null).create().show();
        }

        TextView view = (TextView)this.getCachedView(R.id.tvLocation);
        Intrinsics.checkExpressionValueIsNotNull(view, "tvLocation");
        view.setText("定位失败，点击重试");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
    }

    /**
     * Sets the trade type from code 304 before the full flow runs, so startSwipingCard later sends
     * it. The flow's action checks deal activity before fetching rates.
     */
    private final void startFlashCardPayout() {
        this.posTradeType = TradeType.fromType(304);
        ServiceManager.INSTANCE.runFullFlow(new Action() {
            @Override
            public void call() {
                HomeFragment.this.queryDealActivity();
            }
        }, this.getActivity());
    }


    /**
     * Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied and
     * the annotated getLocationInfo; without it none of them would run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    private final void loadPayConfigA() {
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        // The notice query is built from the fixed "dzgp" value.
        String queryOdConfig = shopApi.queryOdInfo("dzgp");
        if (presenter!=null){
             presenter.loadMarquee(queryOdConfig);
        }
    }

    private final void loadPayConfigB() {
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        // The banner query is built from the fixed "dzgp" value.
        String queryOdSummary = shopApi.queryOdSummary("dzgp");
        if (presenter!=null){
            presenter.loadBannerAds(queryOdSummary);
        }
    }



    /**
     * A null response is ignored; a null or empty ad list falls back to the built-in banner image.
     */
    @Override
    public void showBannerAds(@Nullable BannerAdsResponse data) {
        if (data != null) {
            shubannerAds(data.getData());
        }

    }

    /**
     * Last non-empty ad list. The click listener reads it at tap time, so a later load changes
     * where taps lead.
     */
    private List<BannerAdsResponse.AdInfo> bannerAds = new ArrayList<>();

    /**
     * A non-empty list is stored, handed to the banner via I, and gets a click listener that maps
     * tap positions to ads. Otherwise the banner gets one local drawable and no new listener. Mm
     * is called on the banner in both cases after its images are set.
     */
    private void shubannerAds(@Nullable List<BannerAdsResponse.AdInfo> it) {
        if (it != null && !it.isEmpty()) {
            this.bannerAds = it;
            Banner bannerHomeTop = (Banner)this.getCachedView(R.id.bannerHomeTop);
            if (bannerHomeTop != null) {
                bannerHomeTop.I(it);
            }
            Banner clickBanner = (Banner)this.getCachedView(R.id.bannerHomeTop);
            if (clickBanner != null) {
                clickBanner.a(new com.youth.banner.a.a_2() {
                    @Override
                    public final void dq(int position) {
                        if (HomeFragment.this.bannerAds != null) {
                            List<BannerAdsResponse.AdInfo> ads = HomeFragment.this.bannerAds;
                            Integer size = ads != null ? ads.size() : null;
                            if (size == null) {
                                Intrinsics.throwNpe();
                            }

                            // The position is shifted down by one to index the list. With three
                            // ads, position 1 reads ad 0, position 3 reads ad 2, and position 4
                            // fails the size check, so nothing opens.
                            int index = position - 1;
                            if (size > index) {
                                String url = null;
                                List<BannerAdsResponse.AdInfo> currentAds = HomeFragment.this.bannerAds;
                                if (currentAds != null) {
                                    BannerAdsResponse.AdInfo info = currentAds.get(index);
                                    if (info != null) {
                                        url = info.getLinkUrl();
                                    }
                                }
                                // Ads with an empty or null link open nothing.
                                if (!TextUtils.isEmpty(url)) {
                                    Fragment it = HomeFragment.this;
                                    List<BannerAdsResponse.AdInfo> linkAds = HomeFragment.this.bannerAds;
                                    BannerAdsResponse.AdInfo linkInfo;
                                    String str;
                                    if (linkAds == null || (linkInfo = linkAds.get(index)) == null
                                            || (str = linkInfo.getLinkUrl()) == null) {
                                        // The url is read again; an empty string is used if it
                                        // became null between the two reads.
                                        str = "";
                                    }
                                    Pair[] extras = new Pair[]{TuplesKt.to("url", str), TuplesKt.to("title", "活动")};
                                    Context context = it.getActivity();
                                    Intrinsics.checkExpressionValueIsNotNull(context, "activity");
                                    AnkoInternals.internalStartActivity(context, CommonH5Activity.class,extras);
                                }
                            }
                        }

                    }
                });
            }
        } else {
            View contentView = getContentView();
            Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
            Banner banner = (Banner)contentView.findViewById(R.id.bannerHomeTop);
            if (banner!=null){
                banner.I(CollectionsKt.arrayListOf(new Integer[]{R.drawable.home_banner_1}));
            }

        }
        Banner bannerHomeTop = (Banner)this.getCachedView(R.id.bannerHomeTop);
        if (bannerHomeTop!=null){
            bannerHomeTop.Mm();
        }
    }

    @Override
    public void showMarquee(@Nullable MarqueeTextResponse data) {
        if (data != null) {
            marqueeResponse = data;
            String s = data.getContent();
            boolean isEmpty = s ==null || s.length() == 0;
            if (!isEmpty) {
                TextView marquee = (TextView)HomeFragment.this.getCachedView(R.id.tvMainHomeBroadcast);
                Intrinsics.checkExpressionValueIsNotNull(marquee, "tvMainHomeBroadcast");
                marquee.setText(data.getContent());
            } else {
                TextView marquee = (TextView)HomeFragment.this.getCachedView(R.id.tvMainHomeBroadcast);
                Intrinsics.checkExpressionValueIsNotNull(marquee, "tvMainHomeBroadcast");
                marquee.setText(HomeFragment.this.getString(R.string.app_name) + "全新上线！");
            }

        }
    }

    /**
     * Compares the registered city in the reply with the label text. A non-empty city that differs
     * opens a non-cancellable dialog: confirm calls reportShopAddress(true), and cancel keeps the
     * registered region. Equal or empty cities show nothing.
     */
    @Override
    public void showShopRegisterAddress(ShopRegisterAddressResponse data) {
        TextView textView = (TextView)this.getCachedView(R.id.tvLocation);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvLocation");
        // Read when the reply arrives, so it is whatever the label shows at that moment.
        final String location = textView.getText().toString();
        String city =data.getCity();
        final FragmentActivity activity=getActivity();
        boolean hasCity = !(city == null ||  city.length() == 0);
        if (hasCity && !Intrinsics.areEqual(city, location)){
            DialogHelper.showDialog(new Function1<DialogBuilder, Unit>() {
                @Override
                public Unit invoke(DialogBuilder mAddress) {
                    Intrinsics.checkParameterIsNotNull(mAddress, "$receiver");
                    mAddress.setActivity(activity);
                    mAddress.setStyledContent(buildLocationSpan(location));
                    mAddress.setConfirmText("切换");
                    mAddress.setCancelText("取消");
                    mAddress.setCancelable(false);
                    mAddress.confirm(() -> {
                        reportShopAddress(true);
                        return Unit.INSTANCE;
                    });
                    mAddress.cancel(() -> Unit.INSTANCE);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Does nothing for false or a null shop id. Otherwise it sends the static location's province,
     * city, county and address as an update of the shop's region, using an empty string for each
     * value when the fix or that field is null.
     */
    private void reportShopAddress(boolean switched) {
        if (switched) {
            String shopId = ShopSession.INSTANCE.getShopId();
            if (shopId != null) {
                ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
                LocationInfo location = HomeFragment.getLocation();
                String province;
                if (location != null) {
                    province = location.getProvince();
                } else {
                    province = null;
                }
                String provinceValue = province != null ? province : "";
                location = HomeFragment.getLocation();
                String city;
                if (location != null) {
                    city = location.getCity();
                } else {
                    city = null;
                }
                String cityValue = city != null ? city : "";
                location = HomeFragment.getLocation();
                String county;
                if (location != null) {
                    county = location.getCounty();
                } else {
                    county = null;
                }
                String countyValue = county != null ? county : "";
                location = HomeFragment.getLocation();
                String address;
                if (location != null) {
                    address = location.getAddress();
                } else {
                    address = null;
                }
                String queryShopRegion = shopApi.updateShopRegion(shopId, provinceValue, cityValue, countyValue, address != null ? address : "");
                if (presenter!=null){
                    presenter.loadShopRegisterState(queryShopRegion);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        LoadingFragment.showLoadingDialogDefault(this, (String)null, 1, (Object)null);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showShopRegisterSuccess() {
    }

    /**
     * Puts the located place into the switch prompt. The last 16 characters of the closing note
     * are drawn at 80% size; 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
     */
    private final SpannableString buildLocationSpan(String message) {
        String content = "\n当前定位\"" + message + "\"，与上一次交易地区不一致，是否切换至当前定位？\n\n\"取消\"则本次商编按上一次交易地区";
        SpannableString span = new SpannableString(content);
        span.setSpan(new RelativeSizeSpan(0.8F), span.length() - 16, span.length(), 17);
        return span;
    }

    @Override
    public void showToast(@Nullable String message) {
        if (message != null) {
            Toast toast = Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Built on first use with this fragment, so the model exists only once getAdShowModel is
     * called. It serves the rate and deal-activity requests through the MerchantRateApi type.
     */
    private final Lazy adShowModel$delegate = LazyKt.lazy(() -> new OrderModel(HomeFragment.this));

    /**
     * Built on first use, which is the first fetchLotteryStatus call.
     */
    private final Lazy appreciateServiceModel$delegate = LazyKt.lazy(() -> new LotteryRepository(HomeFragment.this));


    private final MerchantRateApi getAdShowModel() {
        return (MerchantRateApi)this.adShowModel$delegate.getValue();
    }

    private final LotteryRepository getAppreciateServiceModel() {
        return (LotteryRepository)this.appreciateServiceModel$delegate.getValue();
    }



    /**
     * EventBus delivers events here on the main thread while registered, between onLazyLoad and
     * onLazyDestroy. Code 100 reloads the flash-pay status. 402 reapplies the swiping-card rule
     * from refreshFeatureList and notifies the grid. 2000 starts locating, or asks for permission
     * first. Other codes are ignored.
     */
    public final void onEventMainThread(@NotNull EventMessage event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        int code = event.getCode();
        switch(code) {
            case 100:
                ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
                String shopId = ShopSession.INSTANCE.getShopId();
                // A null shop id throws before the flash-pay query is built.
                if (shopId == null) {
                    Intrinsics.throwNpe();
                }
                String queryShopAudit = shopApi.queryShopAudit(shopId);
                if (presenter!=null){
                    presenter.loadFlashPay(queryShopAudit);
                }
                break;
            case 402:
                if (Intrinsics.areEqual(AppHolder.INSTANCE.getBtSupport(),"0")) {
                    featureList.remove(HomeMenuType.SWIPING_CARD);
                }
                if (gridAdapter!=null){
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case 2000:
                // This is the last case, so the missing break changes nothing.
                getLocationInfo();

        }
    }


    /**
     * Sets trade type code 100 before the full flow. The flow's action goes straight to
     * fetchMerchantRate, with no deal-activity check.
     */
    private final void startCreditCardPayout() {
        this.posTradeType = TradeType.fromType(100);
        ServiceManager.INSTANCE.runFullFlow(new Action() {

            @Override
            public void call() {
                fetchMerchantRate();
            }

        }, this.getActivity());
    }


    /**
     * Writes the same static field that onLocationSuccess fills; Companion.setLocation calls it.
     */
    public static final void setLocationInfo( LocationInfo locationInfo) {
        HomeFragment.locationInfo = locationInfo;
    }

    public static final LocationInfo getLocation() {
        return HomeFragment.locationInfo;
    }

    @Override
    public void showInsuranceSwitch(@NotNull InsuranceSwitchResponse data) {
        Intrinsics.checkParameterIsNotNull(data, "data");

    }


    /**
     * Gives callers static-style access to the shared locationInfo. The DefaultConstructorMarker
     * constructor is the one used to build the Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void setLocation( LocationInfo info) {
            HomeFragment.setLocationInfo(info);
        }

        public final LocationInfo getLocation() {
            return HomeFragment.getLocation();
        }


    }

    /**
     * Looks each id up once per view and caches the result, including null. Returns null without
     * caching while the fragment has no view. A cached null is looked up again on the next call,
     * because get returns null for it.
     */
    @Override
   public View getCachedView(int id)  {
        if(viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cached = (View)this.viewCache.get(id);
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }
            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view, so a recreated view never receives widgets from the old
        // one.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if(viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Lazily created map from view id to the found view; emptied in onDestroyView.
     */
    private HashMap viewCache;

}
