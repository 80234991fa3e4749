/*
 * Presenter for the main screen that turns each openLink call from the view into one remote
 * request and routes the result back to MainContract.View2. Seven data models sit behind Kotlin
 * Lazy delegates set up in the constructor, each built from the activity the first time its getter
 * runs. Every request passes an anonymous PosListener: onStatus may show a loading indicator,
 * onData casts the untyped payload and forwards it to a typed handler, and onFailure reports the
 * ApiError. The view is fetched afresh and null-checked before each call, so a detached view is
 * skipped. Some results also touch shared state: ShopSession, the InsuranceManager singleton or
 * the default EventBus.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AdvertisingRepository;
import com.talnevel.welriren.data.api.DealApi;
import com.talnevel.welriren.data.api.MessageModel;
import com.talnevel.welriren.data.api.ShopApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InnerMessageResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.MainAdvertisingResponse;
import com.talnevel.welriren.data.response.ShopInfoResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.security.CapitalSecurityModel;
import com.talnevel.welriren.ui.security.InsuranceManager;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import de.greenrobot.event.EventBus;

/**
 * 首页Presenter
 */

public final class MainPresenter extends BasePresenter<MainContract.View2, UenBaseActivity> implements MainContract.Navigator {

    /**
     * Reflected property handles for the seven lazy delegates, in field order: shop, deal,
     * message, ad, model, redPacket, scanPay.
     */
    static final KProperty[] delegatedProperties;

    /**
     * Five requests read this delegate (openLinkOne, Three, Four, Eight and Nine), so they all
     * share the single shop model the Lazy creates on the first of them.
     */
    private final Lazy shopModel$delegate;
    private final Lazy dealModel$delegate;
    private final Lazy messageModel$delegate;
    private final Lazy adModel$delegate;
    private final Lazy model$delegate;
    private final Lazy redPacketModel$delegate;
    private final Lazy scanPayModel$delegate;

    /**
     * The value comes only from the Lazy, whose first call runs the shop factory.
     */
    private final ShopApi getShopModel() {
        return (ShopApi) this.shopModel$delegate.getValue();
    }

    /**
     * The deal, message, ad and capital-security getters each back exactly one request,
     * openLinkTwo, Six, Five and Seven in that order, and each model is built on its getter's
     * first call.
     */
    private final DealApi getDealModel() {
        return (DealApi) this.dealModel$delegate.getValue();
    }

    private final MessageModel getMessageModel() {
        return (MessageModel) this.messageModel$delegate.getValue();
    }

    private final AdvertisingRepository getAdModel() {
        return (AdvertisingRepository) this.adModel$delegate.getValue();
    }

    private final CapitalSecurityModel getModel() {
        return (CapitalSecurityModel) this.model$delegate.getValue();
    }

    /**
     * super gets the view and activity first; the seven Lazy fields then capture the same activity
     * but build nothing, so a presenter that only ever calls openLinkFive creates just the
     * AdvertisingRepository.
     */
    public MainPresenter(MainContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        // Each factory receives the activity now but runs only inside its Lazy; under Kotlin's
        // default lazy mode the first getValue is synchronized, so concurrent first reads still
        // build one model.
        this.shopModel$delegate = LazyKt.lazy(new ShopModelFactory(activity));
        this.dealModel$delegate = LazyKt.lazy(new DealModelFactory(activity));
        this.messageModel$delegate = LazyKt.lazy(new MessageModelFactory(activity));
        this.adModel$delegate = LazyKt.lazy(new AdModelFactory(activity));
        this.model$delegate = LazyKt.lazy(new CapitalSecurityModelFactory(activity));
        this.redPacketModel$delegate = LazyKt.lazy(new RedPacketModelFactory(activity));
        this.scanPayModel$delegate = LazyKt.lazy(new ScanPayModelFactory(activity));
    }

    @Override
    public void openLinkThree(String params) {
        // Each Intrinsics check throws when its argument is null, naming it in the message by the
        // string given here; the same guard opens every callback below.
        Intrinsics.checkParameterIsNotNull(params, "params");
        // The result is routed to showMembersState; this request shows no loading indicator, so
        // neither outcome has one to dismiss.
        this.getShopModel().fetchShopMembersState(params, (new PosListener() {
            public void handleMembersState(ShopMembersStateResponse response) {
                // A null payload passes the cast in onData but is rejected by this check, so the
                // view never receives null from the success path.
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showMembersState(response);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    // Shows the ApiError's getMsg text, like openLinkTwo and openLinkNine;
                    // openLinkFour, Six, Seven and Eight toast its toString instead.
                    view.showToast(throwable.getMsg());
                }
            }

            @Override
            public void onStatus(Disposable d) {
                // Only the null check runs; the Disposable is not stored anywhere in the
                // presenter.
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onData(Object data) {
                // onData delivers an untyped payload; the cast selects the typed handler, and a
                // payload of any other type throws ClassCastException before the view is touched.
                this.handleMembersState((ShopMembersStateResponse) data);
            }
        }));
    }

    @Override
    public void openLinkOne(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // params is only null-checked; the request argument comes from the session's shop id
        // turned into a String (id 42 becomes "42"), passed through queryShopInfo, and that result
        // is what gets sent.
        String names = UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(String.valueOf(ShopSession.INSTANCE.getShopId()));
        this.getShopModel().fetchShopInfo(names, (new PosListener() {
            public void handleShopInfo(ShopInfoResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                // The session is updated before onRefresh so the refreshed view reads the new shop
                // data from ShopSession.
                ShopSession.INSTANCE.updateFrom(response);
                // Like the other callbacks, this one null-checks the view, so a detached view is
                // skipped.
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.onRefresh();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                // A failed fetch only null-checks the error: ShopSession keeps its earlier values
                // and the view gets neither a toast nor a refresh.
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onData(Object data) {
                this.handleShopInfo((ShopInfoResponse) data);
            }
        }));
    }

    @Override
    public void openLinkNine(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // params goes to uploadOcrImage; the success payload is a String, which onData casts
        // before handing it to handleSubmitText.
        this.getShopModel().uploadOcrImage(params, (new PosListener() {
            public void handleSubmitText(String response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // Failure runs dismissLoading, showEmpty and then a toast of the error's getMsg,
                // re-reading the view before each step.
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showEmpty();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }
            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    // The loading shown here is cleared by dismissLoading in both handleSubmitText
                    // and onFailure.
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleSubmitText((String) data);
            }
        }));
    }

    @Override
    public void openLinkTwo(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Sent through the deal model; success goes straight to showDealActivityInfo with no
        // loading step.
        this.getDealModel().terminalActivityStatus(params, (new PosListener() {
            public void handleDealActivityInfo(DealActivityInfoResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showDealActivityInfo(response);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }
            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onData(Object data) {
                this.handleDealActivityInfo((DealActivityInfoResponse) data);
            }
        }));
    }

    @Override
    public void openLinkFour(String params) {
        // The check names the argument "parame", so that is the name a null-argument exception
        // reports.
        Intrinsics.checkParameterIsNotNull(params, "parame");
        this.getShopModel().fetchInsuranceChannel(params, (new PosListener() {
            public void handleInsuranceChannel(InsuranceChannelResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                // Loading is dismissed first, before the manager update, so it is closed even if a
                // later step in this handler throws.
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                // The response is stored in the InsuranceManager singleton before event 1021 is
                // posted on the default EventBus, so code reacting to that event can read the new
                // channel from the manager; checkExpressionValueIsNotNull throws if getInstance
                // returns null.
                InsuranceManager insuranceManager = InsuranceManager.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(insuranceManager, "InsuranceManager.getInstance()");
                insuranceManager.setInsuranceChannelResponse(response);
                EventBus.getDefault().post(new EventMessage(1021));
                view = MainPresenter.this.getView();
                if (view != null) {
                    // The view is updated last, after the manager and the event.
                    view.showInsuranceChannel(response);
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    // Unlike the success path, failure leaves InsuranceManager unchanged and posts
                    // no event; the toast shows the error's toString.
                    view.showToast(throwable.toString());
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    // As in openLinkSeven, failure ends with hideLoading, after dismissLoading and
                    // the toast.
                    view.hideLoading();
                }

            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleInsuranceChannel((InsuranceChannelResponse) data);
            }
        }));
    }

    @Override
    public void openLinkFive(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Requests the main advertisement through the ad model, with loading shown in onStatus and
        // dismissed in both outcomes.
        this.getAdModel().getMainAdvertisement(params, (new PosListener() {
            public void handleAdvertising(MainAdvertisingResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    // dismissLoading runs before showAdvertising, so the indicator is closed
                    // before the view receives the advert.
                    view.showAdvertising(response);
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    // Failure still calls showAdvertising, passing null, so the view handles both
                    // outcomes through one method and must accept a null response.
                    view.showAdvertising((MainAdvertisingResponse) null);
                }

            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleAdvertising((MainAdvertisingResponse) data);
            }
        }));
    }

    @Override
    public void openLinkSix(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Same shape as openLinkFive, but for inner messages fetched through the message model.
        this.getMessageModel().getInnerMessage(params, (new PosListener() {
            public void handleInnerMessage(InnerMessageResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showInnerMessage(response);
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    // Here the toast comes before dismissLoading, the reverse of the other failure
                    // handlers.
                    view.showToast(throwable.toString());
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    // As with adverts, null goes to showInnerMessage on failure, so the view must
                    // accept a null response there.
                    view.showInnerMessage((InnerMessageResponse) null);
                }

            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleInnerMessage((InnerMessageResponse) data);
            }
        }));
    }

    /**
     * Updates the capital-security switch. Success ends in onRefresh and failure in hideLoading,
     * so the view can tell a changed switch from a refused one.
     */
    @Override
    public void openLinkSeven(String params) {
        // Like openLinkFour, the argument is named "parame" in the null check.
        Intrinsics.checkParameterIsNotNull(params, "parame");
        this.getModel().requestUpdateSwitch(params, (new PosListener() {
            public void handleUpdateSwitch(String response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                // Event 1020 is posted before onRefresh, and only on success; the failure path
                // posts nothing.
                EventBus.getDefault().post(new EventMessage(1020));
                view = MainPresenter.this.getView();
                if (view != null) {
                    view.onRefresh();
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    // The loading shown here is closed by dismissLoading in both outcomes; the
                    // failure path also calls hideLoading.
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleUpdateSwitch((String) data);
            }
        }));
    }

    @Override
    public void openLinkEight(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Flash-pay info comes through the shared shop model; success shows the response, failure
        // only toasts, so showFlashPay is never called with null here.
        this.getShopModel().fetchFlashPayInfo(params, (new PosListener() {
            public void handleFlashPay(FlashPayResponse response) {
                Intrinsics.checkParameterIsNotNull(response, "t");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showFlashPay(response);
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.dismissLoading();
                }

                view = MainPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }

            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                MainContract.View2 view = MainPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onData(Object data) {
                this.handleFlashPay((FlashPayResponse) data);
            }
        }));
    }

    static {
        // Runs once at class load: each entry pairs a property name with a getter signature
        // string, built with Kotlin's Reflection helpers against MainPresenter's KClass.
        KProperty shopModelProperty = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "shopModel", "getShopModel()Lcom/talnevel/welriren/data/model/IShopModel;"));
        // delegatedProperties is set from this array in one assignment, so it is fully built
        // before any MainPresenter instance exists.
        delegatedProperties = new KProperty[]{shopModelProperty, Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "dealModel", "getDealModel()Lcom/talnevel/welriren/data/model/DealModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "messageModel", "getMessageModel()Lcom/talnevel/welriren/data/model/MessageModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "adModel", "getAdModel()Lcom/talnevel/welriren/data/model/AdShowModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "model", "getModel()Lcom/talnevel/welriren/ui/security/CapitalSecurityModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "redPacketModel", "getRedPacketModel()Lcom/talnevel/welriren/data/model/IRedPacketModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainPresenter.class), "scanPayModel", "getScanPayModel()Lcom/talnevel/welriren/data/model/ScanPayModel;"))};
    }
}
