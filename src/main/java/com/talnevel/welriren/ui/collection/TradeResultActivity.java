/*
 * Shows the outcome of a POS trade passed in through intent extras: initData copies the extras
 * into fields, and init builds the title, amount, result icon and message from them. A failure
 * with result code "BC" turns the confirm button into a link to card authentication, whose OK
 * result closes this screen with OK; any other click closes it with OK directly. A successful
 * trade also posts an EventBus message chosen by trade type, and each init clears
 * AppGlobal.currentTradeInfo.
 */
package com.talnevel.welriren.ui.collection;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.account.card.QuickPayCardAuthActivity;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

public final class TradeResultActivity extends UenBaseActivity {
    /**
     * Raw map from view id to view, created on the first getCachedView call.
     */
    private HashMap viewCache;
   private String resCode;
   private String cardNo;
   private String resMsg;
   /**
    * Taken only from the PosOrder extra, so it is null whenever no order was passed.
    */
   private TradeType tradeType;
   private boolean tradeSuccess;
   private String amount;
   private PosOrder posOrder;
    public static final TradeResultActivity.Companion Companion = new TradeResultActivity.Companion();

    // Static accessors for the result code and card number
    public static final String getTradeResCode(TradeResultActivity activity) {
        return activity.resCode;
    }

    public static final String getCardNo(TradeResultActivity activity) {
        return activity.cardNo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pos_activity_trade_result;
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        // Title is "支付结果" only for the service trades (400 to 403); a null type keeps "交易结果".
        TradeType currentType = this.tradeType;
        String title = "交易结果";
        if(currentType != null && currentType.isServiceType()) {
            title = "支付结果";
        }

        tvTitleBarCenter.setText(title);
        TextView tvAmount = (TextView)this.getCachedView(R.id.tvAmount);
        String amountText;
        CharSequence amountSequence;
        // A PosOrder's amount wins over the separate trade_amount extra, and with neither the
        // amount line is empty; for example, an order amount of "12.50" shows "12.50 元".
        if(this.posOrder != null) {
            StringBuilder builder = new StringBuilder();
            PosOrder order = this.posOrder;
            amountSequence = builder.append(order != null?order.getTradeAmount():null).append(" 元").toString();
        } else {
            if(!TextUtils.isEmpty(this.amount)) {
                amountText = String.valueOf(this.amount) + " 元";
            } else {
                amountText = "";
            }

            amountSequence = amountText;
        }

        tvAmount.setText(amountSequence);
        if(this.tradeSuccess) {
            ((ImageView)this.getCachedView(R.id.ivResultIcon)).setImageDrawable(this.getResources().getDrawable(R.drawable.iv_icon_succeed));
            TextView tvResultTitle = (TextView)this.getCachedView(R.id.tvResultTitle);
            tvResultTitle.setText("交易成功");
        } else {
            ((ImageView)this.getCachedView(R.id.ivResultIcon)).setImageDrawable(this.getResources().getDrawable(R.drawable.iv_icon_befeated));
            // Without a matching trade type the layout's default title is kept
            String failTitle = null;
            // Type 402 gets its own failure title ahead of the service check.
            if(this.tradeType != null && this.tradeType.getType() == 402) {
                failTitle = "充值失败";
            } else if(this.tradeType != null && !this.tradeType.isServiceType()) {
                failTitle = "交易失败";
            }

            if(failTitle != null) {
                TextView tvResultTitle = (TextView)this.getCachedView(R.id.tvResultTitle);
                tvResultTitle.setText(failTitle);
            }
            TextView tvErrorMsg = (TextView)this.getCachedView(R.id.tvErrorMsg);
            tvErrorMsg.setText(this.resMsg);
            // Result code "BC" hides the amount and relabels the confirm button, matching the
            // click handler that then opens QuickPayCardAuthActivity.
            if("BC".equals(this.resCode)) {
                tvAmount = (TextView)this.getCachedView(R.id.tvAmount);
                ViewUtils.hide(tvAmount);
                Button btnConfirm = (Button)this.getCachedView(R.id.btnConfirm);
                btnConfirm.setText("马上认证");
            }
        }

        ((Button)this.getCachedView(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The code is read at click time, whatever tradeSuccess is; "BC" starts
                // QuickPayCardAuthActivity with the card number under "card_no" and request code
                // 111, which onActivityResult matches.
                if("BC".equals(TradeResultActivity.getTradeResCode(TradeResultActivity.this))) {
                    Pair[] params = new Pair[]{TuplesKt.to("card_no", TradeResultActivity.getCardNo(TradeResultActivity.this))};
                    AnkoInternals.internalStartActivityForResult(TradeResultActivity.this, QuickPayCardAuthActivity.class, 111, params);
                } else {
                    // -1 is Activity.RESULT_OK, so the caller sees an OK result whichever outcome
                    // was shown.
                    TradeResultActivity.this.setResult(-1);
                    TradeResultActivity.this.finish();
                }

            }
        });
        // Only successful trades post an event for other screens.
        if(this.tradeSuccess) {
            this.postTradeEvent();
        }

        // Cleared on every init, success or failure, after any event is posted.
        AppGlobal.currentTradeInfo = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from the screen launched with code 111 closes this screen; any other
        // result leaves it open.
        if(requestCode == 111 && resultCode == -1) {
            this.setResult(-1);
            this.finish();
        }

    }

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        // Without an intent every field keeps its default: failure, null codes, order and type,
        // and no amount.
        if(intent != null) {
            this.tradeSuccess = intent.getBooleanExtra("trade_success", false);
            this.resCode = intent.getStringExtra("trade_res_code");
            this.resMsg = intent.getStringExtra("trade_res_msg");
            this.posOrder = (PosOrder)intent.getParcelableExtra("trade_pos_order");
            this.cardNo = intent.getStringExtra("trade_card_no");
            PosOrder order = this.posOrder;
            this.tradeType = order != null?order.getTradeType():null;
            this.amount = intent.getStringExtra("trade_amount");
        }

    }

    // Posts the success event matching the trade type
    private final void postTradeEvent() {
        TradeType currentType = this.tradeType;
        Integer type;
        if(currentType != null) {
            type = Integer.valueOf(currentType.getType());
        } else {
            type = null;
        }

        // Types 200 and 201 post event 300, type 202 sets scanPayStatus to "1" and posts 901, and
        // any other or null type posts 301; for example, type 400 gives 301.
        if((type == null || type.intValue() != 200) && (type == null || type.intValue() != 201)) {
            if(type == null || type.intValue() != 202) {
                EventBus.getDefault().post(new EventMessage(301, (Object)null));
            } else {
                AppGlobal.scanPayStatus = "1";
                EventBus.getDefault().post(new EventMessage(901));
            }
        } else {
            EventBus.getDefault().post(new EventMessage(300, (Object)null));
        }

    }

    /**
     * Lookups are cached per id; a null from findViewById is stored but still counts as a miss, so
     * that id is searched again next time.
     */
    @Override
    public View getCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * Holds no members; its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
