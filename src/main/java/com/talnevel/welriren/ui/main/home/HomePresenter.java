/*
 * Fetches the home screen's banners, marquee text, shop and filing data, version config and
 * XinShan shop info, and routes each result into HomeContract.HomeView. Each public method checks
 * its params string and hands it, with an anonymous PosListener, to one of four data objects. That
 * listener's onStatus, onData and onFailure decide what the view shows. The data objects sit in
 * Lazy fields set in the constructor, so each is built on its first getter call: three from the
 * fragment passed in and one from getActivity(). Most requests show loading in onStatus and hide
 * it on both outcomes, while loadVersionConfig and loadXinShanShopInfo also pass results to a
 * function the caller supplies.
 */
package com.talnevel.welriren.ui.main.home;

import com.h.a.Logger;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.AdvertisingRepository;
import com.talnevel.welriren.data.api.HomeContentApi;
import com.talnevel.welriren.data.api.MerchantRepository;
import com.talnevel.welriren.data.api.ShopApi;
import com.talnevel.welriren.data.api.ShopRemoteService;
import com.talnevel.welriren.data.api.VersionRemoteService;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;
import com.talnevel.welriren.data.response.VersionConfigResponse;
import com.talnevel.welriren.data.response.XinShanShopInfoResponse;
import com.talnevel.welriren.global.AppState;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class HomePresenter extends BasePresenter<HomeContract.HomeView, HomeFragment> {

    /** Metadata of the lazily created model properties. */
    static final KProperty[] $$delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "adShowModel",
                    "getAdShowModel()Lcom/talnevel/welriren/data/model/IAdShowModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "shopModel",
                    "getShopModel()Lcom/talnevel/welriren/data/model/IShopModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "versionModel",
                    "getVersionModel()Lcom/talnevel/welriren/data/model/VersionModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "xinShanModel",
                    "getXinShanModel()Lcom/talnevel/welriren/data/model/XinShanModel;"))};

    /**
     * Built by the anonymous factory in the constructor as an AdvertisingRepository and read back
     * as a HomeContentApi. It serves banners, marquee text and the insurance switch.
     */
    private final Lazy adShowModelLazy;

    /**
     * Serves the register address, shop state, flash pay, business filing status and XinShan
     * receipt submission, and is built by shopModelFactory.
     */
    private final Lazy shopModelLazy;

    /**
     * Builds the shop model from the fragment passed to the constructor, as its LifecycleProvider.
     */
    static final class shopModelFactory extends Lambda<ShopApi> implements Function0<ShopApi> {

        /**
         * Captured at construction, so the ShopRemoteService gets this exact fragment even though
         * creation is deferred.
         */
        final HomeFragment activity;

        final ShopApi createShopModel() {
            return new ShopRemoteService(this.activity);
        }

        /**
         * Lazy calls invoke on the first getValue, and invoke only delegates to createShopModel.
         */
        public ShopApi invoke() {
            return createShopModel();
        }

        shopModelFactory(HomeFragment activity) {
            // Arity 0 matches Function0, because invoke takes no arguments.
            super(0);
            this.activity = activity;
        }
    }



    /**
     * Only loadVersionConfig reads this, so the VersionRemoteService is never built unless that
     * method is called.
     */
    private final Lazy versionModelLazy;


    /**
     * Built by xinShanModelFactory and read only by loadXinShanShopInfo.
     */
    private final Lazy xinShanModelLazy;


    /**
     * Pairs showLoading in onStatus with hideLoading on both success and failure so the loading
     * state is always cleared.
     */
    public void loadBannerAds(String params) {
        // checkParameterIsNotNull throws on a null params before any request is made, and every
        // load method starts the same way.
        Intrinsics.checkParameterIsNotNull(params, "params");
        // A new listener is created on each call, so every request has its own callbacks.
        getAdShowModel().fetchBannerAds(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                // onData receives Object, so each handler's cast assumes the matching fetch
                // delivers that response type; any other type throws ClassCastException.
                handleBannerAds((BannerAdsResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            public void handleBannerAds(@NotNull BannerAdsResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    // Loading is hidden before the banners are shown, and both steps sit under one
                    // view check.
                    currentView.hideLoading();
                    currentView.showBannerAds(t);
                }
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    // Failure only clears loading, and no error text reaches the user here.
                    view.hideLoading();
                }

            }
        }));
    }

    /**
     * Marquee loads silently: there is no loading state and nothing happens on failure, so a
     * failed request never calls showMarquee.
     */
    public void loadMarquee(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAdShowModel().fetchMarqueeText(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleMarquee((MarqueeTextResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                // The marquee has no loading indicator, so the start signal is only null-checked.
                Intrinsics.checkParameterIsNotNull(d, "d");

            }

            public void handleMarquee(@NotNull MarqueeTextResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showMarquee(t);
                }
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            }
        }));
    }

    /**
     * This load is silent too: the address appears only on success, and errors are not reported to
     * the view.
     */
    public void loadShopRegisterAddress(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getShopModel().fetchShopRegisterAddress(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleShopRegisterAddress((ShopRegisterAddressResponse) t);
            }
            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }
            public void handleShopRegisterAddress(@NotNull ShopRegisterAddressResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showShopRegisterAddress(t);
                }

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            }
        }));
    }

    /**
     * Reads the shop setting text, but the String result is not passed on. Any successful response
     * counts as registered and triggers showShopRegisterSuccess.
     */
    public void loadShopRegisterState(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getShopModel().fetchShopSettingText(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleShopRegisterState((String)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");

            }

            public void handleShopRegisterState(@NotNull String t) {
                // A null string fails this check and throws before the view is updated.
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showShopRegisterSuccess();
                }

            }
            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    // onStatus showed no loading here, so on failure the toast is the only view
                    // call.
                    view.showToast(throwable.getMsg());
                }

            }
        }));
    }

    /**
     * Uses the same loading pattern as loadBannerAds, but calls fetchInsuranceSwitch on the ad
     * model.
     */
    public void loadInsuranceSwitch(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAdShowModel().fetchInsuranceSwitch(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleInsuranceSwitch((InsuranceSwitchResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                // Loading starts when the request's Disposable arrives, and both the handle path
                // and onFailure hide it again.
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void handleInsuranceSwitch(@NotNull InsuranceSwitchResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.hideLoading();
                    // Loading is hidden before the switch state is shown, under one view check as
                    // with banners.
                    currentView.showInsuranceSwitch(t);
                }
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

            }
        }));
    }

    /**
     * finish runs after success or failure, so the caller can continue whether or not the config
     * arrives.
     */
    public void loadVersionConfig(String params, final Function0<Unit> finish) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(finish, "finish");
        this.getVersionModel().getVersionConfig(params, (new PosListener() {
            @Override
            public void onData(Object t) {
                handleVersionConfig((VersionConfigResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            // Only hideLoading depends on the view; the flag update and finish run even when
            // getView() returns null.
            public void handleVersionConfig(@NotNull VersionConfigResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                // The pending flag is true only when the flag is "0"; for example "0" sets true,
                // while "1" or null sets false, because areEqual is null-safe.
                AppState.INSTANCE.setPendingFlag(Intrinsics.areEqual(t.getFlag(), "0"));
                // Called after the flag is stored, so finish can read the updated AppState.
                finish.invoke();

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                // Failure leaves the pending flag unchanged but still calls finish.
                finish.invoke();
            }
        }));
    }

    /**
     * Shows flash pay info, with loading shown during the request and a toast on failure.
     */
    public void loadFlashPay(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getShopModel().fetchFlashPayInfo(params, (new PosListener() {
            @Override
            public void onData(Object t) {
                handleFlashPay((FlashPayResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void handleFlashPay(@NotNull FlashPayResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                // getView() is read again instead of reusing the earlier result, and each check
                // skips its step on null.
                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showFlashPay(t);
                }

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    // The toast text here is throwable.toString(), not getMsg() as in the other
                    // failure toasts.
                    currentView.showToast(throwable.toString());
                }
            }
        }));
    }

    /**
     * Business filing status gets two start signals, showLoading and showBusinessFillingLoading,
     * but either outcome calls only hideLoading before the result or error is shown.
     */
    public void loadBusinessFillingStatus(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getShopModel().fetchBusinessFillingStatus(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleBusinessFillingStatus((BusinessFillingStatusResponse)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showBusinessFillingLoading();
                }

            }

            public void handleBusinessFillingStatus(@NotNull BusinessFillingStatusResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showBusinessFillingStatus(t);
                }

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                // The tag and message passed to Logger.d are fixed strings; the failure's details
                // reach the user only through the toast below.
                String tag = "businessFillingStatusResquest";
                String message = "onError";
                Logger.d(tag, message);
                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    StringBuilder builder = new StringBuilder();
                    // StringBuilder.append writes a null getMessage() as the text "null", so the
                    // toast always receives a non-null string.
                    builder.append("");
                    builder.append(throwable.getMessage());
                    String text = builder.toString();
                    currentView.showToast(text);
                }

            }

        }));
    }

    /**
     * Submits the params as shop text. Success ignores the returned String and just calls
     * showXinShanReceipt after hiding loading.
     */
    public void submitXinShanReceipt(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getShopModel().submitShopText(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleXinShanReceiptStatus((String)t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            // Loading is hidden first, and the returned text t is only null-checked.
            public void handleXinShanReceiptStatus(@NotNull String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showXinShanReceipt();
                }

            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showToast(throwable.getMsg());
                }
            }
        }));
    }

    /**
     * A successful result goes to block instead of to a view method. On failure block is not
     * called, and the user sees a toast.
     */
    public void loadXinShanShopInfo(String params, final Function1<? super XinShanShopInfoResponse, Unit> block) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(block, "block");
        // The XinShan model is built here on the first call, using whatever getActivity() returns
        // at that moment.
        getXinShanModel().getXinShanShopInfo(params, (new PosListener() {

            @Override
            public void onData(Object t) {
                handleXinShanShopInfo((XinShanShopInfoResponse) t);
            }

            @Override
            public void onStatus(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            public void handleXinShanShopInfo(@NotNull XinShanShopInfoResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "d");
                HomeContract.HomeView view = getView();

                if (view != null) {
                    view.hideLoading();
                }
                // block runs even when getView() is null, because only hideLoading depends on the
                // view.
                block.invoke(response);
            }

            @Override
            public void onFailure(@NotNull ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeContract.HomeView view = getView();
                if (view != null) {
                    view.hideLoading();
                }

                HomeContract.HomeView currentView = getView();
                if (currentView != null) {
                    currentView.showToast(throwable.getMsg());
                }
            }
        }));
    }

    /**
     * This is an inner class rather than a static one, so it reads getActivity() from this
     * presenter when the model is first built instead of capturing a fragment up front.
     */
    final class xinShanModelFactory extends Lambda<MerchantRepository> implements Function0<MerchantRepository> {

        final MerchantRepository createXinShanModel() {
            // The value getActivity() returns becomes the LifecycleProvider handed to
            // MerchantRepository.
            LifecycleProvider lifecycle = HomePresenter.this.getActivity();
            return new MerchantRepository(lifecycle);
        }

        public MerchantRepository invoke() {
            return createXinShanModel();
        }

        xinShanModelFactory() {
            super(0);
        }
    }

    /**
     * Each getter casts the Lazy value, and the first call on a field runs its factory. Kotlin's
     * default lazy is synchronized, so concurrent first calls still build one instance.
     */
    private final ShopApi getShopModel() {
        return (ShopApi)this.shopModelLazy.getValue();
    }

    private final HomeContentApi getAdShowModel() {
        return (HomeContentApi)this.adShowModelLazy.getValue();
    }

    private final MerchantRepository getXinShanModel() {
        return (MerchantRepository)this.xinShanModelLazy.getValue();
    }

    private final VersionRemoteService getVersionModel() {
        return (VersionRemoteService)this.versionModelLazy.getValue();
    }

    /**
     * Only the Lazy holders are created here; no data object is built until a load method first
     * uses it.
     */
    public HomePresenter(@NotNull HomeContract.HomeView view, @NotNull final HomeFragment activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The factory returns an AdvertisingRepository, which must be a HomeContentApi to satisfy
        // this Function0.
        adShowModelLazy = LazyKt.lazy(new Function0<HomeContentApi>() {
            public final AdvertisingRepository createAdShowModel() {
                return new AdvertisingRepository(activity);
            }

            @Override
            public HomeContentApi invoke() {
                return createAdShowModel();
            }
        });
        // Unlike the anonymous ad and version factories, this is a named factory class, and it
        // receives the fragment explicitly.
        shopModelLazy = LazyKt.lazy(new HomePresenter.shopModelFactory(activity));
        versionModelLazy = LazyKt.lazy(new Function0<VersionRemoteService>() {

            // Built from the fragment captured from the constructor parameter, like the ad model.
            public final VersionRemoteService createVersionModel() {
                return new VersionRemoteService(activity);
            }

            @Override
            public VersionRemoteService invoke() {
                return createVersionModel();
            }
        });
        // No fragment is passed here; xinShanModelFactory gets its lifecycle from getActivity()
        // instead.
        xinShanModelLazy = LazyKt.lazy(new xinShanModelFactory());
    }

}
