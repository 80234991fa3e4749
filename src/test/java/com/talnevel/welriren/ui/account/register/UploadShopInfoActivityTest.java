package com.talnevel.welriren.ui.account.register;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevel.camera.AuthCameraActivity;
import com.google.android.cameraview.CameraView;
import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UploadShopInfoActivityTest {

    /** The owner's name, ID number and credit card are checked, the shop's details follow, and the real name has passed. */
    @Test
    public void aMerchantPassesTheRealNameWithoutTheFaceCheck() {
        // No "rn.face" entry and no photos, so this owner's form passes on typed details alone.
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etShopRealName)).setText("李四");
        ((EditText) form.findViewById(R.id.etShopIdCardNum)).setText("440305199202023456");
        fillCardAndShop(form);

        form.findViewById(R.id.btnCommitShopInfo).performClick();
        // Submitting runs asynchronously and ends with the form finishing, after which the toast
        // and the store are read.
        Ui.waitUntil("the details saved", form::isFinishing);
        assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
        // The store's real-name entries and the user's name come from the submitted form.
        assertEquals("02", user.data.get("rn.status"));
        assertEquals("440305199202023456", user.data.get("rn.certNo"));
        assertEquals("李四", user.name);
    }

    /**
     * With the face check off, the ID card's front chosen from the album and its back taken with the
     * camera are read by the platform: name, ID number and validity fill the form, which then passes.
     */
    @Test
    public void photosOfTheIdCardFillTheFormThatThenPasses() {
        Store.User user = ownerWithTheIdCardRows();
        // The map the platform returns when it reads an ID card picture; the front and the back
        // photo both read this same map.
        user.data.put("ocr.card", card("NAME", "王五", "IDNUMBER", "440305198803034567", "VALIDITY", "2018.03.03-2038.03.03"));
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        // The ID card rows appear only after the form has loaded the owner's state, so the picks
        // wait for them.
        Ui.waitUntil("the ID card rows", () -> form.findViewById(R.id.llIdCard).isShown());

        chooseFromAlbum(form, R.id.llIdCardFront);
        Ui.waitUntil("the name read", () -> "王五".contentEquals(((EditText) form.findViewById(R.id.etShopRealName)).getText()));
        // Compared with spaces removed, so any grouping the field adds does not matter.
        assertEquals("440305198803034567", ((EditText) form.findViewById(R.id.etShopIdCardNum)).getText().toString().replace(" ", ""));
        // The back photo goes through the dialog's positive button, which opens the capture
        // screen; the front went through the negative button, which picks from the album.
        shoot(form, choose(form, R.id.llIdCardBack, DialogInterface.BUTTON_POSITIVE));
        TextView validity = form.findViewById(R.id.tvShopIdCardValidity);
        Ui.waitUntil("the validity read", () -> "2018.03.03-2038.03.03".contentEquals(validity.getText()));
        ((EditText) form.findViewById(R.id.etShopIdCardAddress)).setText("深圳市南山区科技园2号");
        fillCardAndShop(form);

        form.findViewById(R.id.btnCommitShopInfo).performClick();
        Ui.waitUntil("the real name passed", form::isFinishing);
        // -1 is Activity.RESULT_OK, the result the form sets when the real name passes.
        assertEquals(-1, shadowOf(form).getResultCode());
        assertEquals("王五", user.name);
        assertEquals("440305198803034567", user.data.get("rn.certNo"));
    }

    /**
     * The scan buttons take a photo with the capture screen: the ID number is read into the form, and
     * the bank card's number too unless it is a debit card.
     */
    @Test
    public void theScanButtonsReadTheIdNumberAndACreditCard() {
        Store.User user = ownerWithTheIdCardRows();
        user.data.put("ocr.card", card("NAME", "王五", "IDNUMBER", "440305198803034567"));
        // With TYPE "2" the form refuses the card as a debit card and leaves the number empty; the
        // entry is replaced below with TYPE "1", which fills the number.
        user.data.put("ocr.bankCard", card("CARDNUMBER", "6222020200112233445", "TYPE", "2"));
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        EditText cardNumber = form.findViewById(R.id.etShopCreditCardNumber);

        form.findViewById(R.id.btnScanIdCard).performClick();
        // The scan button starts the capture screen for a result, and shoot answers that exact
        // intent.
        shoot(form, shadowOf(form).getNextStartedActivityForResult().intent);
        EditText idNumber = form.findViewById(R.id.etShopIdCardNum);
        Ui.waitUntil("the ID number read", () -> "440305198803034567".equals(idNumber.getText().toString().replace(" ", "")));
        form.findViewById(R.id.btnScanCreditCard).performClick();
        shoot(form, shadowOf(form).getNextStartedActivityForResult().intent);
        Ui.waitUntil("the debit card refused", () -> "请使用信用卡完善信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", cardNumber.getText().toString());
        // Replacing the store entry between scans changes what the next scan reads, with no new
        // form needed.
        user.data.put("ocr.bankCard", card("CARDNUMBER", "6258091234567890", "TYPE", "1"));
        form.findViewById(R.id.btnScanCreditCard).performClick();
        shoot(form, shadowOf(form).getNextStartedActivityForResult().intent);
        Ui.waitUntil("the card number read", () -> "6258091234567890".equals(cardNumber.getText().toString().replace(" ", "")));
    }

    /** A picture the platform reads no ID card in is refused with its message; the form does not pass without it. */
    @Test
    public void anIdCardPhotoWithNoCardReadIsRefused() {
        // No "ocr.card" entry is put here, so the platform reads no card from the photo.
        ownerWithTheIdCardRows();
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        Ui.waitUntil("the ID card rows", () -> form.findViewById(R.id.llIdCard).isShown());

        chooseFromAlbum(form, R.id.llIdCardFront);
        Ui.waitUntil("the refusal", () -> "未识别到身份证信息，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) form.findViewById(R.id.etShopRealName)).getText().toString());
        form.findViewById(R.id.btnCommitShopInfo).performClick();
        // The check on submit finds the missing front photo before any request, so the toast is
        // there at once.
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
    }

    /** Without the camera allowed, the capture screen asks for it; a request broken off (no answers) leaves it open. */
    @Test
    public void anInterruptedCameraRequestLeavesTheCaptureScreenOpen() {
        // No permissions are granted here, unlike in ownerWithTheIdCardRows, so the capture screen
        // has to ask for the camera.
        Accounts.loggedIn();
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        form.findViewById(R.id.btnScanCreditCard).performClick();
        AuthCameraActivity shot = Robolectric.buildActivity(AuthCameraActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(shot).getLastRequestedPermission().requestedPermissions[0]);
        // Empty permission and result arrays stand for a request the system broke off; the screen
        // must stay open rather than finish.
        shot.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(shot.isFinishing());
    }

    /** A logged-in owner whose face check is off ("rn.face" "1"), so the form asks for the ID card; camera and storage allowed. */
    private static Store.User ownerWithTheIdCardRows() {
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.data.put("rn.face", "1");
        // Granting camera and storage up front lets the album pick and the capture screen go ahead
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return user;
    }

    /** Taps the picture's row and the photo source's button; returns the intent the form started for the result. */
    private static Intent choose(UploadShopInfoActivity form, int row, int button) {
        // Tapping the row opens a dialog that asks for the photo's source.
        form.findViewById(row).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the button posted, which starts the album or capture screen read below.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    private static void chooseFromAlbum(UploadShopInfoActivity form, int row) {
        // The negative button is the album, confirmed by the ACTION_PICK action.
        Intent album = choose(form, row, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The row id goes into the URI, so each row gets its own photo address.
        Uri photo = Uri.parse("content://media/external/images/media/" + row);
        // An 856x540 JPEG is registered under that URI, so the form's content resolver can open
        // and decode it.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Ui.jpeg(856, 540, 0xff3366cc)));
        // Returns the pick as a successful result (-1) whose data is the photo's URI.
        shadowOf(form).receiveResult(album, -1, new Intent().setData(photo));
    }

    /** The capture screen the form opened: the camera delivers a picture, which is confirmed and handed back. */
    private static void shoot(UploadShopInfoActivity form, Intent camera) {
        // The intent must target the capture screen before it is built from that intent.
        assertEquals(AuthCameraActivity.class.getName(), camera.getComponent().getClassName());
        AuthCameraActivity shot = Robolectric.buildActivity(AuthCameraActivity.class, camera).setup().get();
        CameraView lens = shot.findViewById(R.id.camera);
        // Stands in for Android creating the preview surface, so the camera view sets up its
        // camera; the view's first child is taken to be its SurfaceView.
        lens.surfaceCreated(((SurfaceView) lens.getChildAt(0)).getHolder());
        ((CameraView.Callback) ReflectionHelpers.getField(shot, "cameraCallback")).onPictureTaken(lens, Ui.jpeg(856, 540, 0xff3366cc));
        // The picture is processed asynchronously and shown for review once the private bitmap is
        // set.
        Ui.waitUntil("the shot for review", () -> ReflectionHelpers.getField(shot, "mBitmap") != null);
        shot.findViewById(R.id.fab_confirm).performClick();
        // The form gets only the capture screen's result code, with no data intent.
        shadowOf(form).receiveResult(camera, shadowOf(shot).getResultCode(), null);
    }

    /**
     * Reads the arguments as alternating names and values: card("NAME", "王五", "IDNUMBER",
     * "440305198803034567") gives {NAME=王五, IDNUMBER=440305198803034567}. An odd count reads one
     * past the end on its last step.
     */
    private static Map<String, String> card(String... nameValues) {
        Map<String, String> card = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            card.put(nameValues[i], nameValues[i + 1]);
        }
        return card;
    }


    /** The credit card, the region picked level by level, the address and the agreement. */
    private static void fillCardAndShop(UploadShopInfoActivity form) {
        ((EditText) form.findViewById(R.id.etShopCreditCardNumber)).setText("6258091234567890");
        ((EditText) form.findViewById(R.id.etShopCreditCardPhone)).setText("13912345678");
        // Tapping the region opens the level-by-level picker that Ui.pick answers.
        form.findViewById(R.id.tvShopRegion).performClick();
        Ui.pick(form, "address", "广东省", "深圳市", "南山区");
        TextView region = form.findViewById(R.id.tvShopRegion);
        // The picked levels are shown joined with no separator, so the wait compares against that
        // joined text.
        Ui.waitUntil("the region is shown", () -> "广东省深圳市南山区".contentEquals(region.getText()));
        ((EditText) form.findViewById(R.id.etShopAddress)).setText("科技园2号");
        ((CheckBox) form.findViewById(R.id.cbProtocol)).setChecked(true);
    }
}
