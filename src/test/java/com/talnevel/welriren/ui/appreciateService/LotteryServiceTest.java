package com.talnevel.welriren.ui.appreciateService;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LotteryServiceTest {

    private static DialogFragment dialog(AppreciateServiceListActivity screen, String tag) {
        // Null while no fragment with that tag is attached, which the waits below rely on.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theTerminalsLotteryTicketIsCopiedUntilTheLotteryIsOnThenItSaysSo() {
        Store.User user = StandInApp.platform().store().user(Accounts.registered());
        // The terminal number is put into the store before logging in, so the session the service
        // list uses already includes it.
        user.data.put("term.no", "T" + user.shopNo);
        Accounts.logIn(user.phone, Accounts.PASSWORD);
        AppreciateServiceListActivity screen = Robolectric.buildActivity(AppreciateServiceListActivity.class).setup().get();
        RecyclerView services = screen.findViewById(R.id.rvAppreciateList);
        // The list loads asynchronously; it must end with exactly one service, the one tapped
        // below.
        Ui.waitUntil("the services", () -> services.getChildCount() == 1);

        services.getChildAt(0).performClick();
        // The fragment can exist before its view does, so the wait covers both.
        Ui.waitUntil("the ticket", () -> dialog(screen, "TicketDialog") != null && dialog(screen, "TicketDialog").getView() != null);
        String ticket = ((TextView) dialog(screen, "TicketDialog").getView().findViewById(R.id.tvId)).getText().toString();
        // On failure the ticket text is the message, so a wrong prefix shows what was received.
        assertTrue(ticket, ticket.startsWith("TK"));
        dialog(screen, "TicketDialog").getView().findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ticket, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog(screen, "TicketDialog").getView().findViewById(R.id.ivClose).performClick();
        // The closed dialog has to be gone, or the lookup after the next tap could find the old
        // ticket dialog.
        Ui.waitUntil("the ticket closed", () -> dialog(screen, "TicketDialog") == null);

        // Listing this terminal in "lottery.open" is what switches the same tap to the
        // already-open dialog.
        user.data.put("lottery.open", Collections.singleton("T" + user.shopNo));
        services.getChildAt(0).performClick();
        Ui.waitUntil("the lottery on", () -> dialog(screen, "alreadyOpenDialog") != null && dialog(screen, "alreadyOpenDialog").getView() != null);
        assertEquals("请在机具上使用彩票功能",
                ((TextView) dialog(screen, "alreadyOpenDialog").getView().findViewById(R.id.tvMessage)).getText().toString());
    }
}
