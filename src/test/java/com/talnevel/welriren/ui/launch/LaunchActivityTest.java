package com.talnevel.welriren.ui.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.baselib.net.RequestConfig;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.utilslib.common.DiskCache;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.global.SystemInfoHolder;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.platform.Store;
import update.UpdateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LaunchActivityTest {
    private final Store store = StandInApp.platform().store();
    /**
     * The shared HTTP configuration whose host list the failover test rewrites.
     */
    private final RequestConfig config = RxHttpManager.getConfig();
    /**
     * The host configured before each test, kept so `tearDown` can reduce the host list back to
     * it.
     */
    private String standIn;

    @Before
    public void setUp() {
        // Releases the user session so no login from an earlier test carries into this one.
        UserSession.INSTANCE.release();
        AppState.INSTANCE.setPendingCode(200);
        standIn = config.getHost();
    }

    @After
    public void tearDown() {
        // Clearing and re-adding leaves exactly the recorded host, undoing both a replaced host
        // list and a current host moved by failover.
        config.getHosts().clear();
        config.addHosts(standIn);
        store.set("version.latest", null);
        store.set("version.refused", null);
        store.set("sys.app_advertisement_page", null);
        store.set("sys.app_advertisement_page.url", null);
    }

    /** Starts the launch screen and lets its one-second logo fade end, which starts the version check. */
    private LaunchActivity launch() {
        // `setup()` runs create, start and resume; advancing the main looper one second lets the
        // fade's delayed work run.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    private static DialogFragment dialog(LaunchActivity activity, String tag) {
        // Privacy consent is found under the tag "TAG" and the risk dialog under "LaunchActivity".
        // The result is null until the dialog has been added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aFirstLaunchAsksForConsentThenGoesThroughTheAdScreenAndLoginToTheMainScreenAndTheNextLaunchShowsTheAd() {
        // the platform's launch ad, which the login's system parameters name
        store.set("sys.app_advertisement_page", "/ad/spring.png");
        // A relative link; the ad screen prefixes it with the platform's scheme, host and port, as
        // the final assertion checks.
        store.set("sys.app_advertisement_page.url", "/dgjs/ad/spring.html");
        String phone = Accounts.registered();
        // a merchant with a bound reader, whose number the main screen sends with its first requests
        store.user(phone).data.put("term.type", "TY711");
        store.user(phone).data.put("term.no", "TY7114200001");
        LaunchActivity activity = launch();
        // Polls until the version check has answered and the consent dialog has been added.
        Ui.waitUntil("the privacy dialog", () -> dialog(activity, "TAG") != null);
        // Confirming stores consent and makes the launch screen start the next screen and finish.
        dialog(activity, "TAG").getDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(AppPreferences.INSTANCE.getPrivacyPolicy());
        assertTrue(activity.isFinishing());

        // Each screen is built from the intent its predecessor started. `next` also asserts that
        // the intent targets the expected class.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next(activity, AdActivity.class)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(ad, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPwd)).setText(Accounts.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes only after the platform accepts the phone and password.
        Ui.waitUntil("the login", login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
        assertTrue(UserSession.INSTANCE.isLoggedIn());
        assertFalse(main.isFinishing());

        // Drops intents still queued from the first run, so the `next` calls below read only the
        // second launch's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LaunchActivity second = launch();
        // With consent stored, no dialog appears, and finishing marks the move to the ad screen.
        Ui.waitUntil("the ad screen", second::isFinishing);
        AdActivity shown = Robolectric.buildActivity(AdActivity.class, next(second, AdActivity.class)).setup().get();
        TextView count = shown.findViewById(R.id.tvCount);
        // The countdown starts at 3 seconds and loses one per second of looper time: 3 becomes 2
        // after the one-second idle below.
        assertEquals("跳过 3s", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 2s", count.getText().toString());
        ImageView picture = shown.findViewById(R.id.ivAd);
        // the picture's delivery waits on the app's clock, as the countdown does
        Ui.waitUntil("the ad's picture", () -> {
            // Each poll advances the clock 5 ms so that delayed deliveries run. Checking for a
            // decoded bitmap 540 wide confirms the picture itself arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 540;
        });
        picture.performClick();
        String platform = "http://" + StandInApp.platform().host() + ":" + StandInApp.platform().port();
        // Clicking the picture opens the web screen with the stored path joined to the platform
        // base built just above.
        assertEquals(platform + "/dgjs/ad/spring.html", next(shown, CommonH5Activity.class).getStringExtra("url"));
    }

    /** The debug-host setting the launch reads is the entry of its own key, not of another key with the same string hash. */
    @Test
    public void anotherKeyWithTheDebugHostsHashIsAnotherEntry() {
        // `getInstance` is called with the application, so this is the cache the launch reads.
        DiskCache cache = DiskCache.getInstance(RuntimeEnvironment.getApplication());
        assertNull(cache.getObject("eFbug_host"));
        // Removing the other key must leave the debug-host entry in place.
        cache.remove("eFbug_host");
        assertNotNull(cache.getObject("debug_host"));
    }

    @Test
    public void aLaunchAfterConsentGoesStraightToTheAdScreen() {
        // Consent is set beforehand, so the launch should skip the dialog entirely.
        AppPreferences.INSTANCE.setPrivacyPolicy(true);
        LaunchActivity activity = launch();
        Ui.waitUntil("the ad screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        next(activity, AdActivity.class);
        // The consent dialog was never added.
        assertNull(dialog(activity, "TAG"));
    }

    @Test
    public void backOnTheAdScreenLeavesTheApp() {
        // The ad screen is built directly here, so it needs the picture address that the launch
        // would otherwise have stored.
        AppPreferences.INSTANCE.setAdUrl("http://" + StandInApp.platform().host() + ":" + StandInApp.platform().port() + "/ad/spring.png");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.isFinishing());
        // Runs past the 3-second countdown. When the countdown ends it starts the next screen, so
        // after back no screen may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("the countdown went on", shadowOf(ad).getNextStartedActivity());
    }

    /** The screen the activity started, which must be of the given class. */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        // `getNextStartedActivity` removes the intent it returns from the queue, so each call
        // reads a later one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // the main screen's request for the location permission may come after it opened
        while (intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aHostThatDoesNotAnswerMovesTheCheckToTheNextDomain() {
        // 127.0.0.2 is this machine too, but nothing listens there: the connection is refused
        config.getHosts().clear();
        // The first host is refused, so the check has to succeed on the second one.
        config.addHosts("127.0.0.2", standIn);
        LaunchActivity activity = launch();
        // The dialog appears only after the version check answered, which here can only have come
        // from the second host.
        Ui.waitUntil("the privacy dialog", () -> dialog(activity, "TAG") != null);
        // The configuration's current host has moved to the one that answered.
        assertEquals(standIn, config.getHost());
    }

    @Test
    public void serverCode66ShowsTheRiskDialog() {
        store.set("version.refused", SystemInfoHolder.SystemInfo.INSTANCE.getAppVersion());
        LaunchActivity activity = launch();
        Ui.waitUntil("the risk dialog", () -> dialog(activity, "LaunchActivity") != null);
        TextView message = dialog(activity, "LaunchActivity").getView().findViewById(R.id.tvMessage);
        assertEquals("App存在风险,请重新下载", message.getText().toString());
        // The dialog's single confirm button ends the launch.
        dialog(activity, "LaunchActivity").getView().findViewById(R.id.btnOneConfirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndDecliningItContinues() {
        // A version above any real one, so the check always offers it.
        store.set("version.latest", "99.0.0");
        LaunchActivity activity = launch();
        // The update screen is started through the application rather than the activity, so the
        // application's queue is polled.
        Ui.waitUntil("the update dialog", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent offer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
        Robolectric.buildActivity(UpdateActivity.class, offer).setup();
        // Building the update screen shows its offer as the latest AlertDialog.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本V99.0.0", shadowOf(update).getTitle().toString());
        // Declining and letting 500 ms pass should resume the launch, shown by the consent dialog
        // appearing.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(dialog(activity, "TAG"));
    }
}
