/*
 * Sends each face-liveness request over the network in the same four steps. It asks
 * TalneVelApiProvider's API for the call and wraps it with HttpRxObservable together with the
 * stored lifecycle provider. It then pairs it with a RequestSubscriber that holds a label and the
 * caller's PosListener, and hands both to the shared RxHttpManager as an HttpRequestTask. Methods
 * return at once, and the result reaches the listener later. The only state is the lifecycle
 * provider fixed at construction and reused by every call.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;

public final class FaceAuthApiImpl implements FaceAuthApi {

    /**
     * Set once in the constructor and handed to every request, so all calls from one instance
     * share the same owner's lifecycle.
     */
    private final LifecycleProvider<?> lifecycle;

    public FaceAuthApiImpl(LifecycleProvider<?> lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void fetchFaceLiveChannel(String shopId, PosListener<AuthFaceLiveChannelResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().liveChannelNo(shopId), lifecycle);
        RequestSubscriber callback = new RequestSubscriber("getSelectAuthInfo", response);
        HttpRequestTask httpTask = new HttpRequestTask(callback, observable);
        RxHttpManager.getInstance().execute(httpTask);
    }

    @Override
    public void fetchFaceLiveToken(String shopId, PosListener<AuthFaceLiveTokenResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().liveGetToken(shopId), lifecycle);
        RequestSubscriber callback = new RequestSubscriber("getAuthFaceLiveToken", response);
        HttpRequestTask httpTask = new HttpRequestTask(callback, observable);
        RxHttpManager.getInstance().execute(httpTask);
    }

    @Override
    public void startFaceLiveAuth(String liveAuthRequest, PosListener<AuthFaceLiveAuthResponse> response) {
        // The request string is passed to liveAuth unchanged; this class does no encoding or
        // checking of it.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().liveAuth(liveAuthRequest), lifecycle);
        RequestSubscriber callback = new RequestSubscriber("getAuthFaceLiveAuth", response);
        HttpRequestTask httpTask = new HttpRequestTask(callback, observable);
        RxHttpManager.getInstance().execute(httpTask);
    }

    @Override
    public void sendFaceAuthInfo(String authRequest, PosListener<String> response) {
        // Follows the same pattern as the other calls, but the listener receives a plain String.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().authInfo(authRequest), lifecycle);
        RequestSubscriber callback = new RequestSubscriber("sendFaceAuthInfo", response);
        HttpRequestTask httpTask = new HttpRequestTask(callback, observable);
        RxHttpManager.getInstance().execute(httpTask);
    }
}
