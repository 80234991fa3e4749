/*
 * Pairs an RxJava2 Observable with the HttpCallback that RxHttpManager.execute subscribes to it;
 * the observable is fixed at construction, while the callback can be replaced until execute runs.
 */
package com.talnevel.baselib.net;

import io.reactivex.Observable;

import com.talnevel.baselib.net.client.callback.HttpCallback;
import com.talnevel.baselib.protocol.ProtocolBase;

public class HttpRequestTask<T> extends ProtocolBase {

    /**
     * 请求结果回调
     */
    private HttpCallback observer;

    private Observable<T> observable;

    public HttpRequestTask(HttpCallback observer, Observable<T> observable) {
        setObserver(observer);
        this.observable = observable;
    }

    public HttpCallback getObserver() {
        return observer;
    }

    public void setObserver(HttpCallback observer) {
        this.observer = observer;
    }

    public Observable<T> getObservable() {
        return observable;
    }

}
