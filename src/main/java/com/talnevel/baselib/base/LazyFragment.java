/*
 * Wraps the subclass's content in a FrameLayout created at view time and holds onLazyLoad back
 * until the visibility callbacks report the fragment shown. A loaded flag makes it run at most
 * once per view. Destroying the view clears that flag, so a recreated view loads again.
 */
package com.talnevel.baselib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that builds its content in onLazyLoad. With the argument "intent_boolean_lazyLoad"
 * true, that waits until the fragment is first shown to the user; otherwise it runs when the view
 * is created. onLazyDestroy pairs with it when the view goes away.
 */
public abstract class LazyFragment extends BaseFragment {
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    private FrameLayout container;
    private View contentView;
    private Bundle savedState;
    /**
     * Stays true when no arguments are given, so a fragment without arguments loads lazily.
     */
    private boolean isLazyLoad = true;
    private boolean loaded;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The arguments are read again on every view creation, keeping the previous value as
            // the fallback.
            isLazyLoad = args.getBoolean(INTENT_BOOLEAN_LAZYLOAD, isLazyLoad);
        }
        // Kept so that a deferred onLazyLoad still receives the bundle from view creation.
        savedState = savedInstanceState;
        container = new FrameLayout(inflater.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loaded = false;
        // && binds tighter than ||, so the fragment loads now when lazy loading is off, or when it
        // is both user-visible and not hidden.
        if (!isLazyLoad || getUserVisibleHint() && !isHidden()) {
            load();
        }
        return container;
    }

    private void load() {
        // A visibility callback that arrives before onCreateView, or after onDestroyView, finds
        // container null and loads nothing.
        if (!loaded && container != null) {
            loaded = true;
            onLazyLoad(savedState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            load();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    /** Builds the content; call setContentView from here. */
    protected void onLazyLoad(@Nullable Bundle savedInstanceState) {
    }

    /** Undoes onLazyLoad when the view is destroyed. */
    protected void onLazyDestroy() {
    }

    /**
     * Valid only while the view exists, between onCreateView and onDestroyView; outside that span
     * container is null. Each call replaces any earlier content.
     */
    public void setContentView(View view) {
        contentView = view;
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(int layoutId) {
        // Inflating against the container without attaching lets the layout's root use FrameLayout
        // parameters; the view is then added once, by the overload above.
        setContentView(LayoutInflater.from(container.getContext()).inflate(layoutId, container, false));
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // onLazyDestroy runs only when onLazyLoad has run for this view.
        if (loaded) {
            onLazyDestroy();
        }
        loaded = false;
        contentView = null;
        container = null;
        super.onDestroyView();
    }
}
