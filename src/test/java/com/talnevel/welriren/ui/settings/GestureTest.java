/*
 * Checks that the gesture stored in preferences logs the user in when the app starts again. The
 * test stores a gesture with the lock on, releases the session as a fresh start would, and lets
 * the ad screen route to gesture verification. draw turns a string of node digits into a touch
 * sequence on the gesture line view. A wrong gesture shows an error, a wait lets delayed work run,
 * and the right one logs in with the stored token and a zero error count.
 */
package com.talnevel.welriren.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.launch.AdActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.widget.gesture.GestureContentView;
import com.talnevel.welriren.widget.gesture.GestureDrawLine;
import com.talnevel.welriren.widget.gesture.GestureNode;
import com.talnevel.utilslib.widget.common.IOSSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with the gesture set in the settings (setting it is SettingsActivityTest's) when the
 * app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class GestureTest {

    /** Draws the gesture (node numbers 1 to 9 in order) on the screen's gesture board. */
    private static void draw(Activity activity, String code) {
        // The nodes come from the content view, but the touches go to the line view that draws
        // over it.
        GestureContentView content = activity.findViewById(R.id.gestureContentView);
        GestureDrawLine line = activity.findViewById(R.id.gestureDrawLine);
        long t = SystemClock.uptimeMillis();
        // Runs one step more than the code's length: the first node gets ACTION_DOWN, the rest
        // ACTION_MOVE, and the extra step repeats the last node as ACTION_UP through Math.min. For
        // "1235" that is DOWN at 1, MOVE at 2, 3 and 5, then UP at 5.
        for (int i = 0; i <= code.length(); i++) {
            // The digit less '1' gives the node index, so '1' to '9' map to 0 to 8.
            GestureNode node = content.getList().get(code.charAt(Math.min(i, code.length() - 1)) - '1');
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, action, node.getCenterX(), node.getCenterY(), 0));
        }
        // Idling lets whatever the gesture posts to the main looper run before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void atTheNextStartTheGestureLogsTheUserIn() {
        String phone = Accounts.loggedIn();
        AppPreferences.INSTANCE.setGesture("1235");
        AppPreferences.INSTANCE.setGestureLockOn(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue("the switch shows the stored lock", ((IOSSwitchView) settings.findViewById(R.id.switchViewGesture)).isOpened());
        // Releasing the session makes the next start act as a fresh launch with no one logged in.
        UserSession.INSTANCE.release();

        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(ad).getNextStartedActivity();
        // With the lock on, the ad screen leads to gesture verification and not straight to the
        // main screen.
        assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());

        GestureVerifyActivity activity = Robolectric.buildActivity(GestureVerifyActivity.class, next).setup().get();
        draw(activity, "1478");
        assertEquals("手势密码输入错误", ((TextView) activity.findViewById(R.id.tvTip)).getText().toString());
        // Runs the main looper's tasks due in the next 1300 ms, so anything delayed after the
        // error is done before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        draw(activity, "1235");
        Ui.waitUntil("the gesture login", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.INSTANCE.isLoggedIn());
        assertEquals(StandInApp.platform().store().user(phone).token, UserSession.INSTANCE.getAccessToken());
        // The successful gesture leaves the error count at zero after the wrong attempt.
        assertEquals(0, AppPreferences.INSTANCE.getErrorCount());
    }
}
