package com.talnevel.welriren.ui.settings;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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
}
