/*
 * Checks that OpenFingerPrintDialog reports its confirm and cancel buttons to the
 * FingerPrintListener set on it. For each button, a fresh dialog is shown in a bare
 * FragmentActivity and that button is clicked. The callbacks are recorded in order, so the final
 * list of exactly "confirm" then "cancel" ties each button to its callback.
 */
package com.talnevel.welriren.widget.dialog;

import android.support.v4.app.FragmentActivity;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OpenFingerPrintDialogTest {

    @Test
    public void confirmAndCancelAreReportedToTheCaller() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        for (int button : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            OpenFingerPrintDialog dialog = new OpenFingerPrintDialog();
            dialog.setListener(new OpenFingerPrintDialog.FingerPrintListener() {
                @Override
                public void cancel() {
                    heard.add("cancel");
                }

                @Override
                public void confirm() {
                    heard.add("confirm");
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "finger");
            // show only commits a transaction. Without running it now, getView would still be null
            // when the button is looked up.
            activity.getSupportFragmentManager().executePendingTransactions();
            dialog.getView().findViewById(button).performClick();
        }
        assertEquals(Arrays.asList("confirm", "cancel"), heard);
    }
}
