/*
 * Runs the merchant app's wallet screens under Robolectric against the test application's
 * platform. Each test starts from a logged-in user whose store record (data, balance, trades) is
 * seeded before the UI acts and inspected afterwards. Each activity is built from the Intent the
 * previous one started, and Ui.waitUntil polls for results that arrive asynchronously from the
 * platform. Results meant for a calling screen are handed back with receiveResult. Helpers at the
 * end seed a card, open the withdraw screen, walk the area picker's levels and feed a location
 * reading.
 */
package com.talnevel.welriren.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.location.LocationError;
import com.talnevel.location.LocationInfo;
import com.talnevel.location.LocationListener;
import com.talnevel.location.LocationManager2;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.card.QuickPayCardAuthActivity;
import com.talnevel.welriren.ui.account.card.QuickPayCardAuthRecordActivity;
import com.talnevel.welriren.ui.account.card.ReceiveCardActivity;
import com.talnevel.welriren.ui.account.card.ReceiveCardAddActivity;
import com.talnevel.welriren.ui.account.wallet.WalletActivity;
import com.talnevel.welriren.ui.account.wallet.daybook.BillDetailsActivity;
import com.talnevel.welriren.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.ResultsActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalForgetPwdActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.welriren.ui.main.home.HomeFragment;
import com.talnevel.welriren.ui.scan.ScanBusinessCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

import standin.platform.AccountArea;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet's jobs from a logged-in session: a settlement card with its branch, the withdrawal
 * password, a withdrawal seen in the day book, a trade's detail; and the refusals of an amount over
 * the balance and of a wrong withdrawal password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class WalletTest {
    /**
     * The user's record in the platform's store. Tests write card, password and balance into it to
     * set up state, and read it to see what the app saved.
     */
    private Store.User user;

    @Before
    public void logIn() {
        // Both values are static and outlive a test. A null location lets the closed-screen test
        // see whether a new reading was taken. A null password flag lets openWithdraw tell when
        // the withdraw screen's own request has answered.
        HomeFragment.setLocationInfo(null);
        ShopSession.INSTANCE.setShopPayPwdFlag(null);
        String phone = Accounts.registered();
        user = StandInApp.platform().store().user(phone);
        // Reused as the card's account name in seedCard and typed into the quick-pay form.
        user.name = "张三";
        Accounts.logIn(phone, Accounts.PASSWORD);
    }

    @Test
    public void addsASettlementCardWithItsBranch() {
        // The list must first show its empty state; the add Intent is kept so the add screen's
        // result can be handed back later.
        ReceiveCardActivity cards = Robolectric.buildActivity(ReceiveCardActivity.class).setup().get();
        Ui.waitUntil("no card yet", () -> cards.findViewById(R.id.llNoReceiveCard).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.tvReceiveCardAdd).performClick();
        Intent addIntent = shadowOf(cards).getNextStartedActivity();
        ReceiveCardAddActivity add = Robolectric.buildActivity(ReceiveCardAddActivity.class, addIntent).setup().get();

        ((EditText) add.findViewById(R.id.etCardNumber)).setText("6222020200112233445");
        TextView bank = add.findViewById(R.id.tvCardBankName);
        // Clicking the bank field looks the bank up from the typed card number.
        bank.performClick();
        Ui.waitUntil("the card's bank", () -> "中国工商银行".equals(bank.getText().toString()));

        // The branch chooser lists the branches of the chosen area, so the area must be set first.
        pickFirstArea(add);

        add.findViewById(R.id.llCardOpenBranch).performClick();
        Intent branchIntent = shadowOf(add).getNextStartedActivity();
        ChooseBankBranchActivity chooser = Robolectric.buildActivity(ChooseBankBranchActivity.class, branchIntent).setup().get();
        ListView branches = chooser.findViewById(R.id.lvBranchList);
        // The first area has two branches. A keyword with no match gives a toast and one that
        // matches narrows the list to a single row.
        Ui.waitUntil("the branches of the area", () -> branches.getAdapter() != null && branches.getAdapter().getCount() == 2);
        EditText keyword = chooser.findViewById(R.id.ctClearEditText);
        keyword.setText("前海");
        chooser.findViewById(R.id.btnSearch).performClick();
        Ui.waitUntil("no such branch", () -> "未查询到相关支行信息".equals(ShadowToast.getTextOfLatestToast()));
        keyword.setText("科技园");
        chooser.findViewById(R.id.btnSearch).performClick();
        Ui.waitUntil("the branch by keyword", () -> branches.getAdapter().getCount() == 1);
        // Picking a row finishes the chooser; its result Intent is then handed to the add screen
        // by hand, since Robolectric does not deliver it.
        branches.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(add).receiveResult(branchIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        String branch = ((TextView) add.findViewById(R.id.tvCardOpenBranch)).getText().toString();
        assertEquals("中国工商银行深圳科技园支行", branch);

        ((EditText) add.findViewById(R.id.etCardPhone)).setText("13800138000");
        // With the phone typed, every field is set and the submit button is enabled.
        assertTrue(add.findViewById(R.id.btnReceiveCardAdd).isEnabled());
        // The bind request is preceded by a risk check that sends the location, so a reading must
        // be available before the click.
        allowLocation(add, 39.98, 116.31);
        add.findViewById(R.id.btnReceiveCardAdd).performClick();
        Ui.waitUntil("the card bound", add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // startsWith tolerates however the app formats the coordinates.
        assertTrue("the risk check had the location", StandInApp.platform().received().stream().anyMatch(r ->
                r.route.endsWith("saveCoordInfo") && r.get("CHECK_X").startsWith("39.98") && r.get("CHECK_Y").startsWith("116.31")));
        // The card list reloads on the add screen's result and masks all but the last four digits.
        shadowOf(cards).receiveResult(addIntent, Activity.RESULT_OK, null);
        Ui.waitUntil("the card shown", () -> cards.findViewById(R.id.llHaveReceiveCard).getVisibility() == View.VISIBLE);
        assertEquals("工商银行", ((TextView) cards.findViewById(R.id.tvBankName)).getText().toString());
        assertEquals("**** 3445", ((TextView) cards.findViewById(R.id.tvCardNum)).getText().toString());
        // The platform stored the full number and the branch text exactly as shown on screen.
        Map<?, ?> card = (Map<?, ?>) user.data.get("card");
        assertEquals("6222020200112233445", card.get("BANKCARDNO"));
        assertEquals(branch, card.get("BANKBRANCH"));
    }

    @Test
    public void anotherCardNumberAsksForItsBranchAgain() {
        ReceiveCardActivity cards = Robolectric.buildActivity(ReceiveCardActivity.class).setup().get();
        Ui.waitUntil("no card yet", () -> cards.findViewById(R.id.llNoReceiveCard).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.tvReceiveCardAdd).performClick();
        ReceiveCardAddActivity add = Robolectric.buildActivity(ReceiveCardAddActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        EditText number = add.findViewById(R.id.etCardNumber);
        number.setText("6222020200112233445");
        TextView bank = add.findViewById(R.id.tvCardBankName);
        bank.performClick();
        Ui.waitUntil("the card's bank", () -> "中国工商银行".equals(bank.getText().toString()));
        pickFirstArea(add);
        Ui.pickFirstBranch(add, R.id.llCardOpenBranch);
        ((EditText) add.findViewById(R.id.etCardPhone)).setText("13800138000");

        // A different number looking up a different bank must drop the branch chosen for the old
        // one. The submit is then refused with the empty-branch toast, and no card is saved.
        number.setText("6217000010012345678");
        bank.performClick();
        Ui.waitUntil("the new card's bank", () -> "中国建设银行".equals(bank.getText().toString()));
        allowLocation(add, 39.98, 116.31);
        add.findViewById(R.id.btnReceiveCardAdd).performClick();
        Ui.waitUntil("the branch asked for", () -> "银行网点不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertNull(user.data.get("card"));
    }

    @Test
    public void aClosedCardScreenTakesNoLaterLocation() {
        ActivityController<ReceiveCardAddActivity> add = Robolectric.buildActivity(ReceiveCardAddActivity.class).setup();
        // The screen is destroyed before any location exists, so whatever it registered for
        // updates must be gone when a reading arrives.
        add.pause().stop().destroy();
        allowLocation(add.get(), 39.98, 116.31);
        LocationInfo[] fix = new LocationInfo[1];
        // A listener of the test's own signals when the reading has been delivered, so the null
        // check runs after delivery, not before.
        LocationManager2.getInstance().addListener(new LocationListener() {
            @Override
            public void onLocationSuccess(LocationError platform, LocationInfo data) {
                fix[0] = data;
            }

            @Override
            public void onLocationFailed(LocationError platform, int code, String error) {
            }
        });
        LocationManager2.getInstance().startLocation();
        Ui.waitUntil("the fix", () -> fix[0] != null);
        // HomeFragment's location, cleared in logIn, stays null only if the destroyed screen did
        // not take the reading.
        assertNull("the closed screen took the fix", HomeFragment.getLocation());
    }

    /** Opens the area picker and takes the first region at each level until the area is filled in. */
    private static void pickFirstArea(ReceiveCardAddActivity add) {
        add.findViewById(R.id.llCardOpenArea).performClick();
        Ui.waitUntil("the area picker", () -> add.getSupportFragmentManager().findFragmentByTag("address") != null);
        SelectAddressPop area = (SelectAddressPop) add.getSupportFragmentManager().findFragmentByTag("address");
        TextView areaText = add.findViewById(R.id.tvCardOpenArea);
        // Adapters already clicked, so each level's list is used once even if earlier lists stay
        // in the view.
        Set<RecyclerView.Adapter<?>> shown = new HashSet<>();
        // An array, so that the wait's lambda can hand back the list it found.
        RecyclerView[] level = new RecyclerView[1];
        // Loops until the picker writes the chosen area into the text view, so the number of
        // levels is not fixed here.
        while (areaText.length() == 0) {
            // Ends when the area is filled or when a new list with rows appears; the assignment
            // inside the condition records that list.
            Ui.waitUntil("the next regions", () -> areaText.length() > 0 || (level[0] = newList(area.getView(), shown)) != null);
            // The wait may have ended because the area is filled, and then there is nothing left
            // to click.
            if (areaText.length() == 0) {
                shown.add(level[0].getAdapter());
                clickFirstRow(level[0]);
            }
        }
    }

    @Test
    public void authenticatesACardForQuickPayAndListsItInTheRecord() {
        QuickPayCardAuthActivity auth = Robolectric.buildActivity(QuickPayCardAuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.etAccountName)).setText(user.name);
        ((EditText) auth.findViewById(R.id.etIdCardNumber)).setText("110105199003071239");
        ((EditText) auth.findViewById(R.id.etAccountCreditCard)).setText("6228480010012345678");
        ((EditText) auth.findViewById(R.id.etAccountCardPhone)).setText("13800138000");
        // A successful authentication shows a toast and finishes the screen with RESULT_OK.
        auth.findViewById(R.id.btnCreditCardAuth).performClick();
        Ui.waitUntil("the card authenticated", auth::isFinishing);
        assertEquals("卡认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // The title bar's right button opens the record of authenticated cards.
        auth.findViewById(R.id.tvTitleBarRight).performClick();
        QuickPayCardAuthRecordActivity record = Robolectric.buildActivity(QuickPayCardAuthRecordActivity.class,
                shadowOf(auth).getNextStartedActivity()).setup().get();
        RecyclerView rows = record.findViewById(R.id.rvCardAuthRecord);
        // Waits for a bound row, not just a child, because the bank name is read from it.
        Ui.waitUntil("the card listed", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tvBankName) != null);
        View row = rows.getChildAt(0);
        assertEquals("中国农业银行", ((TextView) row.findViewById(R.id.tvBankName)).getText().toString());
        assertEquals("储蓄卡", ((TextView) row.findViewById(R.id.tvCardType)).getText().toString());
        // The row shows bank, card kind and a masked number, all derived from the card number
        // typed above.
        assertEquals("**** 5678", ((TextView) row.findViewById(R.id.tvCardNum)).getText().toString());
    }

    @Test
    public void authorizesTheScanPaymentCardWithItsBankAndReservedPhone() {
        ScanBusinessCardActivity scan = Robolectric.buildActivity(ScanBusinessCardActivity.class).setup().get();
        // Typing starts only after the screen's first request, this shop's report record, has been
        // sent and its dialog has closed.
        Ui.waitUntil("the shop's report record asked", () -> StandInApp.platform().received().stream()
                .anyMatch(r -> r.route.endsWith("getScanPayReportRecord") && user.shopId.equals(r.get("SHOPID")))
                && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) scan.findViewById(R.id.etCardNumber)).setText("6216610200012345678");
        TextView bank = scan.findViewById(R.id.tvCardBankName);
        bank.performClick();
        Ui.waitUntil("the card's bank", () -> "中国银行".equals(bank.getText().toString()));
        ((EditText) scan.findViewById(R.id.etCardPhone)).setText("13800138000");
        scan.findViewById(R.id.btnReceiveCardAdd).performClick();
        Ui.waitUntil("the card authorized", scan::isFinishing);
        assertEquals("鉴权成功", ShadowToast.getTextOfLatestToast());
        // The authorisation is stored under scanCard, apart from the settlement card, with the
        // number and reserved phone as typed.
        Map<?, ?> card = (Map<?, ?>) user.data.get("scanCard");
        assertEquals("6216610200012345678", card.get("CREDITNO"));
        assertEquals("13800138000", card.get("CREDITRESERVEDPHONE"));
    }

    @Test
    public void setsTheWithdrawalPasswordWhenTheFirstWithdrawalAsks() {
        // Balance in fen: 10000 is 100.00, enough for a withdrawal of 30.
        seedCard(10000);
        WithdrawActivity withdraw = openWithdraw();
        askToWithdraw(withdraw, "30");
        // No password is set (logIn cleared the flag and the store holds none), so the first
        // withdrawal is stopped by an alert asking for one.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先设置提现交易密码", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The password screen may start after an asynchronous step, hence the wait; peek leaves
        // its Intent for the next line to take.
        Ui.waitUntil("the password screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);

        Intent pwdIntent = shadowOf(withdraw).getNextStartedActivity();
        // Type "0" sets a first password, so the current-password row is hidden; the next test
        // uses type "1", which asks for the current one.
        assertEquals("0", pwdIntent.getStringExtra("forget_password_type"));
        WithdrawalPwdActivity pwd = Robolectric.buildActivity(WithdrawalPwdActivity.class, pwdIntent).setup().get();
        assertEquals(View.GONE, pwd.findViewById(R.id.llCurrentPwd).getVisibility());
        ((EditText) pwd.findViewById(R.id.etNewPwd)).setText("582947");
        ((EditText) pwd.findViewById(R.id.etConfirmPwd)).setText("582947");
        pwd.findViewById(R.id.btnConfirmPwd).performClick();
        Ui.waitUntil("the password set", pwd::isFinishing);
        assertEquals("提现密码设置成功", ShadowToast.getTextOfLatestToast());
        // The store holds the password as typed.
        assertEquals("582947", user.data.get("payPassword"));
    }

    @Test
    public void changesTheWithdrawalPasswordWithTheCurrentOneAndResetsAForgottenOneWithTheSmsCode() {
        // Store and session flag both say a password exists, matching type "1", which asks for the
        // current password.
        user.data.put("payPassword", "582947");
        ShopSession.INSTANCE.setShopPayPwdFlag("1");
        Intent changeIntent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalPwdActivity.class)
                .putExtra("forget_password_type", "1");
        WithdrawalPwdActivity change = Robolectric.buildActivity(WithdrawalPwdActivity.class, changeIntent).setup().get();
        ((EditText) change.findViewById(R.id.etOldPwd)).setText("582948");
        ((EditText) change.findViewById(R.id.etNewPwd)).setText("730516");
        ((EditText) change.findViewById(R.id.etConfirmPwd)).setText("730516");
        // A wrong current password is refused and the screen stays open, so the same screen
        // retries with the right one.
        change.findViewById(R.id.btnConfirmPwd).performClick();
        Ui.waitUntil("the refusal", () -> "原提现密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.etOldPwd)).setText("582947");
        change.findViewById(R.id.btnConfirmPwd).performClick();
        Ui.waitUntil("the password changed", change::isFinishing);
        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("730516", user.data.get("payPassword"));

        // A second change screen from the same Intent, used only to reach the forgotten-password
        // flow.
        WithdrawalPwdActivity again = Robolectric.buildActivity(WithdrawalPwdActivity.class, changeIntent).setup().get();
        again.findViewById(R.id.tvForget).performClick();
        Intent forgetIntent = shadowOf(again).getNextStartedActivity();
        WithdrawalForgetPwdActivity forget = Robolectric.buildActivity(WithdrawalForgetPwdActivity.class, forgetIntent).setup().get();
        // Once sending succeeds, the code is read back from the platform's store for this user's
        // phone.
        forget.findViewById(R.id.tvVerificationCode).performClick();
        Ui.waitUntil("the SMS code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forget.findViewById(R.id.etCode)).setText(AccountArea.smsCode(StandInApp.platform().store(), user.phone));
        ((EditText) forget.findViewById(R.id.etNewPwd)).setText("194628");
        ((EditText) forget.findViewById(R.id.etConfirmPwd)).setText("194628");
        forget.findViewById(R.id.btnConfirmPwd).performClick();
        Ui.waitUntil("the password reset", forget::isFinishing);
        assertEquals("提现密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("194628", user.data.get("payPassword"));
        // RESULT_OK from the reset screen also finishes the change screen that opened it.
        shadowOf(again).receiveResult(forgetIntent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void withdrawsPartOfTheBalanceAndSeesItInTheDayBook() {
        seedCard(10000);
        user.data.put("payPassword", "582947");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView total = wallet.findViewById(R.id.tvBalance);
        // 10000 fen shows as 100.00.
        Ui.waitUntil("the wallet's balance", () -> "100.00".equals(total.getText().toString()));
        wallet.findViewById(R.id.btnTakeCash).performClick();
        // The withdraw screen is built from the Intent the wallet started, not from a new one.
        WithdrawActivity withdraw = openWithdraw(shadowOf(wallet).getNextStartedActivity());
        askToWithdraw(withdraw, "30");
        enterPassword(withdraw, "582947");
        // Other screens may be started first, so each poll takes the next started Intent until the
        // result screen's appears.
        Ui.waitUntil("the result screen", () -> {
            Intent next = shadowOf(withdraw).getNextStartedActivity();
            return next != null && ResultsActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // 30.00 is 3000 fen, leaving 7000 of 10000.
        assertEquals(7000, user.balance);

        wallet.findViewById(R.id.tvBill).performClick();
        DayBookActivity book = Robolectric.buildActivity(DayBookActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        RecyclerView rows = book.findViewById(R.id.rvDayBook);
        Ui.waitUntil("the withdrawal listed", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tvDealingTradeType) != null);
        View row = rows.getChildAt(0);
        assertEquals("提现", ((TextView) row.findViewById(R.id.tvDealingTradeType)).getText().toString());
        assertEquals("-30.00", ((TextView) row.findViewById(R.id.tvDealingTradeAmount)).getText().toString());
        // The day book lists the withdrawal as -30.00, awaiting payout.
        assertEquals("待打款", ((TextView) row.findViewById(R.id.tvDealingTradeStatus)).getText().toString());

        row.performClick();
        BillDetailsActivity bill = Robolectric.buildActivity(BillDetailsActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        TextView real = bill.findViewById(R.id.tvRealWithdrawAmount);
        Ui.waitUntil("the withdrawal's detail", () -> real.getText().length() > 0);
        // 28.00 is paid out of the 30.00 asked; the 2.00 difference is what the platform withheld.
        assertEquals("￥28.00", real.getText().toString());
        assertEquals("—30.00", ((TextView) bill.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void refusesAnAmountOverTheBalance() {
        // 2000 fen is 20.00, less than the 50 typed below.
        seedCard(2000);
        user.data.put("payPassword", "582947");
        WithdrawActivity withdraw = openWithdraw();
        ((EditText) withdraw.findViewById(R.id.etWithdrawAmount)).setText("50");
        ((CheckBox) withdraw.findViewById(R.id.cbWithdrawalAgreement)).setChecked(true);
        // The balance check happens on click without any wait, so its toast is already the latest
        // on the next line.
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        assertEquals("提现余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, user.balance);
        // the platform refuses the typed amount's quote too: its toast is to come in this test, not the next
        Ui.waitUntil("the quote refused", () -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void refusesAWrongWithdrawalPassword() {
        seedCard(10000);
        user.data.put("payPassword", "582947");
        WithdrawActivity withdraw = openWithdraw();
        askToWithdraw(withdraw, "30");
        enterPassword(withdraw, "582948");
        // A wrong password gives a toast and an alert offering to enter it again, and the balance
        // stays 10000.
        Ui.waitUntil("the refusal", () -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现密码错误", shadowOf(again).getMessage().toString());
        assertEquals("重新输入", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(10000, user.balance);
    }

    @Test
    public void opensATradesDetailAndItsTicket() {
        // as the pay route leaves a card payment at the shop's rate
        Map<String, String> trade = new HashMap<>();
        trade.put("TRADENO", "T" + user.shopNo + "01");
        trade.put("TRADETYPE", "01");
        trade.put("TRADESTATUS", "1");
        trade.put("TRADEDATE", "20261214103005");
        trade.put("TRADEAMOUNT", "128.00");
        trade.put("CARDNO", "622588******5678");
        // 0.60% of 128.00 is 0.768, shown as fee 0.77 and net amount 127.23 (128.00 - 0.77).
        trade.put("TRADERATE", "0.60%");
        user.trades.add(trade);

        // The extras mirror the stored trade: logNo is its TRADENO, and type 01 and status 1 match
        // TRADETYPE and TRADESTATUS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealingDetailActivity.class)
                .putExtra("logNo", trade.get("TRADENO")).putExtra("type", "01").putExtra("status", 1)
                .putExtra("date", "20261214103005");
        DealingDetailActivity detail = Robolectric.buildActivity(DealingDetailActivity.class, intent).setup().get();
        TextView amount = detail.findViewById(R.id.tvDealingAmount);
        Ui.waitUntil("the trade's detail", () -> amount.getText().length() > 0);
        assertEquals("128.00", amount.getText().toString());
        assertEquals("127.23", ((TextView) detail.findViewById(R.id.tvDealingRealAmount)).getText().toString());
        // Trade type 01 is shown as a T1 card payment, and status 1 as success.
        assertEquals("刷卡T1", ((TextView) detail.findViewById(R.id.tvDealingOrderType)).getText().toString());
        assertEquals("交易成功", ((TextView) detail.findViewById(R.id.tvDealingOrderStatus)).getText().toString());
        assertEquals("2026-12-14 10:30:05", ((TextView) detail.findViewById(R.id.tvDealingOrderDate)).getText().toString());
        assertEquals("0.77", ((TextView) detail.findViewById(R.id.tvDealingOrderFee)).getText().toString());
        assertEquals("招商银行", ((TextView) detail.findViewById(R.id.tvDealingOrderBankName)).getText().toString());
        // Only the last four digits of the masked card number are shown.
        assertEquals("尾号5678", ((TextView) detail.findViewById(R.id.tvDealingOrderBankNumber)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tvCheckInsurance).getVisibility());

        // The title bar's right text opens the trade's ticket and passes the trade number.
        TextView ticket = detail.findViewById(R.id.tvTitleBarRight);
        assertEquals(View.VISIBLE, ticket.getVisibility());
        ticket.performClick();
        Intent ticketIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(trade.get("TRADENO"), ticketIntent.getStringExtra("trade_no"));
        OrderTicketActivity order = Robolectric.buildActivity(OrderTicketActivity.class, ticketIntent).setup().get();
        assertEquals("电签小票", ((TextView) order.findViewById(R.id.tvTitleBarCenter)).getText().toString());
        // Only checks that the ticket page got some URL.
        assertTrue(order.getUrl().length() > 0);
    }

    /** The shop has a settlement card and the given balance (fen), as a paid trade would leave it. */
    private void seedCard(long balance) {
        // The same number as the second card in anotherCardNumberAsksForItsBranchAgain; the
        // account name is the one set in logIn.
        Map<String, String> card = new HashMap<>();
        card.put("BANKCARDNO", "6217000010012345678");
        card.put("ACCOUNTNAME", user.name);
        card.put("BANKNAME", "中国建设银行");
        user.data.put("card", card);
        user.balance = balance;
    }

    /**
     * Opens the withdraw screen directly, without going through the wallet.
     */
    private WithdrawActivity openWithdraw() {
        return openWithdraw(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
    }

    /**
     * Waits for the balance line and for the session to learn whether a password is set. Because
     * logIn cleared the flag to null, a non-null flag means this screen's request has answered.
     */
    private WithdrawActivity openWithdraw(Intent intent) {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        TextView balance = withdraw.findViewById(R.id.tvWithdrawBalance);
        Ui.waitUntil("the balance and the password's state", () -> balance.getText().toString().startsWith("可提余额")
                && ShopSession.INSTANCE.getShopPayPwdFlag() != null);
        return withdraw;
    }

    /** Types the amount, waits for the platform's quote, agrees and presses withdraw. */
    private void askToWithdraw(WithdrawActivity withdraw, String amount) {
        ((EditText) withdraw.findViewById(R.id.etWithdrawAmount)).setText(amount);
        TextView total = withdraw.findViewById(R.id.tvWithdrawalTotalFee);
        // The fee total is filled once the platform answers the quote for the typed amount.
        Ui.waitUntil("the quote", () -> total.getText().length() > 0);
        ((CheckBox) withdraw.findViewById(R.id.cbWithdrawalAgreement)).setChecked(true);
        withdraw.findViewById(R.id.btnWithdraw).performClick();
    }

    /**
     * Waits for the password dialog, a DialogFragment tagged "wp", then types into and confirms
     * through its own view.
     */
    private void enterPassword(FragmentActivity withdraw, String password) {
        Ui.waitUntil("the password dialog", () -> withdraw.getSupportFragmentManager().findFragmentByTag("wp") != null);
        DialogFragment dialog = (DialogFragment) withdraw.getSupportFragmentManager().findFragmentByTag("wp");
        ((EditText) dialog.getView().findViewById(R.id.etWithdrawPassword)).setText(password);
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
    }

    /** A list of the picker that has rows and is not among those already shown. */
    private static RecyclerView newList(View view, Set<RecyclerView.Adapter<?>> shown) {
        // Depth-first search of the view tree. A RecyclerView is returned only if it has rows and
        // an adapter not yet in shown; otherwise null is returned without searching its children.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !shown.contains(list.getAdapter()) ? list : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = newList(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Creates and binds a holder for position 0 by hand, so the click works even if the list has
     * not laid out any rows.
     */
    @SuppressWarnings("unchecked")
    private static void clickFirstRow(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
    }

    /** Location is on and allowed, and the device knows where it is. */
    private static void allowLocation(Context context, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application, where the activities' permission checks
        // look.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Hands the reading to the location manager's listeners and makes it the last known
        // location.
        shadowOf(manager).simulateLocation(here);
    }
}
