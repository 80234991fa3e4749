/*
 * Shows the detail page for one wallet bill. initData reads a bill id and a type code from the
 * launching intent, sets the title bar from the code, and asks DayBookModel for the bill. The
 * listener shows a loading dialog when the request subscribes. When data arrives it dismisses the
 * dialog and hands the response to one of four show methods, chosen by the same code. Each show
 * method decodes its type's JSON string with Gson, toggles which sections of the shared layout are
 * visible, and fills text views. Every view lookup goes through getCachedView, which memoizes
 * findViewById per id.
 */
package com.talnevel.welriren.ui.account.wallet.daybook;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.model.DayBookModel;
import com.talnevel.welriren.data.response.FreezeInfo;
import com.talnevel.welriren.data.response.UnfreezeInfo;
import com.talnevel.welriren.data.response.WithdrawArrivalInfo;
import com.talnevel.welriren.data.response.WithdrawDepositInfo;
import com.talnevel.welriren.data.response.WithdrawInfoResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class BillDetailsActivity extends UenBaseActivity {
   public static final Companion Companion = new Companion();
   /**
    * Created on the first getCachedView call; maps a view id to whatever findViewById returned for
    * it.
    */
   private HashMap<Integer, View> viewCache;
   /**
    * Read only in initData from the intent; null when the extra is absent, and then passed on as
    * null into the query.
    */
   private String billId;
   /**
    * The bill type code from the intent. It picks the title, goes into the query, and its local
    * copy picks the show method.
    */
   private String type;
   /**
    * Deferred so the model receives the activity only on first use, after construction has
    * finished; the Kotlin lazy builds it at most once.
    */
   private final Lazy<DayBookModel> dayBookModel$delegate;

   public BillDetailsActivity() {
      dayBookModel$delegate = LazyKt.lazy(new Function0<DayBookModel>() {
         @Override
         public DayBookModel invoke() {
            return new DayBookModel(BillDetailsActivity.this);
         }
      });
   }

   @Override
   protected void initData() {
      Intent intent = getIntent();
      // With no intent nothing is requested, and the title keeps its layout text.
      if (intent != null) {
         this.type = intent.getStringExtra("ik_bill_type");
         billId = intent.getStringExtra("ik_bill_id");
         // bill types: "1" cashback, "2" withdrawal, "3" freeze, "4" unfreeze
         String type = this.type;
         TextView titleView;
         // A Java switch on a null String throws NullPointerException, hence the guard; a null
         // type falls through to the withdrawal title.
         if (type != null) {
            switch (type) {
               case "1": {
                  TextView title = (TextView) getCachedView(R.id.tvTitleBarCenter);
                  title.setText("交易返现详情");
                  break;
               }
               case "2": {
                  TextView title = (TextView) getCachedView(R.id.tvTitleBarCenter);
                  title.setText("提现详情");
                  break;
               }
               case "3": {
                  TextView title = (TextView) getCachedView(R.id.tvTitleBarCenter);
                  title.setText("冻结详情");
                  break;
               }
               case "4": {
                  TextView title = (TextView) getCachedView(R.id.tvTitleBarCenter);
                  title.setText("解冻详情");
                  break;
               }
               // Unknown codes also get the withdrawal title, but handleResponse has no branch for
               // them, so the detail views stay as the layout defines them.
               default:
                  titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
                  titleView.setText("提现详情");
                  break;
            }
         } else {
            titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
            titleView.setText("提现详情");
         }
         // The query string is built from both extras as they stand, including nulls.
         String params = UenParamServiceProvider.INSTANCE.getParamService().queryBillDetail(billId, this.type);
         // Results come back through PosListener: onStatus fires on subscription, then either
         // onData or onFailure.
         getDayBookModel().getShopBillInfoById(params, new PosListener() {
            @Override
            public void onData(Object data) {
               // The cast assumes the model delivers a WithdrawInfoResponse; any other object
               // throws ClassCastException here.
               handleResponse((WithdrawInfoResponse) data);
            }

            @Override
            public void onStatus(Disposable d) {
               // The loading dialog is shown once the request subscribes. Both onData and
               // onFailure must dismiss it, or the dialog stays on screen.
               UenBaseActivity.showLoadingDialogDefault(BillDetailsActivity.this, null, false, 3, null);
            }

            @Override
            public void onFailure(ApiError e) {
               // The toast is skipped when the error has no message, but the dialog is dismissed
               // either way.
               dismissLoadingDialog();
               String message = e.getMessage();
               if (message != null) {
                  Toast toast = Toast.makeText(BillDetailsActivity.this, message, Toast.LENGTH_SHORT);
                  toast.show();
               }
            }

            public void handleResponse(WithdrawInfoResponse response) {
               dismissLoadingDialog();
               // Uses the local copy of type taken before the request, so the same value chooses
               // both the title and the layout; a null code shows nothing.
               String billType = type;
               if (billType != null) {
                  switch (billType) {
                     case "1":
                        showCashbackInfo(response);
                        break;
                     case "2":
                        showDepositInfo(response);
                        break;
                     case "3":
                        showFreezeInfo(response);
                        break;
                     case "4":
                        showUnfreezeInfo(response);
                        break;
                     default:
                        break;
                  }
               }
            }
         });
      }
   }

   /**
    * Unfreeze reuses the freeze section. It hides the withdrawal section, the reason row and the
    * order-number row, shows the unfreeze-amount row and relabels the date title. These visibility
    * changes happen even when info is null.
    */
   private void showUnfreezeInfo(WithdrawInfoResponse response) {
      UnfreezeInfo info = new Gson().fromJson(response.getUnfreezeinfojson(), UnfreezeInfo.class);
      LinearLayout llWithdrew = (LinearLayout) getCachedView(R.id.llWithdrew);
      llWithdrew.setVisibility(View.GONE);
      LinearLayout llFreezeInfo = (LinearLayout) getCachedView(R.id.llFreezeInfo);
      llFreezeInfo.setVisibility(View.VISIBLE);
      RelativeLayout rlFreezeReason = (RelativeLayout) getCachedView(R.id.rlFreezeReason);
      rlFreezeReason.setVisibility(View.GONE);
      RelativeLayout rlUnfreezeAmount = (RelativeLayout) getCachedView(R.id.rlUnfreezeAmount);
      rlUnfreezeAmount.setVisibility(View.VISIBLE);
      TextView tvFreezeDateTitle = (TextView) getCachedView(R.id.tvFreezeDateTitle);
      tvFreezeDateTitle.setText("解冻时间");
      RelativeLayout llFreezeOrderNo = (RelativeLayout) getCachedView(R.id.llFreezeOrderNo);
      llFreezeOrderNo.setVisibility(View.GONE);
      if (info != null) {
         TextView tvFreezeAmount = (TextView) getCachedView(R.id.tvFreezeAmount);
         // The unfreeze amount fills both this header and the unfreeze-amount row. A null getter
         // result shows as the prefix followed by "null", because string concatenation turns null
         // into "null".
         tvFreezeAmount.setText("\uffe5" + info.getUnfreezeAmt());
         TextView tvBalance = (TextView) getCachedView(R.id.tvBalance);
         tvBalance.setText("\uffe5" + info.getBalance());
         TextView tvFreezeAmt = (TextView) getCachedView(R.id.tvFreezeAmt);
         tvFreezeAmt.setText("\uffe5" + info.getFreezeAmt());
         TextView tvActualFreezeAmt = (TextView) getCachedView(R.id.tvActualFreezeAmt);
         tvActualFreezeAmt.setText("\uffe5" + info.getActualFreezeAmt());
         TextView tvUnfreezeAmount = (TextView) getCachedView(R.id.tvUnfreezeAmount);
         tvUnfreezeAmount.setText("\uffe5" + info.getUnfreezeAmt());
         TextView tvFreezeDate = (TextView) getCachedView(R.id.tvFreezeDate);
         tvFreezeDate.setText(info.getCreateTimeStr());
      }
   }

   /**
    * Freeze uses the same section as unfreeze but hides the unfreeze-amount row. The reason row's
    * visibility is not set here, so it keeps whatever state the layout or an earlier call left.
    */
   private void showFreezeInfo(WithdrawInfoResponse response) {
      FreezeInfo info = new Gson().fromJson(response.getFreezeinfojson(), FreezeInfo.class);
      LinearLayout llWithdrew = (LinearLayout) getCachedView(R.id.llWithdrew);
      llWithdrew.setVisibility(View.GONE);
      LinearLayout llFreezeInfo = (LinearLayout) getCachedView(R.id.llFreezeInfo);
      llFreezeInfo.setVisibility(View.VISIBLE);
      RelativeLayout rlUnfreezeAmount = (RelativeLayout) getCachedView(R.id.rlUnfreezeAmount);
      rlUnfreezeAmount.setVisibility(View.GONE);
      RelativeLayout llFreezeOrderNo = (RelativeLayout) getCachedView(R.id.llFreezeOrderNo);
      llFreezeOrderNo.setVisibility(View.GONE);
      if (info != null) {
         TextView tvFreezeAmount = (TextView) getCachedView(R.id.tvFreezeAmount);
         // The freeze amount appears twice: in the header and in the freeze-amount row.
         tvFreezeAmount.setText("\uffe5" + info.getFreezeAmt());
         TextView tvBalance = (TextView) getCachedView(R.id.tvBalance);
         tvBalance.setText("\uffe5" + info.getBalance());
         TextView tvFreezeAmt = (TextView) getCachedView(R.id.tvFreezeAmt);
         tvFreezeAmt.setText("\uffe5" + info.getFreezeAmt());
         TextView tvActualFreezeAmt = (TextView) getCachedView(R.id.tvActualFreezeAmt);
         tvActualFreezeAmt.setText("\uffe5" + info.getActualFreezeAmt());
         TextView tvFreezeDate = (TextView) getCachedView(R.id.tvFreezeDate);
         tvFreezeDate.setText(info.getCreateTimeStr());
         TextView tvFreezeReason = (TextView) getCachedView(R.id.tvFreezeReason);
         tvFreezeReason.setText(info.getFreezeReason());
      }
   }

   /**
    * Cashback borrows the withdrawal section and relabels its rows for trade data. It hides the
    * real-withdraw row before anything is filled.
    */
   private void showCashbackInfo(WithdrawInfoResponse response) {
      WithdrawArrivalInfo info = new Gson()
            .fromJson(response.getCashbackinfojson(), WithdrawArrivalInfo.class);
      LinearLayout llFreezeInfo = (LinearLayout) getCachedView(R.id.llFreezeInfo);
      llFreezeInfo.setVisibility(View.GONE);
      LinearLayout llWithdrew = (LinearLayout) getCachedView(R.id.llWithdrew);
      llWithdrew.setVisibility(View.VISIBLE);
      RelativeLayout rlRealWithdraw = (RelativeLayout) getCachedView(R.id.rlRealWithdraw);
      rlRealWithdraw.setVisibility(View.GONE);
      if (info != null) {
         // Only the exact string "1" selects the first label. Any other value, including null,
         // selects the second, since "1".equals(null) is false.
         String arrivalText = "1".equals(info.getArrival()) ? "到账" : "没有到账";
         String cashbackTypeText = "1".equals(info.getCashbackType()) ? "按比例" : "按固定金额";
         TextView tvPayStatus = (TextView) getCachedView(R.id.tvPayStatus);
         tvPayStatus.setText(arrivalText);
         // Here the card-number view holds the trade amount, and its label view tvAccountType is
         // retitled to match.
         TextView tvAccountCardNo = (TextView) getCachedView(R.id.tvAccountCardNo);
         tvAccountCardNo.setText(info.getTradeAmount());
         TextView tvAccountType = (TextView) getCachedView(R.id.tvAccountType);
         tvAccountType.setText("交易金额");
         TextView tvNo = (TextView) getCachedView(R.id.tvNo);
         tvNo.setText("交易订单号");
         TextView tvTakeCash = (TextView) getCachedView(R.id.tvTakeCash);
         tvTakeCash.setText("返现类型");
         // This row is made visible only when info decoded, so a null result leaves it as the
         // layout has it.
         RelativeLayout rlTradeAmount = (RelativeLayout) getCachedView(R.id.RlTradeAmount);
         rlTradeAmount.setVisibility(View.VISIBLE);
         TextView tvTaxFee = (TextView) getCachedView(R.id.tvTaxFee);
         // The rate goes through String.valueOf and then Double.parseDouble. The string "null" or
         // any non-numeric value leaves the view's layout text in place. A rate of "0.6" shows as
         // "0.6%", and "1" shows as "1.0%".
         try {
            tvTaxFee.setText(Double.parseDouble(String.valueOf(info.getDiscountRate())) + "%");
         } catch (NumberFormatException e) {
            // keep the layout text
         }
         TextView tvTxFeeType = (TextView) getCachedView(R.id.tvTxFeeType);
         tvTxFeeType.setText("交易手续费");
         TextView tvTxFee = (TextView) getCachedView(R.id.tvTxFee);
         tvTxFee.setText(info.getTradeFee());
         TextView tvTakeCashType = (TextView) getCachedView(R.id.tvTakeCashType);
         tvTakeCashType.setText(cashbackTypeText);
         TextView tvAmount = (TextView) getCachedView(R.id.tvAmount);
         tvAmount.setText(info.getCashbackAmount());
         TextView tvTimeType = (TextView) getCachedView(R.id.tvTimeType);
         tvTimeType.setText("返现时间");
         TextView tvTakeCashTime = (TextView) getCachedView(R.id.tvTakeCashTime);
         tvTakeCashTime.setText(info.getCreateDateStr());
         TextView tvOrderNo = (TextView) getCachedView(R.id.tvOrderNo);
         tvOrderNo.setText(info.getTradeNo());
      }
   }

   /**
    * Withdrawal shows both llWithdrew and llWithDrew, two distinct ids that differ only in letter
    * case.
    */
   private void showDepositInfo(WithdrawInfoResponse response) {
      WithdrawDepositInfo info = new Gson()
            .fromJson(response.getWithdrawDepositInfo(), WithdrawDepositInfo.class);
      LinearLayout llFreezeInfo = (LinearLayout) getCachedView(R.id.llFreezeInfo);
      llFreezeInfo.setVisibility(View.GONE);
      LinearLayout llWithdrew = (LinearLayout) getCachedView(R.id.llWithdrew);
      llWithdrew.setVisibility(View.VISIBLE);
      LinearLayout llWithDrew = (LinearLayout) getCachedView(R.id.llWithDrew);
      llWithDrew.setVisibility(View.VISIBLE);
      if (info != null) {
         // An account type of "1" selects the first label; anything else, including null, selects
         // the second.
         String accountTypeText = "1".equals(info.getAccountType()) ? "对私" : "对公";
         // Starts empty, so a null payStatus or a code outside "0" to "3" blanks the status view
         // rather than leaving old text.
         String payStatusText = "";
         String payStatus = info.getPayStatus();
         if (payStatus != null) {
            switch (payStatus) {
               case "0":
                  payStatusText = "待打款";
                  break;
               case "1":
                  payStatusText = "已打款";
                  break;
               case "2":
                  payStatusText = "打款失败";
                  break;
               case "3":
                  payStatusText = "查错账处理";
                  break;
               default:
                  break;
            }
         }
         TextView tvAmount = (TextView) getCachedView(R.id.tvAmount);
         // The amount is prefixed with a dash: a payAmount of "50.00" shows as "—50.00".
         tvAmount.setText("—" + info.getPayAmount());
         TextView tvOrderNo = (TextView) getCachedView(R.id.tvOrderNo);
         tvOrderNo.setText(info.getAppPayId());
         RelativeLayout rlAccountCardNo = (RelativeLayout) getCachedView(R.id.rlAccountCardNo);
         rlAccountCardNo.setVisibility(View.VISIBLE);
         TextView tvAccountCardNo = (TextView) getCachedView(R.id.tvAccountCardNo);
         tvAccountCardNo.setText(info.getBankCardNo());
         TextView tvTakeCashType = (TextView) getCachedView(R.id.tvTakeCashType);
         tvTakeCashType.setText(accountTypeText);
         TextView tvPayStatus = (TextView) getCachedView(R.id.tvPayStatus);
         // The status view is fetched from the cache again to set its text; both lookups return
         // the same view object.
         tvPayStatus.setVisibility(View.VISIBLE);
         TextView tvPayStatusText = (TextView) getCachedView(R.id.tvPayStatus);
         tvPayStatusText.setText(payStatusText);
         TextView tvAccountCardNoText = (TextView) getCachedView(R.id.tvAccountCardNo);
         tvAccountCardNoText.setText(info.getBankCardNo());
         TextView tvTxFee = (TextView) getCachedView(R.id.tvTxFee);
         // Fee and real amount carry the same prefix as the freeze amounts; a null value shows as
         // the prefix followed by "null".
         tvTxFee.setText("\uffe5" + info.getTotalTaxFee());
         TextView tvRealWithdrawAmount = (TextView) getCachedView(R.id.tvRealWithdrawAmount);
         tvRealWithdrawAmount.setText("\uffe5" + info.getRealAmount());
         TextView tvTakeCashTime = (TextView) getCachedView(R.id.tvTakeCashTime);
         tvTakeCashTime.setText(info.getCreateDateStr());
         TextView tvRemark = (TextView) getCachedView(R.id.tvRemark);
         tvRemark.setText(info.getRemark());
      }
   }

   private DayBookModel getDayBookModel() {
      // The first call constructs the DayBookModel with this activity; later calls return that
      // same instance.
      return dayBookModel$delegate.getValue();
   }

   @Override
   public View getCachedView(int viewId) {
      // Built on demand, so lookups before any call cost nothing extra.
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }
      View view = viewCache.get(viewId);
      // A null result is stored too, but get returns null for it just as for an absent key, so a
      // missing id is looked up again on every call. Callers cast and dereference the result, so a
      // missing view throws at the call site.
      if (view == null) {
         view = findViewById(viewId);
         viewCache.put(viewId, view);
      }
      return view;
   }

   /**
    * Left empty; all setup runs in initData.
    */
   @Override
   protected void init() {
   }

   @Override
   protected int getLayoutId() {
      // Supplies every id that getCachedView looks up in this class.
      return R.layout.activity_bill_details;
   }

   /**
    * Holds no members; the private constructor leaves the static Companion field as the only
    * instance.
    */
   public static final class Companion {
      private Companion() {
      }
   }
}
