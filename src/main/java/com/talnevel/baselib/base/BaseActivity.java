/*
 * Screen base class: onCreate sets the content view from getLayoutId() and binds the annotated
 * views. As an RxLifecycle provider it can end the requests the screen starts.
 */
package com.talnevel.baselib.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of every screen: a lifecycle provider for the requests it starts, whose content view is the
 * layout getLayoutId() names, set (and its views bound for screens with a view binder) before the
 * subclass's own setup runs.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding has to follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
    }
}
