/*
 * Checks that a used red packet's row sums what it has already deducted, and that the row opens a
 * detail screen listing each deduction. The test writes the packet, with its two deduction
 * records, into the logged-in user's "coupons" data before the list screen is built. The detail
 * screen is built from the exact intent the list screen started, so the test follows the app's own
 * navigation. Both screens fill their RecyclerViews asynchronously, so each assertion waits for
 * rows to appear first.
 */
package com.talnevel.welriren.ui.redpacket;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.platform.Reply;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RedPacketTest {
    /**
     * The platform store's record for the logged-in account; tests write fixture data into its
     * data map.
     */
    private Store.User user;

    @Before
    public void logIn() {
        // Runs before each test, so every test starts logged in and gets a fresh handle on that
        // account's record.
        user = StandInApp.platform().store().user(Accounts.loggedIn());
    }

    @Test
    public void aUsedRedPacketShowsWhatItDeducted() {
        List<Map<String, Object>> deductions = new ArrayList<>();
        // This first deduction carries both a per-trade amount and a single-trade amount.
        deductions.add(Reply.row("TRADETYPE", "1", "TXNAMT", "2000.00", "TRADEDATE", "2026-12-01", "USECOUPONAMT", "7.60",
                "SINGLECOUPONAMT", "2.00"));
        // This second deduction has no SINGLECOUPONAMT, which is why its detail row shows a
        // single-trade amount of 0.00.
        deductions.add(Reply.row("TRADETYPE", "1", "TXNAMT", "500.00", "TRADEDATE", "2026-12-02", "USECOUPONAMT", "1.90"));
        Map<String, Object> packet = new HashMap<>(Reply.row("SHOPCOUPID", "C" + user.shopId, "COUPONTYPE", "3",
                "REACHTYPE", "1", "REACHSTATUS", "2", "COUPONAMT", "50", "CHECKAMT", "1", "EXPIRETIME", "2027-01-31"));
        // The deductions sit under their own key inside the packet row, which the detail screen is
        // expected to list.
        packet.put("deductions", deductions);
        List<Map<String, Object>> packets = new ArrayList<>();
        packets.add(packet);
        // Stored before the activity is built, because the list screen reads coupons when it
        // starts.
        user.data.put("coupons", packets);

        RedPacketActivity list = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvPerformanceDetail);
        // Waiting for tvRedDi, not just for a child, makes sure the row has been bound and not
        // only laid out.
        Ui.waitUntil("the shop's red packets", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tvRedDi) != null);
        View row = rows.getChildAt(0);
        assertEquals("50元红包", ((TextView) row.findViewById(R.id.tvRedDi)).getText().toString());
        // 11.50 is the sum of both USECOUPONAMT values and the first SINGLECOUPONAMT: 7.60 + 1.90
        // + 2.00.
        assertEquals("11.50", ((TextView) row.findViewById(R.id.tvActivityAmount)).getText().toString());
        // 38.50 is the face value of 50 minus the 11.50 already used.
        assertEquals("38.50", ((TextView) row.findViewById(R.id.tvRedAmount)).getText().toString());
        // The check button is enabled for this packet; the next steps rely on that.
        assertTrue(row.findViewById(R.id.tvCheck).isEnabled());

        row.findViewById(R.id.tvCheck).performClick();
        // The intent the row click started is replayed into a real DeductionDetailActivity, so its
        // extras reach the detail screen unchanged.
        Intent opened = shadowOf(list).getNextStartedActivity();
        DeductionDetailActivity detail = Robolectric.buildActivity(DeductionDetailActivity.class, opened).setup().get();
        RecyclerView used = detail.findViewById(R.id.rvPerformanceDetail);
        // Both the adapter count and the child count must reach 2 before getChildAt(1) can be
        // read.
        Ui.waitUntil("the packet's deductions", () -> used.getAdapter().getItemCount() == 2 && used.getChildCount() == 2);
        assertEquals("交易抵扣 7.60", ((TextView) used.getChildAt(0).findViewById(R.id.tvDeductionAmount)).getText().toString());
        assertEquals("单笔抵扣 2.00", ((TextView) used.getChildAt(0).findViewById(R.id.tvSingleAmount)).getText().toString());
        // The second deduction has no single-trade amount, so its row shows zero.
        assertEquals("单笔抵扣 0.00", ((TextView) used.getChildAt(1).findViewById(R.id.tvSingleAmount)).getText().toString());
        assertEquals("2000.00", ((TextView) used.getChildAt(0).findViewById(R.id.tvAmount)).getText().toString());
        // The second row shows the second deduction's date, so rows keep the order of the
        // deductions list.
        assertEquals("2026-12-02", ((TextView) used.getChildAt(1).findViewById(R.id.tvData)).getText().toString());
    }
}
