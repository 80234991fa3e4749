/*
 * Shows a shop's wallet bills as a paged, pull-to-refresh list that can be narrowed by month or
 * day and by bill status. Every reload goes through loadPage. It turns the current queryType,
 * queryDate, filterStatus and page number into a request string via buildRequest and hands that
 * string to a new DayBookPresenter. The presenter answers through the DayBookView callbacks, and
 * showData either replaces or extends the items list that the adapter reads. The date picker, the
 * status dialog, pull-to-refresh and load-more all change that shared query state and reset or
 * advance pageIndex before calling loadPage, so state must be set before the call. Tapping a row
 * opens BillDetailsActivity for that bill.
 */
package com.talnevel.welriren.ui.account.wallet.daybook;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.DayBookAdapter;
import com.talnevel.welriren.data.display.FilterDialogText;
import com.talnevel.welriren.data.response.DayBookResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.util.DateUtils;
import com.talnevel.welriren.utils.view.ColorUtils;
import com.talnevel.welriren.utils.view.TextViewDrawableKt;
import com.talnevel.welriren.widget.dialog.ServiceListDialog;
import com.talnevel.welriren.widget.wheel.formatter.WheelDatePickerDialog;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class DayBookActivity extends UenBaseActivity implements DayBookContract.DayBookView {
    public static final Companion Companion = new Companion(null);
    /**
     * The same list instance is given to the adapter in initView, so showData edits it in place
     * and then notifies; assigning a new list to this field would leave the adapter showing the
     * old one.
     */
    private ArrayList<DayBookResponse.ShopWalletItem> items = new ArrayList<>();//账单list
    /**
     * Zero-based page last requested; 0 makes the next showData replace the list, any higher value
     * makes it append.
     */
    private int pageIndex;
    private DayBookAdapter adapter;
    private DayBookPresenter presenter;
    /**
     * Maps view ids to views found with findViewById; created and filled lazily by getCachedView.
     */
    private HashMap viewCache;
    /**
     * Total bill count from the last response; load-more compares it with pages of 20 and treats 0
     * as nothing more to load.
     */
    private int totalCount;
    /**
     * The date picker sets "2" for its month positions (0 and 1) and "1" for its day positions.
     */
    private String queryType = "2";//进行查询的时候可能会改变的类型
    /**
     * Null until a date is picked.
     */
    private SimpleDateFormat queryFormat;
    /**
     * Null until a date is picked; once set, it formats both queryDate and the date label, so the
     * two always match.
     */
    private SimpleDateFormat displayFormat;
    private ServiceListDialog filterDialog;
    /**
     * Empty until a status option is chosen, then one of "0" to "4"; it is sent unchanged in every
     * request.
     */
    private String filterStatus = "";

    /**
     * Current month as yyyy-MM; after a day position is picked it becomes yyyy-MM-dd.
     */
    private String queryDate = new SimpleDateFormat("yyyy-MM").format(new Date());
    private String dayFilter = "";
    private String todayDate = DateUtils.formatNow("yyyy-MM-dd");


    @Override
    protected void initData() {
        // Starts from the first page, so showData replaces the list rather than appending.
        pageIndex = 0;
        loadPage(pageIndex);
    }

    /**
     * 通过页数刷新页面
     * */
    private void loadPage(int page) {
        // A null result means the session has no shop id; then nothing is sent and no loading
        // indicator appears.
        String data = buildRequest(String.valueOf(page));
        // A fresh presenter is created on every load, so each request builds its own model on
        // first use.
        presenter = new DayBookPresenter(this, this);
        if (data != null && presenter != null) {
            presenter.requestDayBook(data);
        }
    }

    /**
     * 拼接账单查询的请求参数，店铺id为空时返回null
     * */
    private String buildRequest(String page) {
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            return null;
        }
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        String shopNo = ShopSession.INSTANCE.getShopNo();
        // A missing shop number throws NullPointerException here instead of sending a request with
        // a null value.
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        // Page size is fixed at "20", the same 20 the load-more check in setupRefresh multiplies
        // by.
        return api.queryBills(shopId, shopNo, queryType, queryDate, filterStatus, page, "20");
    }

    @Override
    protected void init() {
        TextView centerView = (TextView) this.getCachedView(R.id.tvCenter);
        centerView.setText("账单");
        TextView rightView = (TextView) this.getCachedView(R.id.tvRight);
        rightView.setText("筛选");
        rightView = (TextView) this.getCachedView(R.id.tvRight);
        // The right-hand header text becomes the filter button: filter icon at its end, 10 px
        // padding and accent colour.
        TextViewDrawableKt.setDrawableEnd(rightView, TextViewDrawableKt.getDrawableCompat(this, R.drawable.ic_filter));
        rightView = (TextView) this.getCachedView(R.id.tvRight);
        rightView.setCompoundDrawablePadding(10);
        ((TextView) this.getCachedView(R.id.tvRight)).setTextColor(ColorUtils.colorOf(this, R.color.colorAccent));

        // The list and adapter are set up first; date filter, status filter and refresh listeners
        // are attached afterwards.
        this.initView();
        this.setupRefresh();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) this.getCachedView(R.id.rvDayBook);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        this.adapter = new DayBookAdapter(this.items);
        recyclerView = (RecyclerView) this.getCachedView(R.id.rvDayBook);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }
        DayBookAdapter bookAdapter = this.adapter;
        if (bookAdapter != null) {
            // The empty layout is inflated into the RecyclerView's parent and is shown by the
            // adapter while items is empty; if the list view is missing, null is passed as the
            // parent.
            int emptyLayoutId = R.layout.common_empty_view;
            RecyclerView listView = (RecyclerView) this.getCachedView(R.id.rvDayBook);
            ViewGroup parent = listView != null ? (ViewGroup) listView.getParent() : null;
            bookAdapter.setEmptyView(emptyLayoutId, parent);
        }

        bookAdapter = this.adapter;
        if (bookAdapter != null) {
            bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes items directly because the adapter is backed by the same
                    // list; the bill's id and type are passed as extras under ik_bill_id and
                    // ik_bill_type.
                    Object item = DayBookActivity.this.items.get(position);
                    DayBookResponse.ShopWalletItem clickedItem = (DayBookResponse.ShopWalletItem) item;
                    AnkoInternals.internalStartActivity(DayBookActivity.this, BillDetailsActivity.class, new Pair[]{TuplesKt.to("ik_bill_id", clickedItem.getId()), TuplesKt.to("ik_bill_type", clickedItem.getBilltype())});
                }
            });
        }

    }

    private void setupRefresh() {
        this.setupDateFilter();
        this.setupFilterClick();
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) this.getCachedView(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public final void onRefresh(RefreshLayout it) {
                    // Pull-to-refresh always restarts at page 0 with the current filters, so
                    // showData replaces the list.
                    DayBookActivity.this.pageIndex = 0;
                    DayBookActivity.this.loadPage(DayBookActivity.this.pageIndex);
                }
            });
        }

        refreshLayout = (SmartRefreshLayout) this.getCachedView(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public final void onLoadMore(RefreshLayout it) {
                    // Stops when the next zero-based page would start at or past the total.
                    // Example: totalCount 45 and pageIndex 1 give nextPage 2, 40 < 45, so page 2
                    // loads. At pageIndex 2, 60 >= 45, so only the spinner is finished.
                    int nextPage = DayBookActivity.this.pageIndex + 1;
                    if ((DayBookActivity.this.totalCount == 0 || nextPage * 20 >= DayBookActivity.this.totalCount)) {
                        SmartRefreshLayout layout = (SmartRefreshLayout) DayBookActivity.this.getCachedView(R.id.refreshLayout);
                        if (layout != null){
                            layout.finishLoadMore();
                        }
                    }else {
                        DayBookActivity activity = DayBookActivity.this;
                        // pageIndex is advanced before the request, so showData sees a non-zero
                        // page and appends.
                        activity.pageIndex = activity.pageIndex + 1;
                        DayBookActivity.this.loadPage(DayBookActivity.this.pageIndex);
                    }
                }
            });
        }

    }

    /**
     * 账单顶部right按钮的筛选
     * */
    private void setupFilterClick() {
        TextView rightView = (TextView) this.getCachedView(R.id.tvRight);
        if (rightView != null) {
            // 进行筛选按钮的监听
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The options and a new dialog are rebuilt on every tap; the chosen item's
                    // text label, not its position, decides the status below.
                    ArrayList<FilterDialogText> filterItems = new ArrayList<>();
                    filterItems.add(new FilterDialogText(0, "全部", (String) null, (SpannableString) null, 13, (DefaultConstructorMarker) null));
                    filterItems.add(new FilterDialogText(0, "交易返现", (String) null, (SpannableString) null, 13, (DefaultConstructorMarker) null));
                    filterItems.add(new FilterDialogText(0, "提现", (String) null, (SpannableString) null, 13, (DefaultConstructorMarker) null));
                    filterItems.add(new FilterDialogText(0, "冻结", (String) null, (SpannableString) null, 13, (DefaultConstructorMarker) null));
                    filterItems.add(new FilterDialogText(0, "解冻", (String) null, (SpannableString) null, 13, (DefaultConstructorMarker) null));
                    DayBookActivity.this.filterDialog = new ServiceListDialog(DayBookActivity.this);
                    ServiceListDialog dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.show();
                    }
                    dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.setCanceledOnTouchOutside(true);
                    }
                    dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.updateTitle(false, "");
                    }
                    dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.setItems(filterItems);
                    }
                    dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.setOnFilterSelectListener(new ServiceListDialog.ItemClickListener(){
                            @Override
                            public void onFilterSelected(FilterDialogText item, int position) {
                                String text = item.getText();
                                if (text != null) {
                                    // The hashCode switch only narrows the label to one candidate;
                                    // equals then confirms it. Mapping: 全部→"0", 交易返现→"1", 提现→"2",
                                    // 冻结→"3", 解冻→"4". Unmatched labels leave filterStatus
                                    // unchanged.
                                    switch (text.hashCode()) {
                                        case 681080:
                                            if (text.equals("冻结")) {
                                                DayBookActivity.this.filterStatus = "3";
                                            }
                                            break;
                                        case 683136:
                                            if (text.equals("全部")) {
                                                DayBookActivity.this.filterStatus = "0";
                                            }
                                            break;
                                        case 693362:
                                            // 取消 returns before the reload below, so the current
                                            // results stay as they are.
                                            if (text.equals("取消")) {
                                                return;
                                            }
                                            break;
                                        case 821728:
                                            if (text.equals("提现")) {
                                                DayBookActivity.this.filterStatus = "2";
                                            }
                                            break;
                                        case 1115192:
                                            if (text.equals("解冻")) {
                                                DayBookActivity.this.filterStatus = "4";
                                            }
                                            break;
                                        case 626035339:
                                            if (text.equals("交易返现")) {
                                                DayBookActivity.this.filterStatus = "1";
                                            }
                                    }
                                }

                                // Any other selection, including a null or unknown label, resets
                                // to page 0 and reloads with the current filterStatus.
                                if (!Intrinsics.areEqual(item.getText(), "取消")) {
                                    DayBookActivity.this.pageIndex = 0;
                                    DayBookActivity.this.loadPage(DayBookActivity.this.pageIndex);
                                }

                            }
                        });
                    }

                    dialog = DayBookActivity.this.filterDialog;
                    if (dialog != null) {
                        dialog.show();
                    }

                }
            });
        }

    }

    /**
     * 根据日期筛选展示页面
     * */
    private void setupDateFilter() {
        TextView dateView = (TextView) this.getCachedView(R.id.tvTradeBookDateFilter);
        if (dateView != null) {
            dateView.setText((new SimpleDateFormat("yyyy-MM")).format(new Date()));
        }

        // queryDate is reset to the current month, matching the label set just above.
        this.queryDate = (new SimpleDateFormat("yyyy-MM")).format(new Date());
        dateView = (TextView) this.getCachedView(R.id.tvTradeBookDateFilter);
        if (dateView != null) {
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The picker is limited to the span from five months ago up to the current
                    // moment, and it opens on the current moment.
                    Date min = DayBookActivity.this.getRangeDate(0);
                    Date max = DayBookActivity.this.getRangeDate(1);
                    WheelDatePickerDialog dateFilterDialog = new WheelDatePickerDialog(DayBookActivity.this);
                    dateFilterDialog.show();
                    dateFilterDialog.setNegativeButton("取消", null);
                    dateFilterDialog.setPositiveButton("确定", (new WheelDatePickerDialog.OnDateSelectedListener() {
                        @Override
                        public boolean onDateSelected(View v, Date selectedDate, int position) {
                            switch (position) {
                                case 0:
                                    DayBookActivity.this.queryFormat =new SimpleDateFormat("yyyy");
                                    DayBookActivity.this.displayFormat =new SimpleDateFormat("yyyy-MM");
                                    // Positions 0 and 1 query a whole month: queryDate takes the
                                    // yyyy-MM form of the picked date, e.g. a date in the fifth
                                    // month gives a value ending in "-05".
                                    DayBookActivity.this.queryDate = DayBookActivity.this.displayFormat.format(selectedDate);
                                    DayBookActivity.this.queryType = "2";
                                    break;
                                case 1:
                                    DayBookActivity.this.queryFormat =new SimpleDateFormat("yyyyMM");
                                    DayBookActivity.this.displayFormat =new SimpleDateFormat("yyyy-MM");
                                    DayBookActivity.this.queryDate = DayBookActivity.this.displayFormat.format(selectedDate);
                                    DayBookActivity.this.queryType = "2";
                                    DayBookActivity.this.dayFilter = "";
                                    break;
                                case 2:
                                    // Position 2 queries a single day: queryDate becomes
                                    // yyyy-MM-dd and dayFilter holds the same day as yyyyMMdd. The
                                    // default branch does the same but leaves dayFilter unchanged.
                                    DayBookActivity.this.queryFormat =new SimpleDateFormat("yyyyMMdd");
                                    DayBookActivity.this.displayFormat =new SimpleDateFormat("yyyy-MM-dd");
                                    DayBookActivity.this.queryType = "1";
                                    DayBookActivity.this.queryDate = DayBookActivity.this.displayFormat.format(selectedDate);
                                    DayBookActivity.this.dayFilter = DayBookActivity.this.queryFormat.format(selectedDate);
                                    break;
                                default:
                                    DayBookActivity.this.queryFormat =new SimpleDateFormat("yyyyMMdd");
                                    DayBookActivity.this.displayFormat =new SimpleDateFormat("yyyy-MM-dd");
                                    DayBookActivity.this.queryDate = DayBookActivity.this.displayFormat.format(selectedDate);
                                    DayBookActivity.this.queryType = "1";
                            }
                            TextView filterView = (TextView)DayBookActivity.this.getCachedView(R.id.tvTradeBookDateFilter);
                            // The label uses displayFormat, so it shows exactly the string sent as
                            // queryDate.
                            filterView.setText(DayBookActivity.this.displayFormat.format(selectedDate));
                            // A new date always restarts at page 0, so the list is replaced, not
                            // appended.
                            DayBookActivity.this.pageIndex = 0;
                            DayBookActivity.this.loadPage(DayBookActivity.this.pageIndex);
                            return false;
                        }
                    }));
                    dateFilterDialog.setDateRange(min, max, true);
                    dateFilterDialog.setCurrentDate(max);
                    dateFilterDialog.show();
                }
            });
        }

    }

    /**
     * 0：往前推5个月的日期，1：当前日期
     * */
    private Date getRangeDate(int position) {
        // Field 2 is Calendar.MONTH. Adding -5 moves back five months and clamps the day to the
        // target month's length, e.g. a 31st lands on the last day of a shorter month. Position 1
        // adds 0 months, and any other position also returns the current moment.
        Calendar calendar = Calendar.getInstance();
        Date selectDate = new Date();
        switch (position) {
            case 0:
                calendar.setTime(selectDate);
                calendar.add(2, -5);
                break;
            case 1:
                calendar = Calendar.getInstance();
                calendar.setTime(selectDate);
                calendar.add(2, 0);
                break;
            default:
                break;
        }

        Date time = calendar.getTime();
        return time;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_activity_daybook;
    }

    @Override
    public void showLoading() {
        this.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        this.dismissLoadingDialog();
    }

    @Override
    public void showData(DayBookResponse data) {
        String total = data.getTotal();
        // A null total counts as 0, which stops further load-more; a non-numeric total makes
        // parseInt throw NumberFormatException.
        this.totalCount = total != null ? Integer.parseInt(total) : 0;
        // Page 0 ends the refresh animation and replaces items; later pages end load-more and
        // append. A null list leaves items untouched, but the animation is still finished.
        if (this.pageIndex == 0) {
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) this.getCachedView(R.id.refreshLayout);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            List list = data.getList();
            if (list != null) {
                this.items.clear();
                this.items.addAll(list);
                DayBookAdapter bookAdapter = this.adapter;
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        } else {
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) this.getCachedView(R.id.refreshLayout);
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
            List list = data.getList();
            if (list != null) {
                this.items.addAll(list);
                DayBookAdapter bookAdapter = this.adapter;
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void showToast(String message) {
        // A null message shows nothing.
        if (message != null) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public View getCachedView(int id) {
        if(viewCache == null){
            viewCache = new HashMap();
        }
        // Ids are boxed as map keys. A view that findViewById cannot find is stored as null and
        // looked up again on the next call, because a null entry counts as a miss.
        View view = (View) viewCache.get(id);
        if(view == null){
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
