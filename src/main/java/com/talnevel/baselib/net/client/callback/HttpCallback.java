/*
 * Adapts an RxJava Observer to three hooks. onSubscribe, onNext and onError are final, so
 * subclasses always see failures already sorted by ApiError.from. onComplete is an overridable
 * no-op.
 */
package com.talnevel.baselib.net.client.callback;

import com.talnevel.baselib.net.exception.ApiError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request: the subscription, the answer and any failure, the failure sorted into
 * an ApiError. The tag names the request in the log.
 */
public abstract class HttpCallback<T> implements Observer<T> {
    protected final String tag;

    public HttpCallback(String tag) {
        this.tag = tag;
    }

    /**
     * Receives the Disposable, which a caller can use to cancel the request.
     */
    public abstract void onStatus(Disposable d);

    public abstract void onData(T t);

    public abstract void onFailure(ApiError e);

    @Override
    public final void onSubscribe(Disposable d) {
        onStatus(d);
    }

    @Override
    public final void onNext(T t) {
        onData(t);
    }

    @Override
    public final void onError(Throwable e) {
        onFailure(ApiError.from(e));
    }

    @Override
    public void onComplete() {
    }
}
