package com.talnevel.welriren.ui.xinshanreceipt.receipt;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.platform.ServicesArea;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ReceiptCodeTest {
    /**
     * Virtual time: nothing scheduled on it runs until advanceTimeBy is called, and then it runs
     * on the calling thread.
     */
    private final TestScheduler clock = new TestScheduler();
    /** Set once the screen's polling (subscribed on an io thread) has its timer on the clock. */
    private volatile boolean polling;
    private Store.User user;

    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        ShopSession.INSTANCE.setXinshanshopNo("XS" + user.shopNo);
        // Every computation scheduler RxJava asks for becomes this one, and all its workers come
        // from clock. The base schedulePeriodicallyDirect builds its timer from createWorker, so
        // the periodic poll also lands on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new Scheduler() {
            @Override
            public Worker createWorker() {
                return clock.createWorker();
            }

            @Override
            public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
                Disposable timer = super.schedulePeriodicallyDirect(run, initialDelay, period, unit);
                // Set only after the timer is on clock, so nextPoll never advances time before
                // there is a poll to fire.
                polling = true;
                return timer;
            }
        });
    }

    /** The next poll of the payment's status, once the screen polls. */
    private void nextPoll() {
        // Advancing before the timer exists would pass the 10 seconds with nothing due, and the
        // poll would never run.
        Ui.waitUntil("the polling", () -> polling);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
    }

    @After
    public void restoreClock() {
        // A null handler gives RxJava back its default computation scheduler, so later tests don't
        // run on this test's clock.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> receipts() {
        // Null until the screen has recorded a trade for this user, which is why the second test
        // checks for null while it waits.
        return (List<Map<String, String>>) user.data.get("xinshan.trades");
    }

    @Test
    public void aReceiptCodeForAnAmountIsPaidAndShowsTheResult() {
        MerchantSetAmountActivity amount = Robolectric.buildActivity(MerchantSetAmountActivity.class).setup().get();
        ((EditText) amount.findViewById(R.id.etReceiptAmount)).setText("12.50");
        // Robolectric records the started activity without launching it, so the code screen is
        // built by hand from that intent below.
        amount.findViewById(R.id.btnCreateReceiptCode).performClick();
        Intent opened = shadowOf(amount).getNextStartedActivity();
        assertEquals(MerchantReceiptCodeActivity.class.getName(), opened.getComponent().getClassName());

        MerchantReceiptCodeActivity code = Robolectric.buildActivity(MerchantReceiptCodeActivity.class, opened).setup().get();
        assertEquals("￥12.50", ((TextView) code.findViewById(R.id.tvAccountNumber)).getText().toString());
        ImageView qr = code.findViewById(R.id.ivQrCode);
        // The QR image may appear only after setup returns, so the test waits for it before
        // reading the trade back.
        Ui.waitUntil("the receipt code", () -> qr.getDrawable() != null);
        Map<String, String> trade = receipts().get(0);
        assertEquals("12.50", trade.get("tradeAmount"));
        assertEquals("XS" + user.shopNo, trade.get("xinshanShopNo"));

        // The final true settles the trade as paid; the second test passes false and gets the
        // failure text instead.
        ServicesArea.payReceipt(user, trade.get("tradeNo"), "6222020200112233445", true);
        nextPoll();
        // The screen finishes once the poll sees the settled trade and opens the result screen,
        // whose intent is read next.
        Ui.waitUntil("the result screen", () -> code.isFinishing());
        Intent result = shadowOf(code).getNextStartedActivity();
        assertNotNull(result);
        MerchantReceiptResultActivity shown = Robolectric.buildActivity(MerchantReceiptResultActivity.class, result).setup().get();
        assertEquals("收款成功", ((TextView) shown.findViewById(R.id.tvReceiptResult)).getText().toString());
        assertEquals("￥12.50", ((TextView) shown.findViewById(R.id.tvReceiptResultAmount)).getText().toString());
    }

    @Test
    public void aPaymentThatFailsShowsTheFailure() {
        // Skips the amount screen and hands the code screen its amount extra directly.
        Intent forAmount = new Intent(RuntimeEnvironment.getApplication(), MerchantReceiptCodeActivity.class)
                .putExtra("receiptcodemount", "8");
        MerchantReceiptCodeActivity code = Robolectric.buildActivity(MerchantReceiptCodeActivity.class, forAmount).setup().get();
        Ui.waitUntil("the receipt code", () -> receipts() != null && ((ImageView) code.findViewById(R.id.ivQrCode)).getDrawable() != null);
        ServicesArea.payReceipt(user, receipts().get(0).get("tradeNo"), "6222020200112233445", false);
        nextPoll();
        Ui.waitUntil("the result screen", code::isFinishing);
        MerchantReceiptResultActivity shown = Robolectric.buildActivity(MerchantReceiptResultActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        assertEquals("收款失败", ((TextView) shown.findViewById(R.id.tvReceiptResult)).getText().toString());
        // The amount passed as "8" is shown with two decimals, as "￥8.00".
        assertEquals("￥8.00", ((TextView) shown.findViewById(R.id.tvReceiptResultAmount)).getText().toString());
    }
}
