/*
 * Checks both password routes end to end: the forgotten-password reset while logged out and the
 * password change while logged in. Each reads the SMS code the platform store issued through
 * AccountArea, submits the new password, checks that the store now holds it, and then logs in with
 * it to confirm the session gets the user's token. The change route must also log the user out and
 * open the login screen.
 */
package com.talnevel.welriren.ui.settings;

import android.app.Activity;
import android.widget.EditText;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.platform.AccountArea;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The forgotten password (logged out) and the password change (logged in), each used on the next login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoginPasswordTest {

    /**
     * Sets an EditText's text by view ID; the cast fails if the ID is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndLogsInNextTime() {
        String phone = Accounts.registered();
        // The forgotten-password screen is used logged out, so the session made by registering is
        // released.
        UserSession.INSTANCE.release();
        AppState.INSTANCE.setPendingCode(200);
        Store store = StandInApp.platform().store();
        ForgetLoginPwdActivity activity = Robolectric.buildActivity(ForgetLoginPwdActivity.class).setup().get();
        type(activity, R.id.etForgetPhone, phone);
        activity.findViewById(R.id.btnGetCode).performClick();
        // The code is read from the store only after the send succeeded, since it exists only once
        // it has been issued.
        Ui.waitUntil("the SMS code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.etForgetCode, AccountArea.smsCode(store, phone));
        type(activity, R.id.etForgetPwd, "new2pass");
        type(activity, R.id.etForgetPwdConfirm, "new2pass");
        activity.findViewById(R.id.btnForget).performClick();
        Ui.waitUntil("the reset", activity::isFinishing);
        assertEquals("修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        // The store holding the new password shows the reset reached the platform, not just that
        // the screen finished.
        assertEquals("new2pass", store.user(phone).password);

        // Logging in with the new password and getting the store's token proves it works for the
        // next login.
        Accounts.logIn(phone, "new2pass");
        assertEquals(store.user(phone).token, UserSession.INSTANCE.getAccessToken());
    }

    @Test
    public void theLoggedInUserChangesThePasswordIsLoggedOutAndLogsInWithTheNewOne() {
        String phone = Accounts.loggedIn();
        Store store = StandInApp.platform().store();
        ResetLoginPwdActivity activity = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        activity.findViewById(R.id.btnGetCode).performClick();
        Ui.waitUntil("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.etCode, AccountArea.smsCode(store, phone));
        // The change also needs the current password, which is the account's default.
        type(activity, R.id.etPwd, Accounts.PASSWORD);
        type(activity, R.id.etPwdReset, "chg3pass");
        type(activity, R.id.etPwdResetConfirm, "chg3pass");
        activity.findViewById(R.id.btnReset).performClick();
        Ui.waitUntil("the change", activity::isFinishing);
        assertEquals("chg3pass", store.user(phone).password);
        // Changing the password ends the session; the test then checks that the login screen was
        // started.
        assertFalse("logged out", UserSession.INSTANCE.isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Accounts.logIn(phone, "chg3pass");
        assertEquals(store.user(phone).token, UserSession.INSTANCE.getAccessToken());
    }
}
