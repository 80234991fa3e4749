package com.talnevel.welriren.ui.bodyCheck;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;

import com.megvii.meglive_sdk.core.LivenessSdk;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.talnevel.bodychecklib.facefr.capture.CaptureCallback;
import com.talnevel.bodychecklib.facefr.core.data.CollectInfoInstance;
import com.talnevel.bodychecklib.facefr.view.PictureView;
import com.talnevel.bodychecklib.util.ImageRotator;
import com.talnevel.bodychecklib.x.view.CameraView;
import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.register.UploadShopInfo;

import org.junit.After;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.face.FaceLicenceHost;
import standin.platform.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

    @After
    public void theChannelBackToTheSdks() {
        StandInApp.platform().store().set("face.channel", null);
    }

    /**
     * The face check opened by the real-name form: the platform names the liveness SDK's channel and
     * gives a token for the owner's details, and the SDK asks the face service for its engine's
     * licence, which is refused, so the check ends with the SDK's message.
     */
    @Test
    public void theFaceCheckOfTheRealNameFormStopsAtTheRefusedLicence() {
        FaceAuthActivity face = agreedOn("KSKJ001");
        Ui.waitUntil("the SDK's message", () -> "NETWORK_ERROR".equals(ShadowToast.getTextOfLatestToast()));

        @SuppressWarnings("unchecked")
        Map<String, String> owner = (Map<String, String>) user.data.get("rn.legal");
        assertEquals("440305199001011234", owner.get("IDNUMBER"));
        assertEquals("张三", owner.get("ACCTNAME"));
        assertEquals(ReflectionHelpers.getField(face, "bizToken"), licenceHost.refused().get(licenceHost.refused().size() - 1));
        assertNull(shadowOf(face).getNextStartedActivity());
    }

    /**
     * With another channel the app's own face check runs: the environment photo, then preview frames
     * in which the engine finds a face. Its token goes to the platform with the owner's details, and
     * the face check of the owner the real name checked passes. The screen then asks the liveness SDK
     * for its files, which this channel never made, and says so.
     */
    @Test
    public void theAppsOwnFaceCheckPassesTheOwnersFace() {
        FaceAuthActivity face = agreedOn("FR0001");
        Intent environment = shadowOf(face).getNextStartedActivityForResult().intent;
        EnvironmentCheckActivity room = Robolectric.buildActivity(EnvironmentCheckActivity.class, environment).setup().get();
        Camera camera = surfaceFor(room);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
        PictureView picture = find(room.getWindow().getDecorView(), PictureView.class);
        CaptureCallback shutter = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(room,
                "envChecker"), "controller"), "captureCallback");
        shutter.onPictureTaken(Ui.jpeg(640, 480, 0xff8899aa), camera);
        picture.getBtnNext().performClick();
        assertNotNull(CollectInfoInstance.getInstance().getEnvBytes());

        BodyCheckActivity body = bodyCheck(room);
        byte[] lit = frame(200);
        Ui.waitUntil("the face captured", () -> shows(body, lit));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(body).getResultCode(), null);
        shadowOf(face).receiveResult(environment, shadowOf(room).getResultCode(), null);

        Ui.waitUntil("the face check passed", () -> "1".equals(user.data.get("rn.face")));
        Ui.waitUntil("the screen's answer", () -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Frames in which the engine finds no face: the check gives up after its retries and the platform refuses it. */
    @Test
    public void framesWithoutAFaceAreRefused() {
        FaceAuthActivity face = agreedOn("FR0001");
        Intent environment = shadowOf(face).getNextStartedActivityForResult().intent;
        EnvironmentCheckActivity room = Robolectric.buildActivity(EnvironmentCheckActivity.class, environment).setup().get();
        find(room.getWindow().getDecorView(), PictureView.class).getBtnNext().performClick();

        BodyCheckActivity body = bodyCheck(room);
        byte[] blank = frame(40);
        Ui.waitUntil("the check given up", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            return shows(body, blank);
        });
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(body).getResultCode(), null);
        shadowOf(face).receiveResult(environment, shadowOf(room).getResultCode(), null);

        Ui.waitUntil("the refusal", () -> "未检测到人脸，请重新认证".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("1", user.data.get("rn.face"));
    }

    /** A preview frame the camera gives upright (0 degrees, not mirrored) reaches the face engine unturned. */
    @Test
    public void anUprightFrameIsNotTurned() {
        byte[] frame = {1, 2, 3, 4, 5, 6};
        assertArrayEquals(frame, ImageRotator.rotateAndFlip(frame, 3, 2, 0, 0));
    }

    /** A second liveness detection while one runs is refused to its own caller; the running one hears its own end. */
    @Test
    public void aSecondDetectionIsRefusedToItsCallerAlone() {
        LivenessSdk.getInstance().appContext = RuntimeEnvironment.getApplication();
        List<Integer> running = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        MegLiveManager.getInstance().startDetectForLivenessFile((token, code, message, delta, videoKey) -> running.add(code));
        MegLiveManager.getInstance().startDetectForLivenessFile((token, code, message, delta, videoKey) -> second.add(code));
        LivenessSdk.getInstance().notifyDetectFinish(ErrorCode.USER_CANCEL, "", null);
        assertEquals(Arrays.asList(ErrorCode.REQUEST_FREQUENTLY.code), second);
        assertEquals(Arrays.asList(ErrorCode.USER_CANCEL.code), running);
    }

    /**
     * The face screen opened by the real-name form of the owner the real name checked, with the
     * platform naming this channel; the agreement ticked and the button tapped.
     */
    private FaceAuthActivity agreedOn(String channel) {
        StandInApp.platform().store().set("face.channel", channel);
        Map<String, String> checked = new HashMap<>();
        checked.put("USERNAME", "张三");
        checked.put("IDNUMBER", "440305199001011234");
        user.data.put("rn.checked", checked);
        UploadShopInfo form = new UploadShopInfo("科技园1号", "440305", "440300", "440000", "张三", "6222020200112233445",
                "440305199001011234", "13800138000", user.phone, "merchant/front.jpg", "merchant/back.jpg", "20200101-20400101",
                "深圳市南山区");
        FaceAuthActivity face = Robolectric.buildActivity(FaceAuthActivity.class, new Intent()
                .putExtra("origin_page", "UploadShopInfoActivity").putExtra("origin_upload_info", form)).setup().get();
        Ui.waitUntil("the channel", () -> channel.equals(ReflectionHelpers.getField(face, "channel")));
        ((AppCompatCheckBox) face.findViewById(R.id.cbAgreement)).setChecked(true);
        face.findViewById(R.id.btn_submit).performClick();
        return face;
    }

    /** The liveness screen the environment screen opened, its camera open. */
    private static BodyCheckActivity bodyCheck(EnvironmentCheckActivity room) {
        BodyCheckActivity body = Robolectric.buildActivity(BodyCheckActivity.class,
                shadowOf(room).peekNextStartedActivityForResult().intent).setup().get();
        surfaceFor(body);
        return body;
    }

    /** The camera, while open, hands the screen this preview frame; true once the screen is finishing. */
    private static boolean shows(BodyCheckActivity body, byte[] frame) {
        CameraView view = find(body.getWindow().getDecorView(), CameraView.class);
        Camera camera = view == null ? null : ReflectionHelpers.getField(view, "camera");
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
        return body.isFinishing();
    }

    /** What Android does once the preview's surface exists: the holder tells the camera view, which opens the camera. */
    private static Camera surfaceFor(android.app.Activity screen) {
        CameraView view = find(screen.getWindow().getDecorView(), CameraView.class);
        view.surfaceCreated(view.getHolder());
        return ReflectionHelpers.getField(view, "camera");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A 640x480 NV21 preview frame, its middle third at this grey and the rest dark (40). */
    private static byte[] frame(int middle) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean inside = x >= 640 / 3 && x < 640 * 2 / 3 && y >= 480 / 3 && y < 480 * 2 / 3;
                frame[y * 640 + x] = (byte) (inside ? middle : 40);
            }
        }
        return frame;
    }

}
