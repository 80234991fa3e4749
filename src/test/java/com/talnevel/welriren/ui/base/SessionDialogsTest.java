package com.talnevel.welriren.ui.base;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.settings.ResetLoginPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-login check: a request whose session the platform no longer knows is refused with
 * code 100 (a newer login of the account elsewhere) or 101 (closed); the screen then says so and
 * its one button logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SessionDialogsTest {

    /** Sends a session-bound request (the password change) and returns the dialog's text after the refusal. */
    private static String refusedRequestShows(ResetLoginPwdActivity activity) {
        ((EditText) activity.findViewById(R.id.etCode)).setText("123456");
        ((EditText) activity.findViewById(R.id.etPwd)).setText(Accounts.PASSWORD);
        ((EditText) activity.findViewById(R.id.etPwdReset)).setText("abc7890");
        ((EditText) activity.findViewById(R.id.etPwdResetConfirm)).setText("abc7890");
        // The password change needs a valid session, so this request is the one the platform
        // refuses.
        activity.findViewById(R.id.btnReset).performClick();
        // The refusal ends the login, which marks that the app has handled it.
        Ui.waitUntil("the refusal", () -> !UserSession.INSTANCE.isLoggedIn());
        // Advances the main looper by half a second, so posted and delayed work, including showing
        // the dialog, has run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("s");
        View view = dialog.getView();
        String text = ((TextView) view.findViewById(R.id.tvMessage)).getText().toString();
        // The dialog's one button logs out and sends the user to the login screen, as the
        // assertions below check.
        view.findViewById(R.id.btnOneConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("logged out", UserSession.INSTANCE.getAccessToken());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return text;
    }

    @Test
    public void aLoginOfTheSameAccountElsewhereEndsThisSession() {
        String phone = Accounts.loggedIn();
        Store store = StandInApp.platform().store();
        // A second session opened for the same user stands for a login elsewhere, which leaves the
        // app's session out of date.
        store.openSession(store.user(phone));
        ResetLoginPwdActivity activity = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        assertEquals("您的账号已在另一台设备登录，存在风险，请及时修改密码", refusedRequestShows(activity));
        // The refused request must not have changed the stored password.
        assertFalse(store.user(phone).password.equals("abc7890"));
    }

    @Test
    public void aSessionThePlatformClosedAsksForANewLogin() {
        String phone = Accounts.loggedIn();
        // Clearing the stored token stands for a session the platform has closed.
        StandInApp.platform().store().user(phone).token = null;
        ResetLoginPwdActivity activity = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        assertEquals("长时间未操作，请重新登录", refusedRequestShows(activity));
    }
}
