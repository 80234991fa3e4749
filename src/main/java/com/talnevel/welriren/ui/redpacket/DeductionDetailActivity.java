/*
 * Shows a paged, pull-to-refresh list of shop coupon deduction details. setupList wires a
 * RecyclerView to couponList and issues the first request. It then hooks SmartRefreshLayout so
 * that refresh reloads page 0 and load-more requests the next page. requestList builds a query
 * string and sends it through the lazily created model. Its callback updates the shared fields
 * total, page and couponList, closes the refresh or load-more indicator and redraws the adapter.
 * Failures roll back the page counter and show the error message in a toast.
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
import com.talnevel.welriren.adapter.DeductionDetailAdapter;
import com.talnevel.welriren.data.api.IntegralApi;
import com.talnevel.welriren.data.api.IntegralApi2;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DeductionDetailListResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.global.AppState;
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

public final class DeductionDetailActivity extends UenBaseActivity {
    /**
     * Holds one entry, filled by the static initializer, describing the redPacketModel property.
     */
    static final KProperty[] propertyDelegates;
    /**
     * Built on the first getValue call, which invokes RedPacketModelInitializer and constructs an
     * IntegralApi bound to this activity.
     */
    private final Lazy redPacketModelDelegate;
    /**
     * The list the adapter is built from. It is mutated in place by clear and addAll, never
     * reassigned after construction.
     */
    private ArrayList<DeductionDetailListResponse.ShopCouponDetail> couponList;
    /**
     * Total item count from the most recent successful response. It stays 0 until one arrives, and
     * at 0 load-more never advances.
     */
    private int total;
    /**
     * Zero-based index of the last page requested. Refresh resets it to 0, load-more increments
     * it, and a failed load-more undoes the increment.
     */
    private int page;
    private DeductionDetailAdapter adapter;
    private HashMap viewCache;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public DeductionDetailActivity() {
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
                return new IntegralApi(DeductionDetailActivity.this);
            }
        }
        // The model is not created here; the delegate runs the initializer on first access from
        // requestList.
        this.redPacketModelDelegate = LazyKt.lazy(new RedPacketModelInitializer());
        this.couponList = new ArrayList<>();
    }

    private final IntegralApi2 getRedPacketModel() {
        // The value comes only from the lazy delegate, which builds the model on first use.
        return (IntegralApi2)this.redPacketModelDelegate.getValue();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init() {
        // The null check tolerates a layout without this id, because getCachedView returns
        // whatever findViewById gave.
        TextView title = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        if (title != null) {
            title.setText("抵扣明细");
        }

        this.setupList();
    }

    /**
     * The adapter is attached before the first request so that onData has an adapter to notify.
     * The listeners are registered after that request has been issued.
     */
    private final void setupList() {
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new DeductionDetailAdapter(this.couponList);
        DeductionDetailAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            RecyclerView emptyAnchor = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
            // Uses the RecyclerView's parent as the container for the empty view. If the
            // RecyclerView lookup returned null, null is passed instead.
            listAdapter.setEmptyView(R.layout.common_empty_view, emptyAnchor != null ? (ViewGroup)emptyAnchor.getParent() : null);
        }

        recyclerView = (RecyclerView)this.getCachedView(R.id.rvPerformanceDetail);
        recyclerView.setAdapter(this.adapter);
        // page is still 0 here, so the initial load takes the pageNo == 0 path in the callback and
        // replaces the list.
        this.requestList(page);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
        OnRefreshListener refreshListener = new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout it) {
                // Resets before requesting so that a later load-more counts pages from the start
                // again.
                DeductionDetailActivity.this.page = 0;
                DeductionDetailActivity.this.requestList(DeductionDetailActivity.this.page);
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        SmartRefreshLayout loadMoreLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
        OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
            @Override
            public final void onLoadMore(RefreshLayout it) {
                // pages hold 20 entries each
                if (DeductionDetailActivity.this.total != 0 && DeductionDetailActivity.this.page * 20 < DeductionDetailActivity.this.total) {
                    // Example with total 45: page 0 gives 0 < 45 and requests page 1, page 1 gives
                    // 20 < 45 and requests page 2, page 2 gives 40 < 45 and requests page 3. At
                    // page 3, 60 is not below 45, so only finishLoadMore runs.
                    ++DeductionDetailActivity.this.page;
                    DeductionDetailActivity.this.requestList(DeductionDetailActivity.this.page);
                } else {
                    ((SmartRefreshLayout)DeductionDetailActivity.this.getCachedView(R.id.refreshLayout)).finishLoadMore();
                }
            }
        };
        loadMoreLayout.setOnLoadMoreListener(loadMoreListener);
    }

    /**
     * pageNo is captured by the callback, so each response is handled according to the page it
     * asked for, not the current value of page.
     */
    private final void requestList(final int pageNo) {
        // Page size 20 here must match the 20 used in the load-more check. Otherwise the page
        // count and total no longer line up.
        String param = UenParamServiceProvider.INSTANCE.getParamService().queryShopCoupons(String.valueOf(ShopSession.INSTANCE.getShopId()), "dzgp", AppState.INSTANCE.getShopcoupId(), String.valueOf(pageNo), String.valueOf(20));
        this.getRedPacketModel().fetchDeductionDetails(param, (new PosListener<DeductionDetailListResponse>() {
            @Override
            public void onStatus(io.reactivex.disposables.Disposable d) {
                // A loading dialog opens when the request reports its Disposable. Every outcome
                // path below dismisses it.
                UenBaseActivity.showLoadingDialogDefault(DeductionDetailActivity.this, null, false, 3, null);
            }

            @Override
            public void onFailure(ApiError throwable) {
                DeductionDetailActivity.this.dismissLoadingDialog();
                // Page 0 comes from either the first load or a pull-to-refresh, so only the
                // refresh indicator is closed.
                if (pageNo == 0) {
                    SmartRefreshLayout layout = (SmartRefreshLayout)DeductionDetailActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishRefresh();
                    }
                } else {
                    // Rolls back only if page still equals the failed page. For example, if a
                    // refresh set page to 0 while page 2 was loading, the failure leaves 0 alone
                    // instead of making it -1.
                    if (DeductionDetailActivity.this.page == pageNo) {
                        --DeductionDetailActivity.this.page;
                    }
                    SmartRefreshLayout layout = (SmartRefreshLayout)DeductionDetailActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishLoadMore();
                    }
                }

                // The toast shows the error's own message for both refresh and load-more failures.
                Toast toast = Toast.makeText(DeductionDetailActivity.this, throwable.getMsg(), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onData(DeductionDetailListResponse t) {
                DeductionDetailActivity.this.dismissLoadingDialog();
                Integer responseTotal = t.getTotal();
                // A missing total becomes 0, which blocks further load-more until a response
                // carries a total.
                DeductionDetailActivity.this.total = responseTotal != null ? responseTotal : 0;
                if (pageNo == 0) {
                    SmartRefreshLayout layout = (SmartRefreshLayout)DeductionDetailActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishRefresh();
                    }

                    List details = t.getShopCouponDetail();
                    // If the response holds no list, the old entries stay on screen instead of
                    // being cleared.
                    if (details != null) {
                        DeductionDetailActivity.this.couponList.clear();
                        DeductionDetailActivity.this.couponList.addAll(details);
                    }
                } else {
                    SmartRefreshLayout layout = (SmartRefreshLayout)DeductionDetailActivity.this.getCachedView(R.id.refreshLayout);
                    if (layout != null) {
                        layout.finishLoadMore();
                    }

                    // Later pages append to the existing entries. Requesting the same page twice
                    // would therefore add its entries twice.
                    List details = t.getShopCouponDetail();
                    if (details != null) {
                        DeductionDetailActivity.this.couponList.addAll(details);
                    }
                }

                // Redraws the whole list after every successful response, whether it replaced or
                // appended entries.
                DeductionDetailAdapter listAdapter = DeductionDetailActivity.this.adapter;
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
        // Misses, including cached nulls, fall back to findViewById, and the result is stored even
        // when null.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deduction_detail;
    }

    static {
        // Holds the reflection descriptor for the redPacketModel delegated property.
        propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DeductionDetailActivity.class), "redPacketModel", "getRedPacketModel()Lcom/talnevel/welriren/data/model/IRedPacketModel;"))};
    }

    /**
     * Has no members of its own; it exists only to back the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The public constructor taking the marker argument just forwards to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
