/*
 * Shows a merchant's paged receipt history and withdrawable balance, and lets the user filter by
 * date and start a withdrawal of the whole balance. Each reload goes through one path: a filter or
 * refresh action resets pageNo, loadBills builds a request string from queryDate, dayFilter and
 * the session's shop number, and the presenter calls back into showBillList or showLoadError. The
 * two callbacks use pageNo to decide between replacing the list on page one and appending on later
 * pages, and showLoadError steps pageNo back when a later page fails. onResume fetches the
 * balance, which is stored in withdrawalAmount and reused by the withdrawal dialog and the result
 * screen.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.MerchantItemAdapter;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.display.FilterDialogText;
import com.talnevel.welriren.data.response.MerchantBalanceResponse;
import com.talnevel.welriren.data.response.MerchantBillItem;
import com.talnevel.welriren.data.response.MerchantBillListResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.widget.dialog.AlertDialogBuilder;
import com.talnevel.welriren.widget.dialog.ServiceListDialog;
import com.talnevel.welriren.widget.wheel.formatter.WheelDatePickerDialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.internals.AnkoInternals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class MerchantBillActivity extends UenBaseActivity implements MerchantBillContract.View {
   // Property metadata for the lazily created presenter
   static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MerchantBillActivity.class), "presenter", "getPresenter()Lcom/talnevel/welriren/ui/xinshanreceipt/bill/MerchantBillContract$Presenter;"))};
   public static final MerchantBillActivity.Companion Companion = new MerchantBillActivity.Companion((DefaultConstructorMarker)null);
   private MerchantItemAdapter merchantItemAdapter;
   /**
    * Created on first use by getCachedView; it maps view ids to the views found for them.
    */
   private HashMap viewCache;
   /**
    * Stays null until the user confirms a date in the picker, which sets it together with
    * dateFormat.
    */
   private SimpleDateFormat displayDateFormat;
   /**
    * Parsed from the list response's total and compared against pageNo times the page size of 10
    * to decide whether load-more may request another page.
    */
   private int totalCount;
   private ServiceListDialog filterDialog;
   private SimpleDateFormat dateFormat;
   /**
    * The presenter is built on the first getPresenter call, so only code that runs after
    * construction touches it.
    */
   private final Lazy presenter$delegate = LazyKt.lazy(new MerchantBillActivity.PresenterFactory());
   /**
    * One-based page index shared by refresh, load-more, the filters and the response handlers.
    */
   private int pageNo = 1;
   private String tradeType = "2";
   /**
    * The month value sent with each list request, as yyyyMM digits; the day filter empties it.
    */
   private String queryDate;
   /**
    * The day value sent with each list request, as yyyyMMdd digits; an empty string means no day
    * was picked.
    */
   private String dayFilter;
   /**
    * The rows behind the list adapter; showBillList replaces or extends it, and item clicks index
    * into it by position.
    */
   private ArrayList<MerchantBillItem> merchantBillList;
   /**
    * Kept as text because it goes into the withdraw request and the result screen as is; it is
    * parsed to a double only for the positive check.
    */
   private String withdrawalAmount;

   public MerchantBillActivity() {
      // The first request uses the current month in yyyyMM form, matching the yyyy-MM label that
      // initView sets, so label and query agree before any filter is used.
      SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
      Date now = new Date();
      this.queryDate = monthFormat.format(now);
      this.dayFilter = "";
      this.merchantBillList = new ArrayList<>();
      // A zero balance means a click on the withdrawal icon before the balance arrives shows the
      // no-amount dialog, not the confirm dialog.
      this.withdrawalAmount = "0.00";
   }

   // $FF: synthetic method
   public static final int getPageNo(MerchantBillActivity activity) {
      // Static accessors like this one let the anonymous listeners and inner callback classes
      // below read and write the activity's private fields and methods.
      return activity.pageNo;
   }

   // $FF: synthetic method
   public static final void setPageNo(MerchantBillActivity activity, int pageNo) {
      activity.pageNo = pageNo;
   }

   // $FF: synthetic method
   public static final void setFilterDialog(MerchantBillActivity activity, ServiceListDialog dialog) {
      activity.filterDialog = dialog;
   }

   // $FF: synthetic method
   public static final void setQueryDate(MerchantBillActivity activity, String queryDate) {
      activity.queryDate = queryDate;
   }

   // $FF: synthetic method
   public static final void setDateFormat(MerchantBillActivity activity, SimpleDateFormat format) {
      activity.dateFormat = format;
   }

   // $FF: synthetic method
   public static final int getTotalCount(MerchantBillActivity activity) {
      return activity.totalCount;
   }

   // $FF: synthetic method
   public static final void loadBills(MerchantBillActivity activity, int page) {
      activity.loadBills(page);
   }

   // $FF: synthetic method
   public static final void setDayFilter(MerchantBillActivity activity, String dayFilter) {
      activity.dayFilter = dayFilter;
   }

   // $FF: synthetic method
   public static final void setDisplayDateFormat(MerchantBillActivity activity, SimpleDateFormat format) {
      activity.displayDateFormat = format;
   }

   // $FF: synthetic method
   public static final ServiceListDialog getFilterDialog(MerchantBillActivity activity) {
      return activity.filterDialog;
   }

   // $FF: synthetic method
   public static final Date getDate(MerchantBillActivity activity, int type) {
      return activity.computeDate(type);
   }

   // $FF: synthetic method
   public static final SimpleDateFormat getDateFormat(MerchantBillActivity activity) {
      return activity.dateFormat;
   }

   // $FF: synthetic method
   public static final SimpleDateFormat getDisplayDateFormat(MerchantBillActivity activity) {
      return activity.displayDateFormat;
   }

   // $FF: synthetic method
   public static final ArrayList getMerchantBillList(MerchantBillActivity activity) {
      return activity.merchantBillList;
   }

   public final String getWithdrawalAmount() {
      return this.withdrawalAmount;
   }

   public final void setWithdrawalAmount(String withdrawalAmount) {
      this.withdrawalAmount = withdrawalAmount;
   }

   @Override
   protected void initData() {
      // Resetting pageNo before loading makes showBillList treat the response as a first page and
      // replace the list instead of appending to it.
      this.pageNo = 1;
      this.loadBills(this.pageNo);
   }

   private final void loadBills(int page) {
      // The page is sent as text because the request builder takes its arguments as strings.
      String request = this.buildBillRequest(String.valueOf(page));
      this.getPresenter().loadBillList(request);
   }

   private final String buildBillRequest(String page) {
      // The ShopApi call does not hit the network here; its string result is passed to the
      // presenter, which runs the load.
      ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
      String dayFilter = this.dayFilter;
      String queryDate = this.queryDate;
      // Throws if queryDate is null, which can happen if a chosen date format produced no value.
      Intrinsics.checkExpressionValueIsNotNull(queryDate, "queryDate");
      String xinshanShopNo = ShopSession.INSTANCE.getXinshanshopNo();
      // There is no fallback: a session without a shop number ends the request with a
      // NullPointerException.
      if(xinshanShopNo == null) {
         Intrinsics.throwNpe();
      }

      // The fixed "10" is the page size, which the load-more check relies on through its own
      // factor of 10.
      return api.queryXinshanTradeList(dayFilter, queryDate, xinshanShopNo, "XSPAY", page, "10");
   }

   @Override
   protected void init() {
      // Views come through getCachedView, so later lookups of the same id skip findViewById.
      TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
      Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
      titleView.setText("收款记录");
      this.initView();
      // setupRefresh also installs the date and type filter listeners and the withdrawal click
      // handler before attaching its own.
      this.setupRefresh();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The balance is queried on every resume, so the shown amount and withdrawalAmount are
      // refreshed after returning from the withdrawal result screen.
      MerchantBillContract.Presenter presenter = this.getPresenter();
      ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
      String merchantNo = ShopSession.INSTANCE.getBuildTag();
      String xinshanShopNo = ShopSession.INSTANCE.getXinshanshopNo();
      if(xinshanShopNo == null) {
         Intrinsics.throwNpe();
      }

      // BalanceCallback updates the label and withdrawalAmount only when the response has a
      // balance.
      presenter.queryBalance(api.queryMerchantApp(merchantNo, xinshanShopNo), new MerchantBillActivity.BalanceCallback());
   }

   private final void setupRefresh() {
      this.setupDateFilter();
      this.setupTypeFilter();
      // Pull to refresh always starts again from page one.
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
      if(refreshLayout != null) {
         refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout layout) {
               MerchantBillActivity.setPageNo(MerchantBillActivity.this, 1);
               MerchantBillActivity.loadBills(MerchantBillActivity.this, MerchantBillActivity.getPageNo(MerchantBillActivity.this));
            }
         });
      }

      SmartRefreshLayout loadMoreLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
      if(loadMoreLayout != null) {
         loadMoreLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public final void onLoadMore(RefreshLayout layout) {
               // Ten items per page; stop when everything has been loaded
               if(MerchantBillActivity.getTotalCount(MerchantBillActivity.this) == 0 || MerchantBillActivity.getPageNo(MerchantBillActivity.this) * 10 >= MerchantBillActivity.getTotalCount(MerchantBillActivity.this)) {
                  // The footer still has to be closed when there is nothing more, or the load-more
                  // spinner keeps showing. For example, with 23 items, page 2 gives 20 < 23 so
                  // page 3 loads, then 30 >= 23 stops.
                  SmartRefreshLayout currentLayout = (SmartRefreshLayout)MerchantBillActivity.this.getCachedView(R.id.refreshLayout);
                  currentLayout.finishLoadMore();
                  return;
               }

               MerchantBillActivity activity = MerchantBillActivity.this;
               // pageNo advances before the request; if the load fails, showLoadError steps it
               // back so a retry asks for the same page.
               MerchantBillActivity.setPageNo(activity, MerchantBillActivity.getPageNo(activity) + 1);
               MerchantBillActivity.loadBills(MerchantBillActivity.this, MerchantBillActivity.getPageNo(MerchantBillActivity.this));
            }
         });
      }

      ((AppCompatImageView)this.getCachedView(R.id.ivWithdrawal)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // A null amount ends in a NullPointerException, and text that is not a number makes
            // parseDouble throw NumberFormatException.
            String amount = MerchantBillActivity.this.getWithdrawalAmount();
            if(amount == null) {
               Intrinsics.throwNpe();
            }

            // Only a positive amount gets the confirm dialog; "0.00" or a negative value gets the
            // informational dialog, whose buttons just close it.
            if(Double.parseDouble(amount) > 0.0D) {
               (new AlertDialogBuilder(MerchantBillActivity.this)).build().setMessage("是否将全部待提现金额进行提现？").setNegativeButton("取消", new View.OnClickListener() {
                  @Override
                  public final void onClick(View button) {
                  }
               }).setPositiveButton("确定", new View.OnClickListener() {
                  @Override
                  public final void onClick(View button) {
                     // The confirm button sends the whole stored withdrawalAmount, not a value the
                     // user typed.
                     MerchantBillContract.Presenter presenter = MerchantBillActivity.this.getPresenter();
                     ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
                     String merchantNo = ShopSession.INSTANCE.getBuildTag();
                     String xinshanShopNo = ShopSession.INSTANCE.getXinshanshopNo();
                     if(xinshanShopNo == null) {
                        Intrinsics.throwNpe();
                     }

                     String withdrawAmount = MerchantBillActivity.this.getWithdrawalAmount();
                     if(withdrawAmount == null) {
                        Intrinsics.throwNpe();
                     }

                     // WithdrawCallback opens the result screen whether the withdrawal succeeded
                     // or not.
                     presenter.withdraw(api.withdraw(merchantNo, xinshanShopNo, withdrawAmount), new MerchantBillActivity.WithdrawCallback());
                  }
               }).setCancelable(false).show();
            } else {
               (new AlertDialogBuilder(MerchantBillActivity.this)).build().setMessage("当前暂无可提现金额").setNegativeButton("取消", new View.OnClickListener() {
                  @Override
                  public final void onClick(View button) {
                  }
               }).setPositiveButton("确定", new View.OnClickListener() {
                  @Override
                  public final void onClick(View button) {
                  }
               }).setCancelable(false).show();
            }

         }
      });
   }

   private final void setupTypeFilter() {
      TextView filterView = (TextView)this.getCachedView(R.id.tvTradeTypeFilter);
      if(filterView != null) {
         filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Both items take the same constructor form; only their text differs, and the
               // selection handler tells them apart by that text.
               ArrayList<FilterDialogText> items = new ArrayList<>();
               items.add(new FilterDialogText(0, "全部", null, null, 13, null));
               items.add(new FilterDialogText(0, "新闪支付", null, null, 13, null));
               // Each click builds a new dialog and replaces the earlier one, so listeners from
               // older dialogs are not reused.
               MerchantBillActivity.setFilterDialog(MerchantBillActivity.this, new ServiceListDialog(MerchantBillActivity.this));
               ServiceListDialog dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.show();
               }

               dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.setCanceledOnTouchOutside(true);
               }

               dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.updateTitle(false, "");
               }

               dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.setItems(items);
               }

               dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.setOnFilterSelectListener(new ServiceListDialog.ItemClickListener() {
                     @Override
                     public void onFilterSelected(FilterDialogText item, int position) {
                        Intrinsics.checkParameterIsNotNull(item, "item");
                        String text = item.getText();
                        if(text != null) {
                           // The switch narrows by hash code and each case then checks the exact
                           // text with equals, so only a true match changes the label.
                           switch(text.hashCode()) {
                           case 683136:
                              if(text.equals("全部")) {
                                 TextView allView = (TextView)MerchantBillActivity.this.getCachedView(R.id.tvTradeTypeFilter);
                                 if(allView != null) {
                                    allView.setText("全部类型");
                                 }
                              }
                              break;
                           case 693362:
                              // Matching the cancel text does nothing here; the check below is
                              // what stops it from reloading.
                              if(text.equals("取消")) {
                                 ;
                              }
                              break;
                           case 813223747:
                              if(text.equals("新闪支付")) {
                                 TextView typeView = (TextView)MerchantBillActivity.this.getCachedView(R.id.tvTradeTypeFilter);
                                 if(typeView != null) {
                                    typeView.setText("新闪支付");
                                 }
                              }
                           }
                        }

                        // Any other item reloads from page one with the current date filters; the
                        // request does not carry the chosen type.
                        if(!Intrinsics.areEqual(item.getText(), "取消")) {
                           MerchantBillActivity.setPageNo(MerchantBillActivity.this, 1);
                           MerchantBillActivity.loadBills(MerchantBillActivity.this, MerchantBillActivity.getPageNo(MerchantBillActivity.this));
                        }

                     }
                  });
               }

               dialog = MerchantBillActivity.getFilterDialog(MerchantBillActivity.this);
               if(dialog != null) {
                  dialog.show();
               }

            }
         });
      }

   }

   private final void setupDateFilter() {
      TextView dateView = (TextView)this.getCachedView(R.id.tvTradeBookDateFilter);
      if(dateView != null) {
         dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Type 0 gives a date five months back and type 1 gives now, so the picker allows
               // the current month and the five before it.
               Date startDate = MerchantBillActivity.getDate(MerchantBillActivity.this, 0);
               Date endDate = MerchantBillActivity.getDate(MerchantBillActivity.this, 1);
               MerchantBillActivity activity = MerchantBillActivity.this;
               if(activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = activity;
               // The picker is built on each click, so its range is computed again from the
               // current time every time it opens.
               WheelDatePickerDialog picker = new WheelDatePickerDialog(context);
               picker.show();
               picker.setNegativeButton("取消", null);
               picker.setPositiveButton("确定", (new WheelDatePickerDialog.OnDateSelectedListener() {
                  @Override
                  public boolean onDateSelected(View v, Date selectedDate, int type) {
                     Intrinsics.checkParameterIsNotNull(v, "v");
                     Intrinsics.checkParameterIsNotNull(selectedDate, "selectedDate");
                     // The type tells the picker's precision. Each branch sets both the query
                     // format and the label format, and the label below uses whichever display
                     // format was set last.
                     switch(type) {
                     case 0:
                        // Year precision changes only the two formats; queryDate and dayFilter
                        // keep the values they had, so the reload below uses the earlier month or
                        // day.
                        MerchantBillActivity.setDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyy"));
                        MerchantBillActivity.setDisplayDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyy"));
                        break;
                     case 1:
                        // Month precision sets queryDate to yyyyMM and clears dayFilter, so the
                        // month alone filters the list.
                        MerchantBillActivity.setDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyyMM"));
                        MerchantBillActivity.setDisplayDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyy-MM"));
                        MerchantBillActivity monthActivity = MerchantBillActivity.this;
                        SimpleDateFormat monthFormat = MerchantBillActivity.getDateFormat(MerchantBillActivity.this);
                        String month;
                        if(monthFormat != null) {
                           month = monthFormat.format(selectedDate);
                        } else {
                           month = null;
                        }

                        MerchantBillActivity.setQueryDate(monthActivity, month);
                        MerchantBillActivity.setDayFilter(MerchantBillActivity.this, "");
                        break;
                     case 2:
                        // Day precision does the reverse: queryDate becomes empty and dayFilter
                        // gets the eight-digit yyyyMMdd value.
                        MerchantBillActivity.setDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyyMMdd"));
                        MerchantBillActivity.setDisplayDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyy-MM-dd"));
                        MerchantBillActivity.setQueryDate(MerchantBillActivity.this, "");
                        MerchantBillActivity dayActivity = MerchantBillActivity.this;
                        SimpleDateFormat dayFormat = MerchantBillActivity.getDateFormat(MerchantBillActivity.this);
                        String day;
                        if(dayFormat != null) {
                           day = dayFormat.format(selectedDate);
                        } else {
                           day = null;
                        }

                        if(day == null) {
                           Intrinsics.throwNpe();
                        }

                        MerchantBillActivity.setDayFilter(dayActivity, day);
                        break;
                     default:
                        // Any other type only sets day-style formats and leaves the query fields
                        // as they were.
                        MerchantBillActivity.setDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyyMMdd"));
                        MerchantBillActivity.setDisplayDateFormat(MerchantBillActivity.this, new SimpleDateFormat("yyyy-MM-dd"));
                     }

                     // The label shows the picked date in the display format, such as yyyy-MM for
                     // a month.
                     TextView filterView = (TextView)MerchantBillActivity.this.getCachedView(R.id.tvTradeBookDateFilter);
                     Intrinsics.checkExpressionValueIsNotNull(filterView, "tvTradeBookDateFilter");
                     SimpleDateFormat displayFormat = MerchantBillActivity.getDisplayDateFormat(MerchantBillActivity.this);
                     String displayText;
                     if(displayFormat != null) {
                        displayText = displayFormat.format(selectedDate);
                     } else {
                        displayText = null;
                     }

                     filterView.setText(displayText);
                     // A reload from page one follows each confirmed choice, which replaces the
                     // list.
                     MerchantBillActivity.setPageNo(MerchantBillActivity.this, 1);
                     MerchantBillActivity.loadBills(MerchantBillActivity.this, MerchantBillActivity.getPageNo(MerchantBillActivity.this));
                     return false;
                  }
               }));
               // The end of the range is also the starting position, so the picker opens on the
               // current date.
               picker.setDateRange(startDate, endDate, true);
               picker.setCurrentDate(endDate);
               picker.show();
            }
         });
      }

   }

   private final void initView() {
      RecyclerView listView = (RecyclerView)this.getCachedView(R.id.rvBillList);
      if(listView != null) {
         // The list must have a layout manager before the adapter can show any rows.
         listView.setLayoutManager(new LinearLayoutManager(this));
      }

      TextView dateView = (TextView)this.getCachedView(R.id.tvTradeBookDateFilter);
      Intrinsics.checkExpressionValueIsNotNull(dateView, "tvTradeBookDateFilter");
      // The label's yyyy-MM format matches the month in the constructor's yyyyMM queryDate.
      SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
      Date now = new Date();
      dateView.setText(monthFormat.format(now));
      // The adapter is given the activity's own list, which showBillList changes in place before
      // calling notifyDataSetChanged.
      this.merchantItemAdapter = new MerchantItemAdapter(this.merchantBillList);
      RecyclerView adapterView = (RecyclerView)this.getCachedView(R.id.rvBillList);
      if(adapterView != null) {
         adapterView.setAdapter(this.merchantItemAdapter);
      }

      MerchantItemAdapter adapter = this.merchantItemAdapter;
      if(adapter != null) {
         RecyclerView emptyHost = (RecyclerView)this.getCachedView(R.id.rvBillList);
         ViewParent parent;
         if(emptyHost != null) {
            parent = emptyHost.getParent();
         } else {
            parent = null;
         }

         // The empty view is inflated into the list's parent, which is null if the list view is
         // missing.
         adapter.setEmptyView(R.layout.common_empty_view, (ViewGroup)parent);
      }

      adapter = this.merchantItemAdapter;
      if(adapter != null) {
         adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
               // The position indexes merchantBillList directly, so the list and the adapter rows
               // must stay in the same order.
               Object element = MerchantBillActivity.getMerchantBillList(MerchantBillActivity.this).get(position);
               Intrinsics.checkExpressionValueIsNotNull(element, "merchantBillList[position]");
               MerchantBillItem billItem = (MerchantBillItem)element;
               Pair billPair = TuplesKt.to("bill_item", billItem);
               // The clicked row goes to the detail screen under the "bill_item" key.
               AnkoInternals.internalStartActivity(MerchantBillActivity.this, MerchantBillDetailActivity.class, new Pair[]{billPair});
            }
         });
      }

   }

   @Override
   public void showBillList(MerchantBillListResponse data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      TextView amountView = (TextView)this.getCachedView(R.id.tvDealingTradeAmount);
      Intrinsics.checkExpressionValueIsNotNull(amountView, "tvDealingTradeAmount");
      AddressHelper formatter = AddressHelper.instance;
      String totalAmount = data.getTotalAmount();
      // The summary amount is updated from every response, first page or later.
      amountView.setText(formatter.formatAmount(totalAmount));
      String total = data.getTotal();
      int count;
      if(total != null) {
         // A total that is not a number throws NumberFormatException; a missing one counts as 0,
         // which stops load-more.
         count = Integer.parseInt(total);
      } else {
         count = 0;
      }

      this.totalCount = count;
      String dataJson;
      SmartRefreshLayout refreshLayout;
      // Page one ends the pull-to-refresh and replaces the rows; later pages end the load-more and
      // append.
      if(this.pageNo == 1) {
         refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
         if(refreshLayout != null) {
            refreshLayout.finishRefresh();
         }

         dataJson = data.getDataJson();
         int emptyFlag;
         // An empty or missing payload on page one clears the list, so the adapter shows its empty
         // view.
         if(dataJson == null || dataJson.length() == 0) {
            emptyFlag = 1;
         } else {
            emptyFlag = 0;
         }

         if(emptyFlag != 0) {
            this.merchantBillList.clear();
            MerchantItemAdapter emptyAdapter = this.merchantItemAdapter;
            if(emptyAdapter != null) {
               emptyAdapter.notifyDataSetChanged();
            }

            return;
         }

         // parseBills expects a JSON array; other JSON makes getAsJsonArray throw.
         dataJson = data.getDataJson();
         if(dataJson != null) {
            ArrayList<MerchantBillItem> firstPage = this.parseBills(dataJson);
            this.merchantBillList.clear();
            this.merchantBillList.addAll(firstPage);
            MerchantItemAdapter firstAdapter = this.merchantItemAdapter;
            if(firstAdapter != null) {
               firstAdapter.notifyDataSetChanged();
            }

            return;
         }
      } else {
         // On a later page a missing payload only closes the footer and keeps the rows already
         // shown.
         refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
         if(refreshLayout != null) {
            refreshLayout.finishLoadMore();
         }

         dataJson = data.getDataJson();
         if(dataJson != null) {
            ArrayList<MerchantBillItem> nextPage = this.parseBills(dataJson);
            this.merchantBillList.addAll(nextPage);
            MerchantItemAdapter nextAdapter = this.merchantItemAdapter;
            if(nextAdapter != null) {
               nextAdapter.notifyDataSetChanged();
            }

            return;
         }
      }

   }

   @Override
   public void showLoadError() {
      SmartRefreshLayout refreshLayout;
      // A failed first page only stops the refresh spinner; the existing rows stay.
      if(this.pageNo == 1) {
         refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
         if(refreshLayout != null) {
            refreshLayout.finishRefresh();
         }

      } else {
         // Undoes the increment made by load-more, so pageNo again names the last page that
         // loaded.
         --this.pageNo;
         refreshLayout = (SmartRefreshLayout)this.getCachedView(R.id.refreshLayout);
         if(refreshLayout != null) {
            refreshLayout.finishLoadMore();
         }

      }
   }

   @Override
   public void showLoading() {
      // The two fixed arguments with the mask 3 leave the dialog's first two options at their
      // defaults.
      UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
   }

   @Override
   public void hideLoading() {
      this.dismissLoadingDialog();
   }

   @Override
   public void showToast(String message) {
      // A null message shows nothing.
      if(message != null) {
         Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
      }

   }

   private final ArrayList<MerchantBillItem> parseBills(String json) {
      // The text is parsed once into a tree, and Gson then maps each array element to a bill item.
      JsonElement root = (new JsonParser()).parse(json);
      Intrinsics.checkExpressionValueIsNotNull(root, "parser.parse(strByJson)");
      JsonArray array = root.getAsJsonArray();
      Gson gson = new Gson();
      ArrayList<MerchantBillItem> bills = new ArrayList<>();
      Iterator<JsonElement> iterator = array.iterator();

      while(iterator.hasNext()) {
         JsonElement element = iterator.next();
         // Gson builds each element separately, so the order of the returned items follows the
         // array order.
         Object bill = gson.fromJson(element, MerchantBillItem.class);
         Intrinsics.checkExpressionValueIsNotNull(bill, "gson.fromJson(merchantBi…hantBillItem::class.java)");
         bills.add((MerchantBillItem)bill);
      }

      return bills;
   }

   private final Date computeDate(int type) {
      // This default instance is returned as is for any type other than 0 or 1, which gives the
      // current time.
      Calendar calendar = Calendar.getInstance();
      Date now = new Date();
      Calendar current;
      switch(type) {
      case 0:
         current = Calendar.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(current, "calendar");
         current.setTime(now);
         // Field 2 is Calendar.MONTH. Going back five months from month index 7 gives index 2, and
         // Calendar also handles going back past January into the year before.
         current.add(2, -5);
         calendar = current;
         break;
      case 1:
         current = Calendar.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(current, "calendar");
         current.setTime(now);
         // Adding zero months leaves the current time, so type 1 gives the same result as the
         // default case.
         current.add(2, 0);
         calendar = current;
      }

      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      Date time = calendar.getTime();
      Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
      return time;
   }

   public final MerchantBillContract.Presenter getPresenter() {
      // The presenter is created on the first call and the same instance is returned afterward.
      return (MerchantBillContract.Presenter)this.presenter$delegate.getValue();
   }

   @Override
   public View getCachedView(int id) {
      // The map is made lazily so that views are only cached once something asks for them.
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      // A missing id is looked up again on each call, because a stored null still reads back as
      // null.
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_merchant_xinshan_bill;
   }

   /**
    * Supplies the lazy presenter, building a MerchantBillPresenter that gets this activity as both
    * constructor arguments.
    */
   final class PresenterFactory extends Lambda implements Function0 {
      PresenterFactory() {
         super(0);
      }

      @Override
      public Object invoke() {
         return this.createPresenter();
      }

      public final MerchantBillPresenter createPresenter() {
         return new MerchantBillPresenter(MerchantBillActivity.this, MerchantBillActivity.this);
      }
   }

   /**
    * Handles the balance response for onResume; invoke casts the untyped argument and forwards it
    * to showBalance.
    */
   final class BalanceCallback extends Lambda implements Function1 {
      BalanceCallback() {
         super(1);
      }

      @Override
      public Object invoke(Object response) {
         this.showBalance((MerchantBalanceResponse)response);
         return Unit.INSTANCE;
      }

      public final void showBalance(MerchantBalanceResponse response) {
         Intrinsics.checkParameterIsNotNull(response, "resp");
         String balance = response.getBalance();
         // Without a balance, both the label and withdrawalAmount keep their earlier values.
         if(balance != null) {
            TextView amountView = (TextView)MerchantBillActivity.this.getCachedView(R.id.tvWithdrawalAmount);
            Intrinsics.checkExpressionValueIsNotNull(amountView, "tvWithdrawalAmount");
            amountView.setText(AddressHelper.instance.formatAmount(balance));
            // Storing the raw text, not the formatted label, keeps the value usable by parseDouble
            // and by the withdraw request.
            MerchantBillActivity.this.setWithdrawalAmount(balance);
         }
      }
   }

   /**
    * Receives the withdrawal outcome as a success flag and a message, and the message must not be
    * null.
    */
   final class WithdrawCallback extends Lambda implements Function2 {
      WithdrawCallback() {
         super(2);
      }

      @Override
      public Object invoke(Object success, Object message) {
         // A null success value makes the unboxing throw NullPointerException.
         this.onResult(((Boolean)success).booleanValue(), (String)message);
         return Unit.INSTANCE;
      }

      public final void onResult(boolean success, String msg) {
         Intrinsics.checkParameterIsNotNull(msg, "msg");
         // The amount passed on is the stored withdrawalAmount, which is the amount that was
         // requested.
         Pair amountPair = TuplesKt.to("amount", MerchantBillActivity.this.getWithdrawalAmount());
         Pair successPair = TuplesKt.to("success", Boolean.valueOf(success));
         AnkoInternals.internalStartActivity(MerchantBillActivity.this, WithdrawalResultActivity.class, new Pair[]{amountPair, successPair});
      }
   }

   /**
    * Has no members; its private constructor and the marker constructor are the only way to create
    * the single Companion instance.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
