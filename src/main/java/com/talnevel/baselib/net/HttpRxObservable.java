/*
 * Static helpers that move a request's subscription onto the IO scheduler and its answers onto the
 * main thread. When a lifecycle provider is given, they also end the request at the matching
 * lifecycle event.
 */
package com.talnevel.baselib.net;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Puts a request on the IO scheduler, delivers its answer on the main thread and, given a
 * lifecycle provider, drops it once the screen that asked for it goes away.
 */
public final class HttpRxObservable {

    private HttpRxObservable() {
    }

    public static <T> Observable<T> getObservable(Observable<T> apiObservable) {
        return apiObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> getObservable(Observable<T> apiObservable, LifecycleProvider lifecycle) {
        // With no provider, the stream gets only the thread switches and runs until it finishes on
        // its own.
        if (lifecycle == null) {
            return getObservable(apiObservable);
        }
        // Composing after observeOn means lifecycle termination is also delivered on the main
        // thread.
        return getObservable(apiObservable).compose(lifecycle.<T>bindToLifecycle());
    }
}
