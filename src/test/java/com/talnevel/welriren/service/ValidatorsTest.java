/*
 * Checks the order of the checks behind the 收款 home item. next logs the user in again, taps the
 * item, confirms the prompt dialog tagged "s" when one is expected, and returns the class of the
 * activity started next. Between calls the test edits the user's record in the platform store,
 * which the following login reports to the app. Each edit clears one check, so the next call must
 * reach the following prompt, and finally the terminal connection.
 */
package com.talnevel.welriren.service;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.card.ReceiveCardActivity;
import com.talnevel.welriren.ui.account.register.UploadShopInfoActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.ui.terminal.ChooseBindTypeActivity;
import com.talnevel.welriren.ui.terminal.ConnectTerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where "收款" (take a card payment) on the home screen leads a logged-in user: first to the real
 * name, then to binding a terminal, then to binding a settlement card, and only then to the
 * terminal connection, each as the platform's login answer tells the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h800dp")
public class ValidatorsTest {

    /**
     * Looks only at the grid's attached children, the rows laid out on screen, and fails if no row
     * holds a TextView with exactly that text.
     */
    private static View item(RecyclerView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (contains(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Searches depth-first through every descendant; the text must match in full, not in part.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in again (the login answer carries the platform's facts), taps 收款 and returns where it led. */
    private static String next(MainActivity main, String phone, String expectedPrompt) {
        Accounts.logIn(phone, Accounts.PASSWORD);
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        // The grid is filled after the login answer; this waits until it has an adapter and at
        // least one laid-out row to tap.
        Ui.waitUntil("the menu", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        item(grid, "收款").performClick();
        // Runs what the tap posted, so the dialog or the started activity is there to inspect.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("s");
        if (expectedPrompt == null) {
            assertNull(dialog);
        } else {
            assertNotNull("a prompt: " + expectedPrompt, dialog);
            assertEquals(expectedPrompt, ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
            // Confirming the prompt is what starts the next screen; idling again runs that start.
            dialog.getView().findViewById(R.id.btnConfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        // the home screen's own request for the location permission (event 2000) may come first
        while (started.getComponent() == null) {
            started = shadowOf(main).getNextStartedActivity();
        }
        return started.getComponent().getClassName();
    }

    @Test
    public void realNameThenTerminalThenCardComeBeforeTheCardPayment() {
        String phone = Accounts.loggedIn();
        Store.User user = StandInApp.platform().store().user(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains whatever MainActivity started by itself at setup, so next only sees what the tap
        // started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }

        assertEquals(UploadShopInfoActivity.class.getName(), next(main, phone, "您尚未完成实名认证，无法进行交易是否前往认证"));
        // With rn.status set to "02" the real-name check is passed, so the next tap must stop at
        // the terminal prompt.
        user.data.put("rn.status", "02");
        assertEquals(ChooseBindTypeActivity.class.getName(), next(main, phone, "请先绑定终端"));
        user.data.put("term.type", "M368");
        user.data.put("term.no", "M368000123");
        assertEquals(ReceiveCardActivity.class.getName(), next(main, phone, "请先绑定入账卡"));
        // A card entry, even an empty map, is enough for the card check; 收款 then goes straight on
        // with no prompt.
        user.data.put("card", new HashMap<String, String>());
        assertEquals(ConnectTerminalActivity.class.getName(), next(main, phone, null));
    }
}
