/*
 * Robolectric tests drive LoginActivity through its views and check the outcome against
 * UserSession, ShopSession and the user record in the app's platform store. A successful login
 * finishes the screen, starts MainActivity and copies the record's token and shop id into the
 * sessions. A wrong password leaves the screen open, shows a toast and issues no token. The secure
 * keyboard is tested both through touches on the password field and through a direct call to its
 * showFor method.
 */
package com.talnevel.welriren.ui.account.login;

import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.widget.keyboard.SecureKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoginActivityTest {

    @Before
    public void loggedOut() {
        // UserSession.INSTANCE is shared by every test in this JVM, so a login left over from an
        // earlier test is released before each one.
        UserSession.INSTANCE.release();
        // The pending code is set again before every test, so a value changed by one test does not
        // carry into the next.
        AppState.INSTANCE.setPendingCode(200);
    }

    @Test
    public void aRegisteredPhoneLogsInWithItsPasswordAndReachesTheMainScreen() {
        String phone = Accounts.registered();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPwd)).setText(Accounts.PASSWORD);
        // The login button is enabled only once both fields hold text; the second test checks the
        // case where the phone is missing.
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        activity.findViewById(R.id.btnLogin).performClick();

        // The login runs asynchronously, so Ui.waitUntil polls until the screen is finishing
        // before anything is asserted.
        Ui.waitUntil("the login", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store.User user = StandInApp.platform().store().user(phone);
        assertTrue(UserSession.INSTANCE.isLoggedIn());
        // The session's access token must equal the token the platform store recorded for this
        // phone, so the app keeps the server's value rather than one it builds itself.
        assertEquals(user.token, UserSession.INSTANCE.getAccessToken());
        assertEquals(user.shopId, ShopSession.INSTANCE.getShopId());
    }

    @Test
    public void aWrongPasswordAndAnEmptyPhoneAreRefused() {
        String phone = Accounts.registered();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPwd)).setText(Accounts.PASSWORD);
        // With only the password filled in, the button stays disabled; the message names the rule
        // if the assertion fails.
        assertFalse("no login without a phone", activity.findViewById(R.id.btnLogin).isEnabled());

        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPwd)).setText("xyz789");
        activity.findViewById(R.id.btnLogin).performClick();
        // The refusal shows only as a toast, so the test waits until the latest toast carries the
        // server's message.
        Ui.waitUntil("the refusal", () -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        // After the refused attempt the store's token for this phone is still null, so no token
        // was issued.
        assertNull(StandInApp.platform().store().user(phone).token);
    }

    @Test
    public void theSecureKeyboardTypesCapitalsAgainAfterItIsReopened() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = activity.findViewById(R.id.etPwd);
        for (int round = 0; round < 2; round++) {
            // An ACTION_UP touch on the password field opens the secure keyboard. The loop runs
            // twice so the second round checks the keyboard after it has been closed and opened
            // again.
            pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            KeyboardView keys = activity.findViewById(R.id.keyboard_view_abc_sym);
            // KeyboardView's getOnKeyboardActionListener is protected, so it is called through
            // reflection to press keys as a tap would.
            KeyboardView.OnKeyboardActionListener press = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
            // -1 is Keyboard.KEYCODE_SHIFT; it is pressed before the first key so that key is
            // typed in upper case.
            press.onKey(-1, null);
            press.onKey(keys.getKeyboard().getKeys().get(0).codes[0], null);
            activity.findViewById(R.id.keyboard_view_finish).performClick();
        }
        // Each round types one shifted first key, so two rounds give "QQ". A lower-case second
        // letter would show that shift was lost on reopening.
        assertEquals("QQ", pwd.getText().toString());
    }

    @Test
    public void theSecureKeyboardOpensForAFieldWithAShuffleType() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SecureKeyboard keyboard = ReflectionHelpers.getField(activity, "keyboard");
        // showFor is called directly with 6 and 0, without a touch on the field; the looper is
        // then idled for a second so anything the keyboard posted can run before isShowing is
        // checked.
        keyboard.showFor(activity.findViewById(R.id.etPwd), 6, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(keyboard.isShowing());
    }
}
