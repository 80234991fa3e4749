/*
 * Shows a paged, pull-to-refresh list of shop coupons. It uses the same flow as the deduction
 * detail screen, but its query has no coupon id argument. setupList binds the RecyclerView to
 * couponList, fires the page-0 request and registers refresh and load-more handlers. requestList
 * sends the query through the lazily built model. The callback updates total, page and couponList,
 * closes the matching SmartRefreshLayout indicator and notifies the adapter. On failure the page
 * counter is restored and the error message is shown as a toast.
 */
package com.talnevel.welriren.ui.redpacket;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.RedPacketAdapter;
import com.talnevel.welriren.data.api.IntegralApi;
import com.talnevel.welriren.data.api.IntegralApi2;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.RedPacketListResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RedPacketActivity extends UenBaseActivity {
    static final KProperty[] propertyDelegates;
    /**
     * Creates an IntegralApi for this activity only when getRedPacketModel is first called.
     */
    private final Lazy redPacketModelDelegate;
    /**
     * Backing list handed to the adapter. Responses clear it or append to it in place, so the
     * reference never changes.
     */
    private ArrayList<RedPacketListResponse.ShopCouponInfo> couponList;
    /**
     * Last reported item count. A null or missing count is stored as 0, which stops load-more from
     * requesting further pages.
     */
    private int total;
    /**
     * Zero-based page counter shared by the refresh handler, the load-more handler and the failure
     * rollback.
     */
    private int page;
    private RedPacketAdapter adapter;
    private HashMap viewCache;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public RedPacketActivity() {
        // lazily creates the red packet model bound to this activity's lifecycle
        final class RedPacketModelInitializer extends Lambda implements Function0 {
            RedPacketModelInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return createModel();
            }

            public final IntegralApi createModel() {
                return new IntegralApi(RedPacketActivity.this);
            }
        }
        this.redPacketModelDelegate = LazyKt.lazy(new RedPacketModelInitializer());
        this.couponList = new ArrayList<>();
    }

    private final IntegralApi2 getRedPacketModel() {
        // Goes through the lazy delegate, so the first call constructs the model and later calls
        // reuse it.
        return (IntegralApi2)this.redPacketModelDelegate.getValue();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_packet;
    }

    @Override
    protected void init() {
        TextView title = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        // Skips setting the title when the title bar view is not found.
        if (title != null) {
            title.setText("抵扣红包");
        }

        this.setupList();
    }

    private final void setupList() {
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new RedPacketAdapter(this.couponList);
        RedPacketAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            RecyclerView emptyAnchor = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
            // The empty view is placed in the RecyclerView's parent, or given a null container
            // when that view is absent.
            listAdapter.setEmptyView(R.layout.common_empty_view, emptyAnchor != null ? (ViewGroup)emptyAnchor.getParent() : null);
        }

        recyclerView = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
        recyclerView.setAdapter(this.adapter);
        // Runs with page at its initial 0, so the first response replaces the list and closes the
        // refresh indicator.
        this.requestList(page);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
        OnRefreshListener refreshListener = new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout it) {
                // Starting over from page 0 means the next response clears and refills couponList.
                RedPacketActivity.this.page = 0;
                RedPacketActivity.this.requestList(RedPacketActivity.this.page);
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        SmartRefreshLayout loadMoreLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
        OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
            @Override
            public final void onLoadMore(RefreshLayout it) {
                // pages hold 20 entries each
                if (RedPacketActivity.this.total != 0 && RedPacketActivity.this.page * 20 < RedPacketActivity.this.total) {
                    // Example with total 20: at page 0, 0 < 20, so page 1 is requested. At page 1,
                    // 20 < 20 is false, so load-more just finishes.
                    ++RedPacketActivity.this.page;
                    RedPacketActivity.this.requestList(RedPacketActivity.this.page);
                } else {
                    ((SmartRefreshLayout)RedPacketActivity.this.getCachedView(R.id.refreshLayout)).finishLoadMore();
                }
            }
        };
        loadMoreLayout.setOnLoadMoreListener(loadMoreListener);
    }

    private final void requestList(final int pageNo) {
        // The 20 passed as page size is the same 20 the load-more check multiplies by. Change both
        // together.
        String param = UenParamServiceProvider.INSTANCE.getParamService().queryOdShopPage(String.valueOf(ShopSession.INSTANCE.getShopId()), "dzgp", String.valueOf(pageNo), String.valueOf(20));
        this.getRedPacketModel().fetchRedPacketList(param, (new PosListener<RedPacketListResponse>() {
            @Override
            public void onStatus(io.reactivex.disposables.Disposable d) {
                // Opened when the request starts; both onFailure and onData dismiss it first.
                UenBaseActivity.showLoadingDialogDefault(RedPacketActivity.this, null, false, 3, null);
            }

            @Override
            public void onFailure(ApiError throwable) {
                RedPacketActivity.this.dismissLoadingDialog();
                // A failed page-0 request leaves the current list untouched and only ends the
                // refresh animation.
                if (pageNo == 0) {
                    SmartRefreshLayout layout = (SmartRefreshLayout)RedPacketActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishRefresh();
                    }
                } else {
                    // The equality check keeps a refresh that reset page to 0 mid-request from
                    // being undone, so page cannot drop below the refreshed value.
                    if (RedPacketActivity.this.page == pageNo) {
                        --RedPacketActivity.this.page;
                    }
                    SmartRefreshLayout layout = (SmartRefreshLayout)RedPacketActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishLoadMore();
                    }
                }

                Toast toast = Toast.makeText(RedPacketActivity.this, throwable.getMsg(), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onData(RedPacketListResponse t) {
                RedPacketActivity.this.dismissLoadingDialog();
                Integer responseTotal = t.getTotal();
                // Recorded on every successful response, including appended pages, so the latest
                // count governs the next load-more check.
                RedPacketActivity.this.total = responseTotal != null ? responseTotal : 0;
                if (pageNo == 0) {
                    SmartRefreshLayout layout = (SmartRefreshLayout)RedPacketActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishRefresh();
                    }

                    List coupons = t.getShopCouponInfo();
                    // A null list leaves the previous entries in place instead of emptying the
                    // screen.
                    if (coupons != null) {
                        RedPacketActivity.this.couponList.clear();
                        RedPacketActivity.this.couponList.addAll(coupons);
                    }
                } else {
                    SmartRefreshLayout layout = (SmartRefreshLayout)RedPacketActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishLoadMore();
                    }

                    // Appends without checking for duplicates, so the entries shown depend on each
                    // page request being made once.
                    List coupons = t.getShopCouponInfo();
                    if (coupons != null) {
                        RedPacketActivity.this.couponList.addAll(coupons);
                    }
                }

                // notifyDataSetChanged redraws everything after either a replace or an append.
                RedPacketAdapter listAdapter = RedPacketActivity.this.adapter;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            }
        }));
    }

    @Override
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null from the map, whether never stored or stored as null, triggers a fresh
        // findViewById whose result is cached.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    static {
        // Holds the single reflection descriptor for the redPacketModel delegated property.
        propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RedPacketActivity.class), "redPacketModel", "getRedPacketModel()Lcom/talnevel/welriren/data/model/IRedPacketModel;"))};
    }

    /**
     * Carries no members; it is instantiated once for the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Forwards to the private constructor; the marker argument is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
