/*
 * Checks the hotline path of the customer service screen for a logged-in user: the hotline icon
 * opens a list of four services, the first row asks whether to call the service number, and
 * confirming starts a call to that number. The phone permission is granted beforehand, so
 * confirming leads to the call intent.
 */
package com.talnevel.welriren.ui.account.customerService;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class CustomerServiceTest {

    @Test
    public void theHotlineIsPickedFromTheServiceListAndCalled() {
        // Logs a user in first, since this is a screen for logged-in users.
        Accounts.loggedIn();
        // `ACTION_CALL` needs `CALL_PHONE`; it is granted here so confirming starts the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CustomerServiceActivity screen = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        screen.findViewById(R.id.ivHotLineService).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.rvCommonFilter);
        // The list dialog has four service rows.
        Ui.waitUntil("the service rows", () -> rows.getChildCount() == 4);

        rows.getChildAt(0).performClick();
        // The first row brings up a question as the screen's only fragment.
        Ui.waitUntil("the call question", () -> screen.getSupportFragmentManager().getFragments().size() == 1);
        UenCommonDialog ask = (UenCommonDialog) screen.getSupportFragmentManager().getFragments().get(0);
        String phone = screen.getString(R.string.service_phone);
        // The question quotes the service number from the string resources.
        assertTrue(((TextView) ask.getView().findViewById(R.id.tvMessage)).getText().toString().contains("拨打 " + phone + " "));
        ask.getView().findViewById(R.id.btnConfirm).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getData().toString());
    }
}
