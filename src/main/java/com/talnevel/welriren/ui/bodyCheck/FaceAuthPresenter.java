/*
 * Connects a face-liveness screen to its network API. Each public method starts one request on a
 * FaceAuthApi that is built lazily, passing an anonymous PosListener whose onData casts the
 * payload and forwards it to the view. The token, auth and send requests show a loading indicator
 * in onStatus and hide it on both success and failure; the channel request shows none. The view is
 * fetched again before every call because it may be null by the time a response arrives.
 */
package com.talnevel.welriren.ui.bodyCheck;

import com.h.a.Logger;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.FaceAuthApi;
import com.talnevel.welriren.data.api.FaceAuthApiImpl;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class FaceAuthPresenter extends BasePresenter<FaceAuthContract.FaceAuthView, UenBaseActivity> {
    /**
     * Kotlin reflection descriptor for the lazily delegated faceAuthModel property, filled once in
     * the static initializer.
     */
    static final KProperty[] delegatedProperties;
    /**
     * Holds the API instance, which is created on the first getFaceAuthModel call, so constructing
     * the presenter sets up no network access.
     */
    private final Lazy faceAuthModel$delegate;

    public FaceAuthPresenter(FaceAuthContract.FaceAuthView view, FaceAuthActivity activity) {
        super(view, activity);
        // The provider keeps the activity, so the API built later is bound to the same activity
        // that was passed to the base class.
        this.faceAuthModel$delegate = LazyKt.lazy(new FaceAuthModelProvider(activity));
    }

    /**
     * Requests the live-detection channel for the shop and passes a non-null channel number to
     * setChannel; failures appear as a toast with the error text.
     */
    public void fetchChannel(String shopId) {
        this.getFaceAuthModel().fetchFaceLiveChannel(shopId, (new PosListener() {
            // This request shows no loading indicator, so neither handleChannel nor onFailure
            // hides one.
            @Override
            public void onStatus(Disposable d) {}

            public void handleChannel(AuthFaceLiveChannelResponse response) {
                String channelNo = response.getChannleNo();
                // A response without a channel number is only logged, leaving the view untouched
                // instead of passing null to setChannel.
                if (channelNo != null) {
                    FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                    if(null != view) {
                        view.setChannel(channelNo);
                    }
                }

                Logger.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse" + response);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Logger.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse:onError" + throwable.toString());
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if(null != view) {
                    view.showToast(throwable.toString());
                }
            }

            @Override
            public void onData(Object data) {
                // The cast expects the model to deliver an AuthFaceLiveChannelResponse here; any
                // other payload type throws ClassCastException.
                this.handleChannel((AuthFaceLiveChannelResponse) data);
            }
        }));
    }

    /**
     * Requests the liveness token for the shop and delivers it to onTokenReceived after hiding the
     * loading indicator that onStatus showed.
     */
    public void fetchToken(String shopId) {
        this.getFaceAuthModel().fetchFaceLiveToken(shopId, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.showLoading();
                }
            }

            public void handleToken(AuthFaceLiveTokenResponse response) {
                // Loading is hidden before the view is notified, so both outcomes close what
                // onStatus opened, whatever the view does next.
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.onTokenReceived(response);
                }
                Logger.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse");
            }

            @Override
            public void onFailure(ApiError throwable) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                Logger.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString());
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }
            }

            @Override
            public void onData(Object data) {
                this.handleToken((AuthFaceLiveTokenResponse) data);
            }
        }));
    }

    /**
     * Starts liveness authentication with the given request; the token is not sent but is captured
     * by the listener and handed back beside the result in onAuthSuccess, so the view receives
     * both together.
     */
    public void submitLiveAuth(String request, final String token) {
        this.getFaceAuthModel().startFaceLiveAuth(request, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.showLoading();
                }
            }

            public void handleAuth(AuthFaceLiveAuthResponse response) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                Logger.d("FaceAuthPresenter", "AuthFaceLiveAuthResponse" + response);
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.onAuthSuccess(response, token);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                // Failure hides loading and shows the error text as a toast, the same way the
                // token request does.
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                Logger.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString());
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }
            }

            @Override
            public void onData(Object data) {
                this.handleAuth((AuthFaceLiveAuthResponse) data);
            }
        }));
    }

    /**
     * Failure here is reported through onSendError instead of showToast, so the view decides how
     * to present it; the error text is only logged.
     */
    public void sendLiveAuth(String request) {
        this.getFaceAuthModel().sendFaceAuthInfo(request, (new PosListener() {
            @Override
            public void onStatus(Disposable d) {
                // As with the token and auth requests, loading is shown when the listener receives
                // its Disposable and hidden on both outcomes.
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.showLoading();
                }
            }

            public void handleSendResult(String response) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.onSendSuccess();
                }
                Logger.d("FaceAuthPresenter", "sendLiveAuthInfo" + response);
            }

            @Override
            public void onFailure(ApiError throwable) {
                FaceAuthContract.FaceAuthView resultFaceAuthView = FaceAuthPresenter.this.getView();
                if (resultFaceAuthView != null) {
                    resultFaceAuthView.hideLoading();
                }
                FaceAuthContract.FaceAuthView view = FaceAuthPresenter.this.getView();
                if (view != null) {
                    view.onSendError();
                }
                Logger.d("FaceAuthPresenter", "sendLiveAuthInfo:onError" + throwable.toString());
            }

            @Override
            public void onData(Object data) {
                // The payload is expected as a String and is only logged after onSendSuccess has
                // been called.
                this.handleSendResult((String) data);
            }
        }));
    }


    /**
     * The value always comes from the lazy holder.
     */
    private final FaceAuthApi getFaceAuthModel() {
        return (FaceAuthApi) this.faceAuthModel$delegate.getValue();
    }

    static {
        // Records the property name and getter signature of the delegate in the form Kotlin
        // reflection uses.
        delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FaceAuthPresenter.class), "faceAuthModel", "getFaceAuthModel()Lcom/talnevel/welriren/data/model/IFaceAuthModel;"))};
    }

    /**
     * Initializer handed to LazyKt.lazy: invoke runs on first access and builds a FaceAuthApiImpl
     * for the stored activity.
     */
    static final class FaceAuthModelProvider extends Lambda implements Function0 {
        final FaceAuthActivity activity;

        @Override
        public Object invoke() {
            return this.createFaceAuthApi();
        }

        public final FaceAuthApiImpl createFaceAuthApi() {
            return new FaceAuthApiImpl(this.activity);
        }

        FaceAuthModelProvider(FaceAuthActivity activity) {
            // Arity 0 matches Function0, since invoke takes no arguments.
            super(0);
            this.activity = activity;
        }
    }
}
