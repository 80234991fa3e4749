/*
 * Fetches version information and version configuration from the server through the same request
 * path as the other remote services, with one difference: the lifecycle provider may be null. Each
 * method chooses between the two-argument and one-argument HttpRxObservable.getObservable
 * overloads depending on whether a provider was given. It checks that the chosen observable is not
 * null, wraps the listener in a labelled RequestSubscriber, and hands the HttpRequestTask to
 * RxHttpManager.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.VersionConfigResponse;
import com.talnevel.welriren.data.response.VersionInfoResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Unlike the shop and terminal services, this implements no interface, so callers use the concrete
 * type directly.
 */
public final class VersionRemoteService {

    /**
     * May be null; each method reads it to choose which getObservable overload to call.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public VersionRemoteService(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public final void getVersionInfo(String params, PosListener<VersionInfoResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Declared without a value, so each branch must assign it before it is used below.
        Observable observable;
        // Bind to the lifecycle only when a provider was given
        if (this.lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().updatePhoneVersion(params), this.lifecycleProvider);
            // checkExpressionValueIsNotNull throws if getObservable returned null, so a null
            // observable never reaches HttpRequestTask.
            Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        } else {
            // For example, new VersionRemoteService(null) takes this branch, and
            // updatePhoneVersion's observable is built with no provider.
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().updatePhoneVersion(params));
            Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026i.getVersionInfo(params))");
        }
        // Both branches meet here, so the task and label are the same whichever overload was used.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getVersionInfo", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    public final void getVersionConfig(String params, PosListener<VersionConfigResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Chosen in the same way as in getVersionInfo, but built from queryOdVersionConfig.
        Observable observable;
        // Bind to the lifecycle only when a provider was given
        if (this.lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryOdVersionConfig(params), this.lifecycleProvider);
            Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        } else {
            observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryOdVersionConfig(params));
            Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026getVersionConfig(params))");
        }
        // Results arrive only through the listener as a VersionConfigResponse; the method returns
        // right after handing off the task.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getVersionConfig", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }


}
