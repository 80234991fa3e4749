package com.talnevel.welriren.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.talnevel.utilslib.widget.common.IOSSwitchView;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.widget.gesture.GestureContentView;
import com.talnevel.welriren.widget.gesture.GestureDrawLine;
import com.talnevel.welriren.widget.gesture.GestureNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsActivityTest {

    @Test
    public void signingOutClosesThePlatformSessionAndOpensTheLoginScreen() {
        String phone = Accounts.loggedIn();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.tvSignOut).performClick();

        Ui.waitUntil("the sign-out", activity::isFinishing);
        assertTrue(!UserSession.INSTANCE.isLoggedIn());
        assertNull(UserSession.INSTANCE.getAccessToken());
        assertNull("the platform closed the session", StandInApp.platform().store().user(phone).token);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWithdrawalPasswordRowShowsOnceThePlatformHoldsOneAndOpensItsChange() {
        String phone = Accounts.loggedIn();
        // The withdrawal password is stored on the platform before the screen is built, and its
        // presence is what should make the row appear.
        StandInApp.platform().store().user(phone).data.put("payPassword", "246810");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = activity.findViewById(R.id.rlChangePayPwd);
        // The row turns visible only after the screen has loaded the account's data, hence the
        // wait rather than an immediate check.
        Ui.waitUntil("the withdrawal password row", () -> row.getVisibility() == View.VISIBLE);

        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawalPwdActivity.class.getName(), opened.getComponent().getClassName());
        // The password screen is opened with the extra value "1", which this test expects for the
        // change path.
        assertEquals("1", opened.getStringExtra("forget_password_type"));
    }

    /** Draws through the nodes numbered by the digits of code, as a finger would. */
    private static void draw(Activity screen, String code) {
        GestureContentView nodes = screen.findViewById(R.id.gestureContentView);
        GestureDrawLine line = screen.findViewById(R.id.gestureDrawLine);
        for (int i = 0; i < code.length(); i++) {
            GestureNode node = nodes.getList().get(code.charAt(i) - '1');
            // The first point is a press and every later one a move, each stamped with time i so
            // the events stay in order; the coordinates are node centres, so the views must
            // already be laid out.
            line.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    node.getCenterX(), node.getCenterY(), 0));
        }
        // The release comes at time code.length(), after the last move, and closes the stroke.
        line.dispatchTouchEvent(MotionEvent.obtain(0, code.length(), MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the work the gesture views posted on the main thread, so the caller can assert
        // straight after draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGestureDrawnTwiceLocksTheAppIsCheckedBeforeItChangesAndIsSwitchedOff() {
        Accounts.loggedIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        IOSSwitchView gesture = settings.findViewById(R.id.switchViewGesture);
        IOSSwitchView trail = settings.findViewById(R.id.switchViewTrail);
        // Switching the gesture on does not set it yet; it starts the edit screen, whose Intent is
        // kept so the result can be handed back below.
        gesture.performClick();
        Intent toEdit = shadowOf(settings).getNextStartedActivity();
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, toEdit).setup().get();
        // The three-node drawing comes first; the edit screen finishes only once "1236" has been
        // drawn twice.
        draw(edit, "123");
        draw(edit, "1236");
        assertFalse("one drawing is not yet the gesture", edit.isFinishing());
        draw(edit, "1236");
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("1236", AppPreferences.INSTANCE.getGesture());

        // The edit screen's result is delivered by hand because the screens are built separately;
        // accepting it turns on the gesture switch, the trail switch and the trail preference
        // together.
        shadowOf(settings).receiveResult(toEdit, Activity.RESULT_OK, null);
        assertTrue(gesture.isOpened() && trail.isOpened() && AppPreferences.INSTANCE.getGestureTrailOn());
        View change = settings.findViewById(R.id.rlChangeGesture);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Changing the gesture first asks for the current one: a correct drawing closes the verify
        // screen and starts the edit screen.
        draw(verify, "1236");
        assertTrue(verify.isFinishing());
        assertEquals(GestureEditActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

        // Switching off needs no drawing here and at once clears both switches and the trail
        // preference and hides the change row.
        gesture.performClick();
        assertFalse(gesture.isOpened() || trail.isOpened() || AppPreferences.INSTANCE.getGestureTrailOn());
        assertEquals(View.GONE, change.getVisibility());
    }
}
