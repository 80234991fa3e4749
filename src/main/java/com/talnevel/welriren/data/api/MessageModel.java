/*
 * Sends the message calls to the backend: the message list, the message count, marking messages
 * read, and pushed system messages. Each passes its raw params string straight to the API from
 * TalneVelApiProvider and returns nothing; the typed result reaches the caller only through a
 * PosListener. Every method follows the same path: it null-checks its inputs, wraps the API call
 * in an Observable through HttpRxObservable, pairs it with a named RequestSubscriber and queues
 * the task on the RxHttpManager singleton. The methods share only the lifecycle provider and the
 * tag, so no call order is required.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.InnerMessageResponse;
import com.talnevel.welriren.data.response.MessageResponse;
import com.talnevel.welriren.data.response.MessageTotalResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of data operations for message management.
 */
public final class MessageModel implements MessageApi {

    /**
     * May be null. When it is null, each method uses the one-argument getObservable overload
     * instead of the lifecycle-bound one.
     */
    private final LifecycleProvider<?> lifecycleProvider;
    /**
     * Prefix for each subscriber name. For example, "MessageModel" + "messageList" gives
     * "MessageModelmessageList".
     */
    private final String TAG;

    public MessageModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
        TAG = "MessageModel";
    }

    @Override
    public void fetchMessages(String params, PosListener<MessageResponse> listener) {
        // Both checks throw before any request is built, so a null argument never reaches the
        // network layer.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Both branches make the same endpoint call; they differ only in whether the lifecycle
        // provider is passed.
        Observable observable = lifecycleProvider == null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageListInfo(params))
                : HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageListInfo(params), lifecycleProvider);
        HttpRequestTask<MessageResponse> task = new HttpRequestTask<>(new RequestSubscriber<>(TAG + "messageList", listener), observable);
        // The method returns before any result exists; the outcome reaches the caller through the
        // listener held by the subscriber.
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void fetchMessageTotal(String params, PosListener<MessageTotalResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Observable observable = lifecycleProvider == null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageUnreadCnt(params))
                : HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageUnreadCnt(params), lifecycleProvider);
        HttpRequestTask<MessageTotalResponse> task = new HttpRequestTask<>(new RequestSubscriber<>(TAG + "messageTotal", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    @Override
    public void markMessageRead(String params, PosListener<String> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Observable observable = lifecycleProvider == null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageRead(params))
                : HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().messageRead(params), lifecycleProvider);
        HttpRequestTask<String> task = new HttpRequestTask<>(new RequestSubscriber<>(TAG + "messageRead", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }

    public void getInnerMessage(String params, PosListener<InnerMessageResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Observable observable = lifecycleProvider == null ? HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getPushSystemMsg(params))
                : HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getPushSystemMsg(params), lifecycleProvider);
        HttpRequestTask<InnerMessageResponse> task = new HttpRequestTask<>(new RequestSubscriber<>(TAG + "innerMessage", listener), observable);
        RxHttpManager.getInstance().execute(task);
    }
}
