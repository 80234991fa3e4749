/*
 * Sends terminal-related requests, such as binding, unbinding, listing types and changing
 * activity, by the same path as the other remote services. Each method null-checks its two
 * arguments, builds an Observable with HttpRxObservable.getObservable from a TalneVelApiProvider
 * API method and the stored lifecycle provider, wraps the listener in a labelled
 * RequestSubscriber, and gives the resulting HttpRequestTask to the RxHttpManager singleton. The
 * only shared state is the provider set at construction. Results come back only through the
 * listener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ActivityInfoResponse;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.response.MyTerminalResponse;
import com.talnevel.welriren.data.response.TerminalTypeInfo;
import com.talnevel.welriren.data.response.TerminalTypeResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements TerminalApi; each method issues exactly one request and returns right away.
 */
public final class TerminalRemoteService implements TerminalApi {

    /**
     * Fixed at construction and handed unchanged to every getObservable call; it is not
     * null-checked here.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public TerminalRemoteService(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void bindTerminal(String params, PosListener<BindTerminalResponse> listener) {
        // A null argument throws here, naming the parameter, before any request is built.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The API method is terminalBinding, not a method named after bindTerminal; params is
        // passed through as given.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().terminalBinding(params), lifecycleProvider);
        // RequestSubscriber holds the listener together with the label; HttpRequestTask then pairs
        // that subscriber with the observable it must receive.
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("bindTerminal", listener), observable);
        // Control returns as soon as the task is handed over, so the result must be read from the
        // listener.
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchTerminalTypes(String deviceNo, PosListener<TerminalTypeResponse> listener) {
        // The argument is named deviceNo rather than params, and the null-check message uses that
        // name too.
        Intrinsics.checkParameterIsNotNull(deviceNo, "deviceNo");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // deviceNo is sent directly as the only argument to getTerminalType.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getTerminalType(deviceNo), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getTerminalType", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchTerminalTypeInfo(String params, PosListener<TerminalTypeInfo> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Calls queryAppPosType under the getTerminalTypeList label; the listener receives a
        // single TerminalTypeInfo rather than a response wrapper.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().queryAppPosType(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("getTerminalTypeList", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void unbindTerminal(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // This splits across two lines but builds the observable the same way as the other
        // methods, here from terminalUnBinding.
        Observable observable =
                HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().terminalUnBinding(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("terminalUnBinding", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchMyTerminal(String params, PosListener<MyTerminalResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls myTerminal; the listener receives a MyTerminalResponse.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().myTerminal(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("myTerminal", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchActivityInfo(String params, PosListener<ActivityInfoResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls preChangeActivity, whose ActivityInfoResponse result can be read before calling
        // submitTerminalText.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().preChangeActivity(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("terminalPreChangeActivity", response), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void submitTerminalText(String params, PosListener<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls changeActivity under the terminalChangeActivity label; the listener receives a
        // plain String.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().changeActivity(params), lifecycleProvider);
        HttpRequestTask task = new HttpRequestTask(new RequestSubscriber("terminalChangeActivity", response), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
