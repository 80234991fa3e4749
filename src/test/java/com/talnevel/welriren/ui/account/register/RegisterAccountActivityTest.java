package com.talnevel.welriren.ui.account.register;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.platform.AccountArea;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RegisterAccountActivityTest {

    @Before
    public void loggedOut() {
        // Each test starts with no session, so what the screen does cannot come from an earlier
        // login.
        UserSession.INSTANCE.release();
        AppState.INSTANCE.setPendingCode(200);
    }

    /**
     * Sets the text directly, with no key events, which is enough for the screen to read the field
     * when a button is tapped.
     */
    private static void type(RegisterAccountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aNewPhoneRegistersWithTheSmsCodeItWasSentAndIsLoggedIn() throws Exception {
        // A phone unknown to the store, so any user found under it later was made by this
        // registration.
        String phone = Accounts.freshPhone();
        Store store = StandInApp.platform().store();
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        type(activity, R.id.etPhone, phone);
        activity.findViewById(R.id.btnGetCode).performClick();
        // The code request runs asynchronously, and only its toast shows that it finished.
        Ui.waitUntil("the SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.etCode, AccountArea.smsCode(store, phone));
        type(activity, R.id.etPwd, "abc1234");
        type(activity, R.id.etPwdConfirm, "abc1234");
        ((CheckBox) activity.findViewById(R.id.cbProtocol)).setChecked(true);
        // the insurance agreement beside it: the platform's root page
        activity.findViewById(R.id.tvProtocolBao).performClick();
        // Fetches the "url" extra of the web screen the link started, over a real connection; a
        // 200 shows that the link points at a page the platform serves.
        HttpURLConnection agreement = (HttpURLConnection) new URL(shadowOf(activity).getNextStartedActivity().getStringExtra("url")).openConnection();
        assertEquals(200, agreement.getResponseCode());
        activity.findViewById(R.id.btnNext).performClick();

        // Registration and the login after it run asynchronously and end with the screen
        // finishing.
        Ui.waitUntil("the registration and login", activity::isFinishing);
        assertNotNull("the platform registered the phone", store.user(phone));
        assertEquals("abc1234", store.user(phone).password);
        // The store drops the code once it is used, so it cannot register a second time.
        assertNull("the code is used up", AccountArea.smsCode(store, phone));
        assertTrue(UserSession.INSTANCE.isLoggedIn());
        assertEquals(phone, UserSession.INSTANCE.getPhoneNumber());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told through this extra that it was reached by registering.
        assertTrue(main.getBooleanExtra("is_from_register", false));
    }

    @Test
    public void anEmptyPhoneOrAWrongCodeIsRefused() {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        // With the phone empty, the check runs before any request, so the toast is there right
        // after the click and no wait is needed.
        activity.findViewById(R.id.btnGetCode).performClick();
        assertEquals("账号不能为空，请输入手机号码", ShadowToast.getTextOfLatestToast());

        String phone = Accounts.freshPhone();
        type(activity, R.id.etPhone, phone);
        activity.findViewById(R.id.btnGetCode).performClick();
        Ui.waitUntil("the SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent = AccountArea.smsCode(StandInApp.platform().store(), phone);
        // Types a code that always differs from the sent one: if "000000" was sent it types
        // "111111", otherwise "000000".
        type(activity, R.id.etCode, sent.equals("000000") ? "111111" : "000000");
        type(activity, R.id.etPwd, "abc1234");
        type(activity, R.id.etPwdConfirm, "abc1234");
        ((CheckBox) activity.findViewById(R.id.cbProtocol)).setChecked(true);
        activity.findViewById(R.id.btnNext).performClick();
        Ui.waitUntil("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave no user behind in the store.
        assertNull(StandInApp.platform().store().user(phone));
    }
}
