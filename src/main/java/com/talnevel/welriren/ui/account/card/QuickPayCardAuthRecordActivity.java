/*
 * Lists the current shop's card authentication records in a pull-to-refresh list. init sets up the
 * RecyclerView with an empty adapter and an empty-state view, creates BankCardRecordPresenter and
 * sends one request built from the session shop id. A pull refresh sends the same request again.
 * Both presenter callbacks, showCardRecords and showEmptyState, end the refresh animation, and
 * only showCardRecords replaces the adapter's data.
 */
package com.talnevel.welriren.ui.account.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.CardAuthRecordAdapter;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.BankCardRecordResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 快捷支付卡认证 - 认证记录
 */
public final class QuickPayCardAuthRecordActivity
        extends UenBaseActivity
        implements BankCardRecordContract.View2 {

    /**
     * Created in init, after the refresh listener is registered; the listener checks it for null,
     * so a refresh fired earlier sends nothing.
     */
    private BankCardRecordPresenter presenter;
    /**
     * Holds the displayed records; its data is replaced wholesale by each successful load.
     */
    private CardAuthRecordAdapter adapter;
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_card_auth_record;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (tvTitleBarCenter != null) {
            tvTitleBarCenter.setText("磁条卡认证记录");
        }

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getCachedView(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public final void onRefresh(RefreshLayout it) {
                    // Builds the same request as the initial load, so each refresh fetches the
                    // full list again. A missing shop id throws here.
                    String shopId = ShopSession.INSTANCE.getShopId();
                    if (shopId == null) {
                        throw new NullPointerException();
                    }
                    String requestStr = UenParamServiceProvider
                            .INSTANCE
                            .getParamService()
                            .queryShopFees(shopId);

                    if (presenter != null) {
                        presenter.queryCardRecords(requestStr);
                    }
                }
            });
        }

        if (refreshLayout != null) {
            // Loading more is off; the full record list is replaced on every load.
            refreshLayout.setEnableLoadMore(false);
        }
        RecyclerView rvCardAuthRecord = (RecyclerView) getCachedView(R.id.rvCardAuthRecord);
        if (rvCardAuthRecord != null) {
            rvCardAuthRecord.setLayoutManager(new LinearLayoutManager(this));
        }

        // The adapter starts empty, so the empty-state view shows until the first records arrive.
        List dataList = new ArrayList();

        adapter = new CardAuthRecordAdapter(dataList);
        CardAuthRecordAdapter tempAdapter = adapter;
        if (tempAdapter != null) {
            // The empty view is attached to the RecyclerView's parent; when the list is absent,
            // null is passed.
            tempAdapter.setEmptyView(
                    R.layout.common_empty_view,
                    ((rvCardAuthRecord != null) ? (ViewGroup) rvCardAuthRecord.getParent() : null));
        }

        if (rvCardAuthRecord != null) {
            rvCardAuthRecord.setAdapter(adapter);
        }

        presenter = new BankCardRecordPresenter(this, this);

        // The initial load needs a shop id in the session and throws without one.
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            throw new NullPointerException();
        }
        String requestStr = UenParamServiceProvider
                .INSTANCE
                .getParamService()
                .queryShopFees(shopId);

        BankCardRecordPresenter tempPresenter = presenter;
        if (tempPresenter != null) {
            tempPresenter.queryCardRecords(requestStr);
        }
    }

    @Override
    public void showCardRecords(List<BankCardRecordResponse.CardInfo> records) {
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getCachedView(R.id.refreshLayout);
        if (refreshLayout != null) {
            // The refresh is finished before the data is checked, so the spinner stops even when
            // records is null.
            refreshLayout.finishRefresh();
        }
        // A null list leaves the previously shown records in place.
        if (records != null) {
            if (adapter != null) {
                adapter.setNewData(records);
            }
        }
    }

    @Override
    public void showEmptyState() {
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getCachedView(R.id.refreshLayout);
        // Only stops the refresh animation; the current list and its empty view stay as they are.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getCachedView(int id) {
        // Lazily created map of view id to view, the same scheme as the authentication screen; a
        // stored null is looked up again.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View cacheView = (View) viewCache.get(id);
        if (cacheView == null) {
            cacheView = this.findViewById(id);
            viewCache.put(id, cacheView);
        }

        return cacheView;
    }
}
