package com.talnevel.baselib.net;

import c.a.l;

import com.talnevel.baselib.net.client.callback.HttpCallback;
import com.talnevel.baselib.protocol.ProtocolBase;

public class HttpRequestTask<T> extends ProtocolBase {

    /**
     * 请求结果回调
     */
    private HttpCallback observer;

    private l<T> observable;

    public HttpRequestTask(HttpCallback observer, l<T> observable) {
        setObserver(observer);
        this.observable = observable;
    }

    public HttpCallback getObserver() {
        return observer;
    }

    public void setObserver(HttpCallback observer) {
        this.observer = observer;
    }

    public l<T> getObservable() {
        return observable;
    }

}
