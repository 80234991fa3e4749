/*
 * Waiting and UI helpers for Robolectric tests. waitUntil idles the main looper in a loop until a
 * condition holds, sleeping between rounds so answers from other threads can arrive; the picker
 * and branch helpers use it to wait for rows before they click. pick finds rows by their visible
 * tvTextName text inside a tagged dialog's window. pickFirstBranch starts the bank-branch chooser
 * from the screen and feeds the chooser's result back to that screen.
 */
package com.talnevel.welriren.testing;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.account.ChooseBankBranchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run while requests cross to the platform stand-in on other threads.
 */
public final class Ui {
    public interface Condition {
        boolean holds();
    }

    private Ui() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, Condition condition, long timeoutMs) {
        // The deadline is measured in wall-clock time, not in looper time, because answers arrive
        // on other threads in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before each check, so the condition is always tested at least once and always
            // sees the results of posted work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Pausing 20 ms between rounds gives the threads that carry requests time to
                // finish.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a receiver of the app listens for what the phone's classic discovery finds (a search runs). */
    public static boolean listensForDiscovery() {
        // Returns true when any receiver registered on the application has a filter that includes
        // ACTION_FOUND.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND));
    }

    public static void waitUntil(String what, Condition condition) {
        // The default timeout is 20000 ms.
        waitUntil(what, condition, 20000);
    }

    /** A camera's JPEG picture of that size, all in one colour. */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the colour; the picture is then JPEG-compressed at
        // quality 90.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Picks the named rows one after another in the picker dialog under that tag (address, industry). */
    public static void pick(FragmentActivity activity, String tag, String... names) {
        for (String name : names) {
            // A one-element array lets the lambda pass out the row it found, since a local
            // variable captured by a lambda cannot be reassigned.
            View[] row = new View[1];
            waitUntil(name + " is listed", () -> (row[0] = pickerRow(activity, tag, name)) != null);
            row[0].performClick();
        }
    }

    /** Opens the bank-branch chooser from that view of the screen and picks the first branch it lists. */
    public static void pickFirstBranch(Activity screen, int opener) {
        screen.findViewById(opener).performClick();
        // The click only records the chooser's intent; the test builds the chooser from that same
        // intent and later hands its result back to the screen, as if Android had returned it.
        Intent branchIntent = shadowOf(screen).getNextStartedActivity();
        ChooseBankBranchActivity chooser = Robolectric.buildActivity(ChooseBankBranchActivity.class, branchIntent).setup().get();
        ListView branches = chooser.findViewById(R.id.lvBranchList);
        waitUntil("the branches", () -> branches.getAdapter() != null && branches.getAdapter().getCount() > 0);
        // Clicks position 0 with no view and id 0; the chooser's result intent is read after this
        // click.
        branches.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(branchIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    private static View pickerRow(FragmentActivity activity, String tag, String name) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment is not yet added or its dialog not yet created, so
        // pick's waitUntil keeps polling.
        return dialog == null || dialog.getDialog() == null ? null : rowNamed(dialog.getDialog().getWindow().getDecorView(), name);
    }

    private static View rowNamed(View view, String text) {
        // Matches only a shown tvTextName view with exactly that text, and returns its parent, so
        // the click goes to the whole row.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()
                && view.getId() == R.id.tvTextName) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowNamed(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
