/*
 * Holds a view and its hosting screen, both fixed at construction and never replaced afterwards.
 */
package com.talnevel.baselib.base;

/**
 * A presenter holds its view and the screen (activity or fragment) that hosts it.
 */
public abstract class BasePresenter<V extends BaseView, A> {
    private final V view;
    private final A activity;

    public BasePresenter(V view, A activity) {
        this.view = view;
        this.activity = activity;
    }

    public V getView() {
        return view;
    }

    public A getActivity() {
        return activity;
    }
}
