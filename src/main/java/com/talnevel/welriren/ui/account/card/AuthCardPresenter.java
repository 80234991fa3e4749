/*
 * Drives the card-authentication view through four network requests: OCR recognition, text
 * submission, card-record lookup and picture upload. Each public method hands its params string to
 * a lazily built CardAuthApi together with an anonymous PosListener. In that listener, onStatus
 * shows loading, onFailure hides it and shows a toast, and onData casts the payload and forwards
 * it to the matching view callback. The view is fetched again before every call and skipped when
 * null, so a response that arrives after the view is gone changes nothing. The CardAuthApi is
 * created on the first request and reused by all later ones.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.util.xml.XmlParser;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;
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

import java.util.Map;

public final class AuthCardPresenter extends BasePresenter<AuthCardContract.View2, UenBaseActivity> {
    /**
     * Holds the CardAuthApi, built by AuthCardModelFactory on the first getAuthModel call rather
     * than in the constructor, so a presenter that never sends a request never builds one.
     */
    private final Lazy authModel;
    /**
     * Property metadata for the lazy authModel field; not needed to get the value.
     */
    static final KProperty[] propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AuthCardPresenter.class), "authModel", "getAuthModel()Lcom/talnevel/welriren/data/model/AuthModel;"))};

    public AuthCardPresenter(AuthCardContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.authModel = LazyKt.lazy(new AuthCardModelFactory(activity));
    }

    /**
     * Runs OCR on the given params; on success loading is hidden and the response is passed
     * unchanged to showOcrResult.
     */
    public void recognizeCard(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getAuthModel().recognizeCardOcr(params, (new PosListener() {
            // Called when the request is subscribed, before any result, so loading is always shown
            // before it is hidden.
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }

            }

            // The payload arrives as Object and is cast here; a payload of any other type throws
            // ClassCastException.
            @Override
            public void onData(Object obj) {
                this.handleOcrResult((CardAuthOcrResponse) obj);
            }

            public void handleOcrResult(CardAuthOcrResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showOcrResult(t);
                }

            }
        }));
    }
    /**
     * Submits authentication text; the String payload is only null-checked, then onAuthSuccess is
     * called without reading its content.
     */
    public void submitAuth(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getAuthModel().submitAuthText(params, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }

            }

            @Override
            public void onData(Object obj) {
                this.handleSubmitResult((String) obj);
            }

            public void handleSubmitResult(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.onAuthSuccess();
                }

            }
        }));
    }
    /**
     * Looks up the card record and shows its type and number; unlike the other requests, the
     * failure toast uses throwable.toString() and is shown before loading is hidden.
     */
    public void queryCardInfo(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getAuthModel().fetchAuthRecord(params, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }

                view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

            }

            @Override
            public void onData(Object obj) {
                this.handleCardInfo((String) obj);
            }

            public void handleCardInfo(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // the response carries the card type and number under TYPE / CARDNUMBER
                Map<String,String> map = XmlParser.parseToMap(t);
                AuthCardContract.View2 cardView;
                // When parseToMap returns null nothing is shown, but loading is still hidden
                // below. A missing key is passed as null: a map holding only TYPE gives
                // showCardInfo(type, null).
                if (map != null) {
                    cardView = AuthCardPresenter.this.getView();
                    if(cardView != null) {
                        cardView.showCardInfo(map.get("TYPE"), map.get("CARDNUMBER"));
                    }
                }
                // Runs after the branch whichever way it went, so a successful response hides
                // loading whether or not card info was shown.
                AuthCardContract.View2 loadingView = AuthCardPresenter.this.getView();
                if(loadingView != null) {
                    loadingView.hideLoading();
                }

            }
        }));
    }
    /**
     * Like the other requests this one checks the view for null, since it may be detached by
     * the time the response arrives.
     */
    public void uploadAuthPic(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getAuthModel().uploadAuthPic(params, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // Hides loading and shows the toast under a single null check.
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                    view.showToast(throwable.toString());
                }
            }

            @Override
            public void onData(Object obj) {
                this.handleUploadResult((AuthUploadPicResponse) obj);
            }

            public void handleUploadResult(AuthUploadPicResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AuthCardContract.View2 view = AuthCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                    view.showUploadResult(t);
                }
            }
        }));
    }

    /**
     * Reads the lazy value; the first call invokes AuthCardModelFactory and every later call
     * returns the same CardAuthApi.
     */
    private final CardAuthApi getAuthModel() {
        return (CardAuthApi) this.authModel.getValue();
    }

    /**
     * Supplier for the lazy authModel: a zero-argument function whose invoke builds a new
     * CardAuthApi from the captured activity, called by the lazy once.
     */
    static final class AuthCardModelFactory extends Lambda implements Function0 {
        public CardAuthApi createAuthModel() {
            return new CardAuthApi(activity);
        }

        @Override
        public Object invoke() {
            return this.createAuthModel();
        }

        AuthCardModelFactory(UenBaseActivity activity) {
            super(0);
            this.activity = activity;
        }
        private final UenBaseActivity activity;
    }
}
