package com.talnevel.baselib.base;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of every fragment: a lifecycle provider for the requests it starts.
 */
public abstract class BaseFragment extends RxFragment {
}
