/*
 * Keeps one process-wide map from an owner key to an RxJava2 Disposable, created on the first
 * getInstance call; callers register a subscription with add and drop it with remove.
 */
package com.talnevel.baselib.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;

/**
 * Rxjava2 订阅关系管理
 */
public class DisposableManager {
    /**
     * Keyed by the owner's equals and hashCode; put on a key already present replaces the stored
     * Disposable without calling dispose on the old one.
     */
    private ArrayMap<Object, Disposable> disposables;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DisposableManager instance;

    public static DisposableManager getInstance() {
        if (instance == null) {
            synchronized (DisposableManager.class) {
                if (instance == null) {
                    instance = new DisposableManager();
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private DisposableManager() {
        disposables = new ArrayMap<>();
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void add(Object obj, Disposable disposable) {
        disposables.put(obj, disposable);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void remove(Object obj) {
        if (disposables.isEmpty()) return;
        disposables.remove(obj);
    }
}
