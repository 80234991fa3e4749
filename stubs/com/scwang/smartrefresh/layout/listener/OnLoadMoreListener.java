/*
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener (an unserved UI library).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
