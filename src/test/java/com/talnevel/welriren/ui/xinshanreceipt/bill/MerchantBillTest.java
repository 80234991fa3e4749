package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.content.Intent;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantReceiptCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.platform.ServicesArea;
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
        // The shop number is set in the same "XS" plus shop number form that MerchantInfoTest
        // gives merchant codes.
        ShopSession.INSTANCE.setXinshanshopNo("XS" + user.shopNo);
    }

    /** The shop makes a receipt code for the amount, and the payer who scans it pays it by card. */
    private String paid(String amount) {
        ActivityController<MerchantReceiptCodeActivity> code = Robolectric.buildActivity(MerchantReceiptCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantReceiptCodeActivity.class).putExtra("receiptcodemount", amount)).setup();
        // The QR code appearing shows the trade exists; the screen is then destroyed so its
        // polling stops.
        Ui.waitUntil("the receipt code", () -> ((ImageView) code.get().findViewById(R.id.ivQrCode)).getDrawable() != null);
        code.pause().stop().destroy();
        @SuppressWarnings("unchecked")
        String tradeNo = ((List<Map<String, String>>) user.data.get("xinshan.trades")).get(0).get("tradeNo");
        // Pays the trade by card; the detail screen later shows this number masked.
        ServicesArea.payReceipt(user, tradeNo, "6222020200112233445", true);
        return tradeNo;
    }

    @Test
    public void aBillOpensItsDetail() {
        String tradeNo = paid("58");
        MerchantBillActivity bills = Robolectric.buildActivity(MerchantBillActivity.class).setup().get();
        RecyclerView list = bills.findViewById(R.id.rvBillList);
        // Waits for the month's total and for one row whose layout is in place.
        Ui.waitUntil("the month's bills", () -> "58.00".equals(((TextView) bills.findViewById(R.id.tvDealingTradeAmount)).getText().toString())
                && list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvDealingTradeDate) != null);
        // The balance loads separately: 58 less the 0.22 fee is 57.78.
        Ui.waitUntil("the balance", () -> "57.78".equals(((TextView) bills.findViewById(R.id.tvWithdrawalAmount)).getText().toString()));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(bills).getNextStartedActivity();
        MerchantBillDetailActivity detail = Robolectric.buildActivity(MerchantBillDetailActivity.class, opened).setup().get();
        assertEquals("￥58.00", ((TextView) detail.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(tradeNo, ((TextView) detail.findViewById(R.id.tvOrderNo)).getText().toString());
        assertEquals("0.22", ((TextView) detail.findViewById(R.id.tvDebitCard)).getText().toString());
        assertEquals("57.78", ((TextView) detail.findViewById(R.id.tvActualAmount)).getText().toString());
        // The card is masked to its first six and last four digits.
        assertEquals("622202******3445/银行卡", ((TextView) detail.findViewById(R.id.tvPayMode)).getText().toString());
        assertEquals("交易成功", ((TextView) detail.findViewById(R.id.tvPayStatus)).getText().toString());
    }

    @Test
    public void theReceiptBalanceIsDrawn() {
        paid("50");
        ActivityController<MerchantBillActivity> screen = Robolectric.buildActivity(MerchantBillActivity.class).setup();
        MerchantBillActivity bills = screen.get();
        TextView balance = bills.findViewById(R.id.tvWithdrawalAmount);
        // 50 less the 0.19 fee is 49.81.
        Ui.waitUntil("the balance", () -> "49.81".equals(balance.getText().toString()));

        bills.findViewById(R.id.ivWithdrawal).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm dialog asks whether to draw the whole pending amount.
        assertEquals("是否将全部待提现金额进行提现？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_pos).performClick();
        // Peeking waits without consuming, so the Intent is still there for
        // getNextStartedActivity.
        Ui.waitUntil("the draw", () -> shadowOf(bills).peekNextStartedActivity() != null);
        Intent result = shadowOf(bills).getNextStartedActivity();
        WithdrawalResultActivity shown = Robolectric.buildActivity(WithdrawalResultActivity.class, result).setup().get();
        assertEquals("49.81", ((TextView) shown.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("收款成功", ((TextView) shown.findViewById(R.id.tvResult)).getText().toString());
        // The balance is checked again after a pause and resume, and the drawn amount is expected
        // to be gone.
        screen.pause().resume();
        Ui.waitUntil("the balance after the draw", () -> "0.00".equals(balance.getText().toString()));
    }
}
