/*
 * Robolectric tests drive the insurance-service screens against the test application's platform
 * store, checking both what the screens show and what the store records for the logged-in user.
 * Each test builds activities, clicks, then polls with Ui.waitUntil, because replies arrive
 * asynchronously. The @Before hook resolves the store user and empties InsuranceManager's cached
 * channel reply. openChannels reads the channels the store lists as open, and dialogButton finds
 * views in the dialog that ServiceManagementActivity shows under its fragment tag.
 */
package com.talnevel.welriren.ui.security;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import standin.platform.Reply;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ServiceSwitchTest {
    private Store.User user;

    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        // InsuranceManager is a shared singleton, so a reply left by an earlier test would satisfy
        // the "not null" waits before this test's own fetch arrives.
        InsuranceManager.getInstance().setInsuranceChannelResponse(null);
    }

    @SuppressWarnings("unchecked")
    private Set<String> openChannels() {
        // A missing "insurance.open" entry means nothing has been opened yet. An empty set is
        // returned so that contains and isEmpty work without a null check.
        Object open = user.data.get("insurance.open");
        return open == null ? Collections.<String>emptySet() : (Set<String>) open;
    }

    private static View dialogButton(ServiceManagementActivity screen, int id) {
        // findFragmentByTag returns null until the dialog is shown, so every caller first waits
        // for that fragment.
        UenCommonDialog dialog = (UenCommonDialog) screen.getSupportFragmentManager().findFragmentByTag("ServiceManagementActivity");
        return dialog.getView().findViewById(id);
    }

    @Test
    public void theFundSecurityServiceIsSwitchedOnAndOff() {
        ServiceManagementActivity services = Robolectric.buildActivity(ServiceManagementActivity.class).setup().get();
        SwitchCompat toggle = services.findViewById(R.id.svPush);
        // Waiting for the first channel's flag, not just the reply, means the toggle is asserted
        // only after the fetched channel data is present.
        Ui.waitUntil("the shop's channels", () -> InsuranceManager.getInstance().getInsuranceChannelResponse() != null
                && InsuranceManager.getInstance().getInsuranceChannelResponse().getChannels().get(0).getChannelFlag() != null);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        Ui.waitUntil("the opening", () -> services.getSupportFragmentManager().findFragmentByTag("ServiceManagementActivity") != null);
        assertEquals("已成功开通资金保障服务", ((TextView) dialogButton(services, R.id.tvMessage)).getText().toString());
        // After the success message, the store lists channel "1" as open.
        assertTrue(openChannels().contains("1"));

        // The management screen is reopened through the insurance screen's title-bar button. The
        // intent it started is replayed, so the new activity gets the same extras a real launch
        // would.
        InsuranceV2Activity insurance = Robolectric.buildActivity(InsuranceV2Activity.class).setup().get();
        View manage = insurance.findViewById(R.id.ivTitleBarRight);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        Intent opened = shadowOf(insurance).getNextStartedActivity();
        ServiceManagementActivity again = Robolectric.buildActivity(ServiceManagementActivity.class, opened).setup().get();
        SwitchCompat shown = again.findViewById(R.id.svPush);
        // The new screen fetches the channels itself, so the toggle turns checked only once the
        // open service is reported back.
        Ui.waitUntil("the open service", shown::isChecked);

        shown.performClick();
        Ui.waitUntil("the closing question", () -> again.getSupportFragmentManager().findFragmentByTag("ServiceManagementActivity") != null);
        // Switching off first asks for confirmation, and the store must still list the channel as
        // open until the confirm button is pressed.
        assertTrue("nothing is closed before the answer", openChannels().contains("1"));
        dialogButton(again, R.id.btnConfirm).performClick();
        Ui.waitUntil("the closing", () -> openChannels().isEmpty());
    }

    @Test
    public void anOpeningThePlatformRefusesShowsItsMessage() {
        ServiceManagementActivity services = Robolectric.buildActivity(ServiceManagementActivity.class).setup().get();
        Ui.waitUntil("the shop's channels", () -> InsuranceManager.getInstance().getInsuranceChannelResponse() != null);
        // With "insurance.channels" set to "2", the store refuses the opening. The finally block
        // resets it to null so that later tests see the default.
        StandInApp.platform().store().set("insurance.channels", "2");
        try {
            ((SwitchCompat) services.findViewById(R.id.svPush)).performClick();
            Ui.waitUntil("the refusal", () -> "该通道未开放资金保障服务".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInApp.platform().store().set("insurance.channels", null);
        }
        assertFalse(((SwitchCompat) services.findViewById(R.id.svPush)).isChecked());
        assertTrue(openChannels().isEmpty());
        // Draining the main looper runs any pending fragment transaction, so a success dialog
        // queued by mistake would be caught by the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("no success is shown", services.getSupportFragmentManager().findFragmentByTag("ServiceManagementActivity"));
    }

    @Test
    public void aChannelTickedOnTheCapitalSecurityScreenIsOpened() {
        // The terminal number is "T" followed by the user's shop number. Logging in again follows
        // the change.
        user.data.put("term.no", "T" + user.shopNo);
        Accounts.logIn(user.phone, Accounts.PASSWORD);
        // The controller is kept so the main activity can be destroyed at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("the channels the main screen fetched", () -> InsuranceManager.getInstance().getInsuranceChannelResponse() != null);
        CapitalSecurityActivity security = Robolectric.buildActivity(CapitalSecurityActivity.class).setup().get();
        RecyclerView channels = security.findViewById(R.id.rvInsuranceChannels);
        Ui.waitUntil("the channel list", () -> channels.getChildCount() == 1);
        View open = security.findViewById(R.id.btnOpenInsurance);
        // The open button stays disabled until a channel is ticked.
        assertFalse(open.isEnabled());

        channels.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        assertTrue(open.isEnabled());
        open.performClick();
        Ui.waitUntil("the opening", () -> "已成功开通资金保障服务".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(openChannels().contains("1"));
        // After opening, the list is fetched again and the now-open channel's tick is disabled.
        Ui.waitUntil("the channels fetched again", () -> channels.getChildCount() == 1
                && !channels.getChildAt(0).findViewById(R.id.ivCheck).isEnabled());
        // the main screen asks for them again too; closed, its answer comes into no later test
        main.pause().stop().destroy();
    }

    @Test
    public void anInsuredTradeShowsItsPolicy() {
        // Policies are keyed by trade number, and the details screen launched with "trade_no"
        // T7001 shows this row.
        Map<String, Object> policies = new HashMap<>();
        policies.put("T7001", Reply.row("TRADAMOUNT", "3000.00", "TRADTIME", "2026-12-01 10:00:00", "PlYNO", "P2026120100017",
                "PRM", "0.90", "AMT", "3000.00", "INSDAYNUM", "72"));
        user.data.put("insurance.policies", policies);
        Intent ofTrade = new Intent(RuntimeEnvironment.getApplication(), InsuranceDetailsActivity.class).putExtra("trade_no", "T7001");
        InsuranceDetailsActivity policy = Robolectric.buildActivity(InsuranceDetailsActivity.class, ofTrade).setup().get();
        TextView number = policy.findViewById(R.id.plyno);
        Ui.waitUntil("the policy", () -> "P2026120100017".equals(number.getText().toString()));
        // The premium "0.90" is shown with a "￥ " prefix, and INSDAYNUM "72" is shown as "72h".
        assertEquals("￥ 0.90", ((TextView) policy.findViewById(R.id.prm)).getText().toString());
        assertEquals("72h", ((TextView) policy.findViewById(R.id.insDayNum)).getText().toString());
    }
}
