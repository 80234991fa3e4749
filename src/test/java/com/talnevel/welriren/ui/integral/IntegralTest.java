/*
 * Gives the logged-in user two point records, one earned and one spent, then opens the points
 * activity and checks the total and the order and signs of the detail rows.
 */
package com.talnevel.welriren.ui.integral;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.platform.Reply;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class IntegralTest {

    @Test
    public void theShopsPointsAreShownNewestFirst() {
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        List<Map<String, Object>> scores = new ArrayList<>();
        // Type 1 is expected to count as a gain and type 2 as a spend: the total of 100 is 120
        // minus 20, and the rows show +120 and -20.
        scores.add(Reply.row("SCORE", "120", "ACCOUNTTYPE", "1", "SCOREDATE", "2026-12-01", "SCORESTRINF", "刷卡交易"));
        scores.add(Reply.row("SCORE", "20", "ACCOUNTTYPE", "2", "SCOREDATE", "2026-12-03", "SCORESTRINF", "兑换"));
        user.data.put("scores", scores);

        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        TextView total = points.findViewById(R.id.tvIntegralTotal);
        Ui.waitUntil("the total", () -> "100".equals(total.getText().toString()));
        RecyclerView details = points.findViewById(R.id.rvIntegralDetail);
        // The record dated 2026-12-03 is expected at position 0 even though it was added second,
        // so the list order comes from the dates, not from insertion order.
        Ui.waitUntil("the details", () -> details.getChildCount() == 2);
        assertEquals("-20", ((TextView) details.getChildAt(0).findViewById(R.id.tvItemNum)).getText().toString());
        assertEquals("+120", ((TextView) details.getChildAt(1).findViewById(R.id.tvItemNum)).getText().toString());
    }
}
