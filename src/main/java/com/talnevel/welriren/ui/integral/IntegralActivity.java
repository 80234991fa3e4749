/*
 * Shows the shop's score total, the score rules and a paged list of score details. init wires the
 * list and refresh layout, then fires three independent requests through the same IntegralApi2:
 * total, rules and detail page 0. Each of these fills only its own view, so they may finish in any
 * order. The refresh and load-more listeners share page and total with the detail callbacks. page
 * is the last detail page asked for, and total is the detail count from the latest response;
 * load-more uses both to decide whether another page exists, and a failed load-more steps page
 * back so the same page is asked for again.
 */
package com.talnevel.welriren.ui.integral;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.IntegralAdapter;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.IntegralApi;
import com.talnevel.welriren.data.api.IntegralApi2;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.IntegralResponse;
import com.talnevel.welriren.data.response.RulesResponse;
import com.talnevel.welriren.data.response.SelectMerScoreDetailListResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 商户积分：积分余额、明细与规则。The details come 20 a page, with pull-to-refresh and load-more.
 */
public final class IntegralActivity extends UenBaseActivity {
    /**
     * Rows per detail request; load-more also multiplies it by the page to tell whether rows
     * remain.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The adapter holds this list by reference; page 0 clears it and later pages append to it.
     */
    private final ArrayList<SelectMerScoreDetailListResponse.ShopCouponDetail> details = new ArrayList<>();
    private IntegralApi2 integralModel;
    private IntegralAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based number of the latest detail page requested; it starts at 0, so init's first
     * request fetches page 0.
     */
    private int page;
    /**
     * Detail count from the last successful response; it is 0 before any response, and load-more
     * treats 0 as nothing more to load.
     */
    private int total;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral;
    }

    @Override
    protected void initData() {
        integralModel = new IntegralApi(this);
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("我的积分");
        RecyclerView list = (RecyclerView) findViewById(R.id.rvIntegralDetail);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IntegralAdapter(details);
        adapter.setEmptyView(R.layout.common_empty_view, (ViewGroup) list.getParent());
        list.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh restarts from page 0, so the callback clears the list instead of
                // appending.
                page = 0;
                requestDetails(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Another page exists only while the rows up to the current page fall short of
                // total. With total 45, page 0 covers 20 rows and page 1 covers 40, so pages 1 and
                // 2 get fetched; at page 2, 3*20=60 is not below 45 and the footer just stops.
                // page is raised before the request, which is why the failure path lowers it.
                if (total != 0 && (page + 1) * PAGE_SIZE < total) {
                    page++;
                    requestDetails(page);
                } else {
                    // The load-more footer has to be finished even when no request is made, or it
                    // keeps spinning.
                    refreshLayout.finishLoadMore();
                }
            }
        });
        requestTotal();
        requestRules();
        requestDetails(page);
    }

    /**
     * The shop id is read from the session on every call, so each request uses the current shop.
     */
    private String shopId() {
        return String.valueOf(ShopSession.INSTANCE.getShopId());
    }

    private void requestTotal() {
        integralModel.fetchIntegral(UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(shopId()),
                new PosListener<IntegralResponse>() {
                    @Override
                    public void onStatus(Disposable d) {
                    }

                    @Override
                    public void onData(IntegralResponse data) {
                        // A null score total shows as "0".
                        String score = data.getScoreTotal();
                        ((TextView) findViewById(R.id.tvIntegralTotal)).setText(score == null ? "0" : score);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ViewUtils.showToast(error.getMsg());
                    }
                });
    }

    private void requestRules() {
        integralModel.fetchIntegralRules(UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(shopId()),
                new PosListener<RulesResponse>() {
                    @Override
                    public void onStatus(Disposable d) {
                    }

                    @Override
                    public void onData(RulesResponse data) {
                        ((TextView) findViewById(R.id.tvIntegralRules)).setText(data.getRules());
                    }

                    // Rule failures are silent, and the rules view is left unchanged.
                    @Override
                    public void onFailure(ApiError error) {
                    }
                });
    }

    /** Page 0 replaces the list, a later page is appended. */
    private void requestDetails(final int pageNo) {
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        // The page number and PAGE_SIZE are passed to queryShopPage as strings, with 0 as the
        // first page.
        integralModel.fetchScoreDetails(api.queryShopPage(shopId(), String.valueOf(pageNo), String.valueOf(PAGE_SIZE)),
                new PosListener<SelectMerScoreDetailListResponse>() {
                    @Override
                    public void onStatus(Disposable d) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onData(SelectMerScoreDetailListResponse data) {
                        dismissLoadingDialog();
                        // Uses pageNo, not the shared page field, to pick the indicator, because
                        // page may have changed by the time the response arrives.
                        finishIndicator(pageNo);
                        // A null total counts as 0, which blocks load-more until a later response
                        // has a count.
                        total = data.getTotal() == null ? 0 : data.getTotal();
                        if (pageNo == 0) {
                            details.clear();
                        }
                        if (data.getShopCouponDetail() != null) {
                            details.addAll(data.getShopCouponDetail());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        dismissLoadingDialog();
                        finishIndicator(pageNo);
                        // Undoes the page++ done by load-more. It only does so while page still
                        // equals pageNo: if a refresh reset page to 0 in the meantime, pageNo 1 no
                        // longer matches and page is not pushed to -1.
                        if (pageNo != 0 && page == pageNo) {
                            page--;
                        }
                        ViewUtils.showToast(error.getMsg());
                    }
                });
    }

    /**
     * Page 0 only ever comes from init or a refresh, so it stops the refresh header; every other
     * page came from load-more and stops the footer.
     */
    private void finishIndicator(int pageNo) {
        if (pageNo == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
