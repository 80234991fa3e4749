package com.talnevel.welriren.ui.share;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ShareLinkTest {
    /** The signing certificate of WeChat's app, which the WeChat SDK checks before it hands a message over. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    private Store.User user;

    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
    }

    @Test
    public void theShareLinkIsBuiltAndHandedToWeChatAndQq() {
        Application app = RuntimeEnvironment.getApplication();
        // A bare PackageInfo is enough here: only its package name and signature are filled in.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Granted before the screen starts, so the pictures are made without asking; the second
        // test covers the asking path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SCodeShareActivity share = Robolectric.buildActivity(SCodeShareActivity.class).setup().get();
        LinearLayout dots = share.findViewById(R.id.indicator);
        // Three indicator dots mean three pictures were made; a larger limit is passed as picture
        // building takes longer than the other waits.
        Ui.waitUntil("the share pictures", () -> dots.getChildCount() == 3, 30000);

        // Position 0 of the share grid is WeChat, whose start is read from the application's
        // shadow rather than the activity's.
        pick(share, 0);
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", handed.getComponent().getPackageName());
        String picture = handed.getStringExtra("_wximageobject_imagePath");
        // The image handed over must be a real file inside a share directory; the path is used as
        // the failure message.
        assertTrue(picture, picture.contains(File.separator + "share" + File.separator) && new File(picture).isFile());

        // Position 2 is QQ, started for a result from the share screen itself with the same
        // picture file attached as the stream.
        pick(share, 2);
        Intent toQq = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals(Uri.fromFile(new File(picture)), toQq.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share link request is found by the end of its route; only the first one is read, and
        // it must carry the logged-in user's shop id.
        assertEquals(user.shopId, StandInApp.platform().received().stream()
                .filter(r -> r.route.endsWith("shareUrl")).findFirst().get().get("SHOPID"));
    }

    /** Runs after the test above (JUnit orders by the names' hashes), whose check reads the first share request. */
    @Test
    public void storageAllowedAtTheRequestStillMakesThePictures() {
        // Nothing is granted in this test before the screen starts, so it asks for storage first.
        SCodeShareActivity share = Robolectric.buildActivity(SCodeShareActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Ui.waitUntil("the storage request", () -> shadowOf(share).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant goes to the application, then the answer is delivered with the request code
        // the screen used, as the system would after the user allows it.
        share.onRequestPermissionsResult(shadowOf(share).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        LinearLayout dots = share.findViewById(R.id.indicator);
        // The same three pictures appear as when storage was allowed up front.
        Ui.waitUntil("the share pictures", () -> dots.getChildCount() == 3, 30000);
    }

    /** Opens the share dialog and picks the platform at that place in it. */
    private static void pick(SCodeShareActivity share, int platform) {
        // The dialog fragment, tagged "aa", is added later and its view created later still, so
        // both are waited for.
        share.findViewById(R.id.btnShare).performClick();
        Ui.waitUntil("the share dialog", () -> share.getFragmentManager().findFragmentByTag("aa") != null
                && share.getFragmentManager().findFragmentByTag("aa").getView() != null);
        GridView platforms = share.getFragmentManager().findFragmentByTag("aa").getView().findViewById(R.id.share_gridView);
        // Grid cells exist only once the grid has laid out at least that many, so the wanted
        // position is waited for before it is clicked.
        Ui.waitUntil("the platforms", () -> platforms.getChildCount() > platform);
        // The position is passed as both position and id.
        platforms.performItemClick(platforms.getChildAt(platform), platform, platform);
        // Idling lets the click's posted work start the target app before the caller reads the
        // started Intent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
