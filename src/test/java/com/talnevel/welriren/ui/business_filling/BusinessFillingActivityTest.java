/*
 * Robolectric tests drive the shop-report form and its picture screen against the platform served
 * by StandInApp, checking what the screens show and which routes the platform received. The
 * @Before step logs a merchant in, stores a real name and settlement card on the platform's user
 * record, and loads the shop details into ShopSession, so every test starts from a known shop. The
 * tests fill fields, walk the cascading pickers, take started intents by hand and feed results
 * back. They read the platform's request log through count and lastRequest; that log holds every
 * request sent in the JVM, so they compare counts taken before and after instead of absolute
 * numbers.
 */
package com.talnevel.welriren.ui.business_filling;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.BusinessFillerGridAdapter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.ShopRemoteService;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ShopInfoResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import standin.platform.Request;
import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class BusinessFillingActivityTest {
    /**
     * The platform's record for the logged-in account; logIn fills it, and the first test reads
     * its shopNo to check the submitted door picture.
     */
    private Store.User user;

    /**
     * A logged-in merchant whose real name and settlement card the platform holds (as the
     * real-name and wallet screens store them), with the shop details loaded as the main screen
     * loads them.
     */
    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.name = "张三";
        user.data.put("rn.certNo", "440305199001011234");
        // The card's ACCOUNTNAME is set from user.name, so the card holder and the real name on
        // the record always agree.
        Map<String, String> card = new HashMap<>();
        card.put("BANKCARDNO", "6222020200112233445");
        card.put("ACCOUNTNAME", user.name);
        user.data.put("card", card);
        AtomicReference<ShopInfoResponse> info = new AtomicReference<>();
        // The fetched info crosses from the listener to the polling lambda through an
        // AtomicReference, and Ui.waitUntil polls it until it is set.
        new ShopRemoteService(null).fetchShopInfo(UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(user.shopId),
                new PosListener<ShopInfoResponse>() {
                    @Override
                    public void onStatus(Disposable d) {
                    }

                    @Override
                    public void onData(ShopInfoResponse t) {
                        info.set(t);
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        // A failed fetch ends setup with the platform's message instead of leaving
                        // the wait to time out.
                        throw new AssertionError(e.getMsg());
                    }
                });
        Ui.waitUntil("the shop details", () -> info.get() != null);
        // The session is filled only after the wait, so the form screens built in each test start
        // with the shop's details already in ShopSession.
        ShopSession.INSTANCE.updateFrom(info.get());
    }

    @Test
    public void aMerchantFillsInAndSubmitsDetailsWithPictures() {
        // AuditState no_audit opens the form for editing; the last part of this test reopens it
        // with auditing to see the values the platform kept.
        BusinessFillingActivity form = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "no_audit")).setup().get();
        ((EditText) form.findViewById(R.id.etShopName)).setText("张三小吃");
        ((EditText) form.findViewById(R.id.etLinkPerson)).setText("张三");
        ((EditText) form.findViewById(R.id.etBusinessLicense)).setText("91440300MA5F000000");
        ((EditText) form.findViewById(R.id.etAddressDetail)).setText("科技园路1号");
        ((EditText) form.findViewById(R.id.etOpenAccountPhoneNumber)).setText("13800138000");

        // Business scope is a three-level picker tagged Mcc: each Ui.pick takes one level, and
        // only the leaf, 中式餐馆, ends up in tvBusinessRange.
        form.findViewById(R.id.llBusinessRange).performClick();
        Ui.pick(form, "Mcc", "餐饮娱乐");
        Ui.pick(form, "Mcc", "餐饮");
        Ui.pick(form, "Mcc", "中式餐馆");
        Ui.waitUntil("the scope is shown", () -> "中式餐馆".contentEquals(((TextView) form.findViewById(R.id.tvBusinessRange)).getText()));

        // The address picker takes province, city and district in turn, and the three names are
        // shown joined with no separator.
        form.findViewById(R.id.llBusinessAddress).performClick();
        Ui.pick(form, "address", "广东省");
        Ui.pick(form, "address", "深圳市");
        Ui.pick(form, "address", "南山区");
        Ui.waitUntil("the address is shown", () -> "广东省深圳市南山区".contentEquals(((TextView) form.findViewById(R.id.tvBusinessAddress)).getText()));

        // Next step must both start BusinessFillingImageActivity and send ylReport, whose
        // BUSINESSSCOPE carries the picked leaf; waitForStart polls because the start may come
        // after the platform answers.
        form.findViewById(R.id.btnNextStep).performClick();
        Intent next = waitForStart(form);
        assertEquals(BusinessFillingImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("中式餐馆", lastRequest("ams/appPort/shopReport/ylReport").get("BUSINESSSCOPE"));

        // Granted before the picture screen is built, so a tap on a tile goes to its source dialog
        // rather than stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<BusinessFillingImageActivity> controller = Robolectric.buildActivity(BusinessFillingImageActivity.class, next).setup();
        BusinessFillingImageActivity pictures = controller.get();
        RecyclerView grid = pictures.findViewById(R.id.rvBusinessFillingUploadImage);
        // The grid's first seven tiles are filled in order; each round records the upload count
        // first, so the wait below can tell this tile's upload from earlier ones.
        for (int tile = 0; tile < 7; tile++) {
            final int uploads = count("ams/appPort/shopReport/updateCommercialImagesReport");
            grid.scrollToPosition(tile);
            // The explicit layout pass binds the scrolled-to tile, so
            // findViewHolderForAdapterPosition returns its holder instead of null.
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
            AlertDialog source = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The negative button is the source choice the test follows to the gallery pick below.
            source.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling runs the work the dialog's click posted, which starts the gallery request.
            shadowOf(Looper.getMainLooper()).idle();
            Intent gallery = shadowOf(pictures).getNextStartedActivityForResult().intent;
            // Other activities may have been started for result before the gallery; the loop
            // discards them until it reaches the ACTION_PICK intent.
            while (!Intent.ACTION_PICK.equals(gallery.getAction())) {
                gallery = shadowOf(pictures).getNextStartedActivityForResult().intent;
            }
            Uri photo = Uri.parse("content://media/external/images/media/" + tile);
            // Each tile gets its own content URI and a JPEG of its own shade, registered with the
            // shadow resolver so the screen can open the picked stream.
            shadowOf(pictures.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(tile)));
            // -1 is Activity.RESULT_OK; the result carries the picked URI as its data, as a
            // gallery pick returns it.
            shadowOf(pictures).receiveResult(gallery, -1, new Intent().setData(photo));
            // The loop index is copied into a final local so the lambda can read it.
            final int shown = tile;
            Ui.waitUntil("picture " + tile + " is shown", () -> count("ams/appPort/shopReport/updateCommercialImagesReport") > uploads
                    && ((BusinessFillerGridAdapter) grid.getAdapter()).getData().get(shown).getUploadUrl() != null);
        }
        // Submitting sends uploadAllBankFile, then finishes the screen and shows the success
        // toast; DOORPIC must start with the shop's shopNo.
        pictures.findViewById(R.id.btnSubmit).performClick();
        Ui.waitUntil("the pictures are submitted", pictures::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(lastRequest("ams/appPort/shopReport/uploadAllBankFile").get("DOORPIC").startsWith(user.shopNo));

        // Opened again while under audit, the form shows what the platform keeps.
        BusinessFillingActivity kept = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "auditing")).setup().get();
        // The reopened form fills its fields from the platform's answer, so the test waits for the
        // shop name before reading the other views.
        Ui.waitUntil("the kept details", () -> "张三小吃".contentEquals(((EditText) kept.findViewById(R.id.etShopName)).getText()));
        assertEquals("广东省深圳市南山区", ((TextView) kept.findViewById(R.id.tvBusinessAddress)).getText().toString());
        assertEquals("审核中", ((TextView) kept.findViewById(R.id.btnNextStep)).getText().toString());
    }

    @Test
    public void aMissingRequiredFieldIsRefusedWithTheAppsMessage() {
        // Only the contact is filled, so the first refusal must come from the empty shop name.
        BusinessFillingActivity form = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "no_audit")).setup().get();
        ((EditText) form.findViewById(R.id.etLinkPerson)).setText("张三");
        // Taken before the clicks, since the request log also holds ylReport requests sent by
        // other tests.
        int before = count("ams/appPort/shopReport/ylReport");
        form.findViewById(R.id.btnNextStep).performClick();
        assertEquals("营业名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etShopName)).setText("张三小吃");
        ((EditText) form.findViewById(R.id.etLinkPerson)).setText("");
        // With the name now filled and the contact cleared, the refusal moves on to the contact's
        // message.
        form.findViewById(R.id.btnNextStep).performClick();
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal may reach the platform or close the form.
        assertEquals(before, count("ams/appPort/shopReport/ylReport"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPickerOpenWhenTheScreenIsRecreatedClosesAndPicksAgain() {
        // The screen is recreated twice, each time with a picker open, and a full three-level pick
        // must still work afterwards.
        ActivityController<BusinessFillingActivity> controller = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "no_audit")).setup();
        controller.get().findViewById(R.id.llBusinessRange).performClick();
        Ui.pick(controller.get(), "Mcc", "餐饮娱乐");
        // The scope picker is left open after one level when the first recreation happens.
        controller.recreate().get().findViewById(R.id.llBusinessAddress).performClick();
        Ui.pick(controller.get(), "address", "广东省");
        BusinessFillingActivity form = controller.recreate().get();
        // Idling runs the work queued during the second recreation before the scope picker is
        // opened again.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.llBusinessRange).performClick();
        // The varargs form picks all three levels in order on the one picker.
        Ui.pick(form, "Mcc", "餐饮娱乐", "餐饮", "中式餐馆");
        Ui.waitUntil("the scope is shown", () -> "中式餐馆".contentEquals(((TextView) form.findViewById(R.id.tvBusinessRange)).getText()));
    }

    private static Intent waitForStart(BusinessFillingActivity activity) {
        // A one-element array holds the intent because the lambda cannot assign a local;
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one
        // that ended the wait.
        Intent[] started = new Intent[1];
        Ui.waitUntil("the next screen starts", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Builds a 40 by 30 opaque bitmap whose green channel is shade times 30, since the shift binds
     * tighter than the or; tiles 0 to 6 give green 0 to 180, all under 255, so each picture
     * differs and none spills into red. It is encoded as a JPEG at quality 90.
     */
    private static byte[] jpeg(int shade) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000 | (shade * 30) << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Counts every received request on the route, from every test run so far in the JVM, so only
     * differences between two counts belong to one test.
     */
    private static int count(String route) {
        int n = 0;
        for (Request r : StandInApp.platform().received()) {
            n += r.route.equals(route) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the last matching request, or null when the route was never sent; callers read a
     * field from the result at once, so the route must have been sent.
     */
    private static Request lastRequest(String route) {
        Request last = null;
        for (Request r : StandInApp.platform().received()) {
            if (r.route.equals(route)) {
                last = r;
            }
        }
        return last;
    }
}
