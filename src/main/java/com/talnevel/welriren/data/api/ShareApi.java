/*
 * Requests share details for the ShareApi2 interface through the shareUrl endpoint. The request is
 * bound to the stored lifecycle provider and queued on the shared RxHttpManager.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ShareResponse;

import io.reactivex.Observable;

public final class ShareApi implements ShareApi2 {

    private final LifecycleProvider<?> lifecycleProvider;

    public ShareApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void fetchShareInfo(String params, PosListener<ShareResponse> listener) {
        // The params string reaches shareUrl unchanged, and the result reaches the listener tagged
        // "getShareUrl", not the method name.
        Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().shareUrl(params), this.lifecycleProvider);
        HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("getShareUrl", listener), observable);
        RxHttpManager.getInstance().execute(httpRequestTask);
    }
}
