/*
 * Seeds the logged-in user's store with one traffic plan and one payment, opens the data recharge
 * activity, and checks the plan, bind time, days left and the single payment row. Dates are set
 * relative to today, so the expected texts stay the same whenever the test runs.
 */
package com.talnevel.welriren.ui.dataRecharge;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.platform.Reply;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class DataRechargeTest {

    @Test
    public void theTerminalsDataServiceShowsItsPaymentsAndDaysLeft() {
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> payments = new ArrayList<>();
        // The service runs from 335 days ago to 30 days ahead, so the test expects 30 days left
        // and a 365-day title for the row (335 + 30).
        payments.add(Reply.row("AMOUNT", "36.00", "START", today.minusDays(335).toString(), "END", today.plusDays(30).toString(),
                "TIME", today.minusDays(335).toString(), "STATUS", "1"));
        // The row is copied into a HashMap so the payments list can be added under its own key.
        Map<String, Object> traffic = new HashMap<>(Reply.row("BIND_TIME", "2025-01-10", "TRAFFICPLAN_DESC", "每年36元，含30M流量"));
        traffic.put("payments", payments);
        user.data.put("traffic", traffic);

        // The store is filled before this line so the screen has data to read when setup() creates
        // it.
        DataRechargeActivity service = Robolectric.buildActivity(DataRechargeActivity.class).setup().get();
        TextView days = service.findViewById(R.id.tvRemainFeeDays);
        Ui.waitUntil("the data service", () -> days.getText().toString().equals("剩余服务天数：30"));
        assertEquals("每年36元，含30M流量", ((TextView) service.findViewById(R.id.tvTrafficPlan)).getText().toString());
        assertEquals("绑定时间：2025-01-10", ((TextView) service.findViewById(R.id.tvBindTime)).getText().toString());
        RecyclerView list = service.findViewById(R.id.rvDataRecharge);
        Ui.waitUntil("the payments", () -> list.getChildCount() == 1);
        assertEquals("365天流量服务费： 36.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }
}
