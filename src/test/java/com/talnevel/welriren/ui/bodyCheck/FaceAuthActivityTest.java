package com.talnevel.welriren.ui.bodyCheck;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatCheckBox;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.register.UploadShopInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import standin.face.FaceLicenceHost;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FaceAuthActivityTest {
    private static FaceLicenceHost licenceHost;
    private Store.User user;

    @Before
    public void logInAndPointTheFaceService() throws IOException {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        if (licenceHost == null) {
            licenceHost = FaceLicenceHost.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        licenceHost.point(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    /**
     * The face check opened by the real-name form: the platform names the liveness SDK's channel and
     * gives a token for the owner's details, and the SDK asks the face service for its engine's
     * licence, which is refused, so the check ends with the SDK's message.
     */
    @Test
    public void theFaceCheckOfTheRealNameFormStopsAtTheRefusedLicence() {
        UploadShopInfo form = new UploadShopInfo("科技园1号", "440305", "440300", "440000", "张三", "6222020200112233445",
                "440305199001011234", "13800138000", user.phone, "merchant/front.jpg", "merchant/back.jpg", "20200101-20400101",
                "深圳市南山区");
        FaceAuthActivity face = Robolectric.buildActivity(FaceAuthActivity.class, new Intent()
                .putExtra("origin_page", "UploadShopInfoActivity").putExtra("origin_upload_info", form)).setup().get();
        Ui.waitUntil("the channel", () -> "KSKJ001".equals(ReflectionHelpers.getField(face, "channel")));

        ((AppCompatCheckBox) face.findViewById(R.id.cbAgreement)).setChecked(true);
        face.findViewById(R.id.btn_submit).performClick();
        Ui.waitUntil("the SDK's message", () -> "NETWORK_ERROR".equals(ShadowToast.getTextOfLatestToast()));

        @SuppressWarnings("unchecked")
        Map<String, String> owner = (Map<String, String>) user.data.get("rn.legal");
        assertEquals("440305199001011234", owner.get("IDNUMBER"));
        assertEquals("张三", owner.get("ACCTNAME"));
        assertEquals(ReflectionHelpers.getField(face, "bizToken"), licenceHost.refused().get(licenceHost.refused().size() - 1));
        assertNull(shadowOf(face).getNextStartedActivity());
    }
}
