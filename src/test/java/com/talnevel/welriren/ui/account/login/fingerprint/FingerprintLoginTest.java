/*
 * Drives fingerprint login end to end on Robolectric's fingerprint and keyguard shadows: the login
 * settings screen turns it on, and a later start through the launch screen logs in with it. Both
 * tests share confirm, which taps the settings switch and answers its question, and both read the
 * shared AppPreferences flag afterwards. The first test needs its steps in order: the device state
 * is set, the login is turned on, the session is released, and then the launch screen hands over
 * to the fingerprint screen.
 */
package com.talnevel.welriren.ui.account.login.fingerprint;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.launch.AdActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint login on Robolectric's fingerprint service: turned on in the login settings, then
 * used at the next start; a phone without a fingerprint reader is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FingerprintLoginTest {

    /**
     * Every call extracts the shadow of the same application-wide fingerprint service, so a value
     * set through one call is still seen through the next and by the app's code.
     */
    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** Answers "是" to the question the login settings ask. */
    private static void confirm(LoginSettingActivity activity) {
        // The switch opens a question dialog, and the latest alert dialog is taken to be it, so no
        // other dialog may appear between this click and the lookup below.
        activity.findViewById(R.id.switchViewFinderPrint).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the preference and any started activity are
        // in place before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turnedOnInTheLoginSettingsTheFingerprintLogsInAtTheNextStart() {
        // Detected hardware, one enrolled fingerprint and a secure keyguard together make up the
        // device the settings accept; the second test turns off only the hardware.
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        String phone = Accounts.loggedIn();

        LoginSettingActivity settings = Robolectric.buildActivity(LoginSettingActivity.class).setup().get();
        confirm(settings);
        assertTrue(AppPreferences.INSTANCE.getGestureFingerprintLogin());
        assertEquals(FingerprintAuthenticateActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The session is dropped while the preference set above stays on, so the next start has to
        // log in again and takes the fingerprint route.
        UserSession.INSTANCE.release();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Lets the launch screen run its posted work, so its next started activity exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(FingerprintAuthenticateActivity.class.getName(), next.getComponent().getClassName());
        FingerprintAuthenticateActivity activity = Robolectric.buildActivity(FingerprintAuthenticateActivity.class, next).setup().get();
        activity.findViewById(R.id.ivFingerPrint).performClick();
        // A failed match comes first: it must give a toast and leave the screen working, so the
        // success that follows shows that one failure does not end the attempt.
        fingerprints().authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指纹无法识别", ShadowToast.getTextOfLatestToast());
        fingerprints().authenticationSucceeds();
        // The login after a match finishes asynchronously, so the test waits for the screen to
        // finish instead of asserting at once.
        Ui.waitUntil("the fingerprint login", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StandInApp.platform().store().user(phone).token, UserSession.INSTANCE.getAccessToken());
    }

    @Test
    public void aPhoneWithoutAFingerprintReaderIsToldSo() {
        // Only the hardware flag is set, and confirm taps the same switch and question; the
        // refusal must leave the preference off.
        fingerprints().setIsHardwareDetected(false);
        Accounts.loggedIn();
        LoginSettingActivity settings = Robolectric.buildActivity(LoginSettingActivity.class).setup().get();
        confirm(settings);
        assertEquals("您的设备不支持指纹", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.INSTANCE.getGestureFingerprintLogin());
    }
}
