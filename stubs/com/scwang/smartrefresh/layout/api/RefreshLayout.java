/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (an unserved UI library): the layout as its
 * listeners see it. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Ends the refresh that a pull down started. */
    RefreshLayout finishRefresh();

    /** Ends the loading that a pull up at the end of the list started. */
    RefreshLayout finishLoadMore();
}
