package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.content.Intent;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MerchantBillTest {
    private Store.User user;

    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        ShopSession.INSTANCE.setXinshanshopNo("XS" + user.shopNo);
    }

    /** A paid receipt of this month, as the payer left it on the platform. */
    private void paid(String tradeNo, String amount, String fee, String real) {
        Map<String, String> row = new HashMap<>();
        row.put("tradeNo", tradeNo);
        row.put("xinshanShopNo", "XS" + user.shopNo);
        row.put("tradeAmount", amount);
        row.put("tradeFee", fee);
        row.put("realAmount", real);
        row.put("tradeStatus", "SUCCESS");
        row.put("payType", "BALANCE");
        row.put("payBankCardNo", "6222****1234");
        row.put("payFinishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        List<Map<String, String>> rows = new CopyOnWriteArrayList<>();
        rows.add(row);
        user.data.put("xinshan.trades", rows);
    }

    @Test
    public void aBillOpensItsDetail() {
        paid("XS20261214000001", "100.00", "0.38", "99.62");
        MerchantBillActivity bills = Robolectric.buildActivity(MerchantBillActivity.class).setup().get();
        RecyclerView list = bills.findViewById(R.id.rvBillList);
        Ui.waitUntil("the month's bills", () -> "100.00".equals(((TextView) bills.findViewById(R.id.tvDealingTradeAmount)).getText().toString())
                && list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvDealingTradeDate) != null);
        Ui.waitUntil("the balance", () -> "99.62".equals(((TextView) bills.findViewById(R.id.tvWithdrawalAmount)).getText().toString()));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(bills).getNextStartedActivity();
        MerchantBillDetailActivity detail = Robolectric.buildActivity(MerchantBillDetailActivity.class, opened).setup().get();
        assertEquals("￥100.00", ((TextView) detail.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("XS20261214000001", ((TextView) detail.findViewById(R.id.tvOrderNo)).getText().toString());
        assertEquals("0.38", ((TextView) detail.findViewById(R.id.tvDebitCard)).getText().toString());
        assertEquals("99.62", ((TextView) detail.findViewById(R.id.tvActualAmount)).getText().toString());
        assertEquals("6222****1234/余额", ((TextView) detail.findViewById(R.id.tvPayMode)).getText().toString());
        assertEquals("交易成功", ((TextView) detail.findViewById(R.id.tvPayStatus)).getText().toString());
    }

    @Test
    public void theReceiptBalanceIsDrawn() {
        paid("XS20261214000002", "50.00", "0.19", "49.81");
        ActivityController<MerchantBillActivity> screen = Robolectric.buildActivity(MerchantBillActivity.class).setup();
        MerchantBillActivity bills = screen.get();
        TextView balance = bills.findViewById(R.id.tvWithdrawalAmount);
        Ui.waitUntil("the balance", () -> "49.81".equals(balance.getText().toString()));

        bills.findViewById(R.id.ivWithdrawal).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否将全部待提现金额进行提现？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_pos).performClick();
        Ui.waitUntil("the draw", () -> shadowOf(bills).peekNextStartedActivity() != null);
        Intent result = shadowOf(bills).getNextStartedActivity();
        WithdrawalResultActivity shown = Robolectric.buildActivity(WithdrawalResultActivity.class, result).setup().get();
        assertEquals("49.81", ((TextView) shown.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("收款成功", ((TextView) shown.findViewById(R.id.tvResult)).getText().toString());
        screen.pause().resume();
        Ui.waitUntil("the balance after the draw", () -> "0.00".equals(balance.getText().toString()));
    }
}
