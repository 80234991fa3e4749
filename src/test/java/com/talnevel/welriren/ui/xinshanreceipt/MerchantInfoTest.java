package com.talnevel.welriren.ui.xinshanreceipt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.display.HomeMenuType;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.ui.main.home.HomeFragment;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantReceiptCodeActivity;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The XinShan receipt merchant: offered from the home menu, registered through the three pages of
 * MerchantInfoAuthActivity, its audit shown by MerchantInfoAuditActivity, and changed through
 * MerchantInfoModifyActivity, against what the platform stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MerchantInfoTest {
    private Store.User user;

    /** A logged-in merchant holding its ID card to the camera. */
    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        Map<String, String> card = new HashMap<>();
        card.put("NAME", "张三");
        card.put("IDNUMBER", "440305199001011234");
        card.put("VALIDITY", "2018.03.03-2038.03.03");
        user.data.put("ocr.card", card);
        // Camera and storage are granted up front so picking pictures does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aMerchantWithoutAShopIsOfferedItAndSubmitsTheInfoForAudit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no merchant registered yet, the home entry shows the offer dialog rather than a
        // merchant screen.
        openFromHome(main);
        Ui.waitUntil("the offer", () -> main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog") != null);
        View offer = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog")).getView();
        ((CompoundButton) offer.findViewById(R.id.cbAgreement)).setChecked(true);
        // The agreement is ticked first, then the confirm click starts the registration form.
        offer.findViewById(R.id.tvYesOpened).performClick();
        MerchantInfoAuthActivity form = Robolectric.buildActivity(MerchantInfoAuthActivity.class,
                started(main, MerchantInfoAuthActivity.class)).setup().get();
        // The first page: merchant names, address and email, then the area and the business type,
        // each chosen through a three-level picker.
        type(form, R.id.etMerchantName, "深圳市张三餐饮店");
        type(form, R.id.etMerchantShortName, "张三小吃");
        type(form, R.id.etAddress, "科技园路1号");
        type(form, R.id.etEmail, "zhangsan@example.com");
        form.findViewById(R.id.tvShopArea).performClick();
        pick(form, "address", "广东省", "深圳市", "南山区");
        form.findViewById(R.id.tvBusinessType).performClick();
        // The business type picked here is expected to be kept as MCC code 5812.
        pick(form, "Mcc", "餐饮娱乐", "餐饮", "中式餐馆");
        // Moves on to the ID card page.
        form.findViewById(R.id.btnNext).performClick();

        // Both card sides are uploaded; reading them fills the card number from the seeded answer,
        // which is waited for before the area is typed.
        upload(form, R.id.idCardFront, R.id.reloadCardFront);
        upload(form, R.id.idCardBack, R.id.reloadCardBack);
        Ui.waitUntil("the ID card read", () -> "440305199001011234".contentEquals(((TextView) form.findViewById(R.id.tvIdCardRecogniseNumber)).getText()));
        type(form, R.id.etIdCardRecogniseArea, "深圳市南山区科技园");
        form.findViewById(R.id.btnNext).performClick();

        // The third page: the settlement card with its bank looked up, then a picture of the bank
        // card.
        settlementCard(form, "6228480402564890018", "中国农业银行");
        upload(form, R.id.bankCard, R.id.reloadBankCard);
        form.findViewById(R.id.btnNext).performClick();
        // Submitting finishes the form once the platform has accepted it.
        Ui.waitUntil("the info submitted", form::isFinishing);
        assertEquals("资料提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        Map<?, ?> kept = (Map<?, ?>) user.data.get("xs.merchant");
        assertEquals("张三小吃", kept.get("MERCHANTSHORTNAME"));
        assertEquals("5812", kept.get("MCCCODE"));
        assertEquals("张三", kept.get("LEGALNAME"));
        assertEquals("REGING", user.data.get("xs.status"));

        // After submitting, the form itself starts the audit screen.
        MerchantInfoAuditActivity audit = Robolectric.buildActivity(MerchantInfoAuditActivity.class,
                started(form, MerchantInfoAuditActivity.class)).setup().get();
        assertEquals("系统审核中", ((TextView) audit.findViewById(R.id.tvMerchantStatus)).getText().toString());
    }

    @Test
    public void aPassedAuditShowsItAndOpensTheReceiptCode() {
        // A registered merchant whose audit passed is taken from the home entry straight to the
        // audit screen.
        MerchantInfoAuditActivity audit = auditFromHome("SUCCESS");
        assertEquals("审核通过", ((TextView) audit.findViewById(R.id.tvMerchantStatus)).getText().toString());
        audit.findViewById(R.id.btnKnow).performClick();
        // Acknowledging a passed audit switches receiving on at the platform, with xs.payOpen
        // becoming "1", and opens the amount screen.
        Ui.waitUntil("the receipt code opened", audit::isFinishing);
        assertEquals("1", user.data.get("xs.payOpen"));
        started(audit, MerchantSetAmountActivity.class);
    }

    @Test
    public void aFailedAuditShowsItsMessageAndOffersToSubmitAgain() {
        MerchantInfoAuditActivity audit = auditFromHome("FAIL");
        assertEquals("审核未通过", ((TextView) audit.findViewById(R.id.tvMerchantStatus)).getText().toString());
        assertEquals("抱歉，您的商户资料审核未成功", ((TextView) audit.findViewById(R.id.tvMerchantStatusHint)).getText().toString());
        // A failed audit sends the merchant back to the registration form to submit again.
        audit.findViewById(R.id.btnKnow).performClick();
        started(audit, MerchantInfoAuthActivity.class);
    }

    @Test
    public void theReceiptCodesMerchantChangesItsShortNameAndSettlementCard() {
        // The merchant code from registered becomes the shop number the receipt code and change
        // screens work with.
        Map<String, String> kept = registered("SUCCESS");
        ShopSession.INSTANCE.setXinshanshopNo(kept.get("MERCHANTCODE"));
        // The amount "8" is passed as the receipt code extra; the controller is kept so the screen
        // can be destroyed at the end.
        ActivityController<MerchantReceiptCodeActivity> screen = Robolectric.buildActivity(MerchantReceiptCodeActivity.class,
                new Intent().putExtra("receiptcodemount", "8")).setup();
        MerchantReceiptCodeActivity code = screen.get();
        code.findViewById(R.id.tvTitleBarRight).performClick();
        // kept is the map registered placed in the store, so the platform's change to the short
        // name is read from it directly.
        MerchantInfoModifyActivity modify = shortNameChanged(started(code, MerchantInfoModifyActivity.class));
        assertEquals("张三面馆", kept.get("MERCHANTSHORTNAME"));

        // The branch area is picked before the card here; the last test picks bank and branch
        // after everything else.
        modify.findViewById(R.id.tvBankBranchArea).performClick();
        pick(modify, "address", "广东省", "深圳市", "南山区");
        settlementCard(modify, "6222020200112233446", "中国工商银行");
        modify.findViewById(R.id.btnNext).performClick();
        Ui.waitUntil("the change saved", modify::isFinishing);
        assertEquals("修改信息完成", ShadowToast.getTextOfLatestToast());
        // The new card is kept while the account name stays the one registered.
        assertEquals("6222020200112233446", kept.get("BANKCARDNO"));
        assertEquals("张三", kept.get("BANKACCOUNTNAME"));
        // the code screen polls its payment every 10 s until it is closed, into the tests after this one
        Ui.waitUntil("the receipt code", () -> ((ImageView) code.findViewById(R.id.ivQrCode)).getDrawable() != null);
        screen.pause().stop().destroy();
    }

    @Test
    public void aMistypedCardNumberIsRefusedWithTheAppsMessage() {
        ShopSession.INSTANCE.setXinshanshopNo(registered("SUCCESS").get("MERCHANTCODE"));
        // Built with an empty Intent: the change screen works from the shop number in ShopSession
        // alone.
        MerchantInfoModifyActivity modify = shortNameChanged(new Intent());
        // This number differs from the one accepted in the next test only in its last digit.
        type(modify, R.id.etCardNumber, "6222020200112233445");
        // Counting bank lookups before the click lets the test show that the refused number sent
        // none.
        int asked = (int) StandInApp.platform().received().stream().filter(r -> r.route.endsWith("fetchMainBank")).count();
        modify.findViewById(R.id.tvCardBankName).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, StandInApp.platform().received().stream().filter(r -> r.route.endsWith("fetchMainBank")).count());
        // With the card refused, submitting stays disabled.
        assertFalse(modify.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void theCardCanBeSentWhenItsBankAndBranchArePickedLast() {
        ShopSession.INSTANCE.setXinshanshopNo(registered("SUCCESS").get("MERCHANTCODE"));
        MerchantInfoModifyActivity modify = shortNameChanged(new Intent());
        // Area, number, phone and agreement come first and the bank and branch last; that order
        // must still enable submitting.
        modify.findViewById(R.id.tvBankBranchArea).performClick();
        pick(modify, "address", "广东省", "深圳市", "南山区");
        type(modify, R.id.etCardNumber, "6222020200112233446");
        type(modify, R.id.etPhone, "13800138000");
        ((CompoundButton) modify.findViewById(R.id.cbAgreement)).setChecked(true);
        bankAndBranch(modify, "中国工商银行");
        assertTrue(modify.findViewById(R.id.btnNext).isEnabled());
    }

    /** The shop's XinShan merchant as the platform keeps it once registered, in the audit state given. */
    private Map<String, String> registered(String status) {
        Map<String, String> kept = new ConcurrentHashMap<>();
        kept.put("MERCHANTCODE", "XS" + user.shopNo);
        kept.put("MERCHANTNAME", "深圳市张三餐饮店");
        kept.put("MERCHANTSHORTNAME", "张三小吃");
        kept.put("BANKACCOUNTNAME", "张三");
        user.data.put("xs.merchant", kept);
        // The status, for example "SUCCESS" or "FAIL", decides which audit outcome the screens
        // show.
        user.data.put("xs.status", status);
        return kept;
    }

    private MerchantInfoAuditActivity auditFromHome(String status) {
        registered(status);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromHome(main);
        Intent audit = started(main, MerchantInfoAuditActivity.class);
        // The home entry passes the audit status on to the audit screen as the shopStatus extra.
        assertEquals(status, audit.getStringExtra("shopStatus"));
        return Robolectric.buildActivity(MerchantInfoAuditActivity.class, audit).setup().get();
    }

    /** Waits for the screen to start the next one (passing over others it starts, such as a permission request). */
    private static Intent started(Activity screen, Class<?> next) {
        // A one-slot array lets the lambda keep the Intent it took, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        // Each poll consumes one started Intent, so any started before the wanted one are dropped;
        // an Intent without a component counts as not found.
        Ui.waitUntil(next.getSimpleName(), () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null
                && started[0].getComponent() != null && next.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** Opens the change screen and submits a new short name, which takes it to the settlement card. */
    private static MerchantInfoModifyActivity shortNameChanged(Intent intent) {
        // Opened with whatever Intent the caller gives; an empty one also works.
        MerchantInfoModifyActivity modify = Robolectric.buildActivity(MerchantInfoModifyActivity.class, intent).setup().get();
        EditText shortName = modify.findViewById(R.id.etMerchantShortName);
        // The kept short name arriving in the field shows the record has loaded; only then is it
        // replaced.
        Ui.waitUntil("the kept info", () -> "张三小吃".contentEquals(shortName.getText()));
        shortName.setText("张三面馆");
        modify.findViewById(R.id.btnNext).performClick();
        // Step 3 is the settlement card page the callers continue on.
        Ui.waitUntil("the card page", () -> modify.getStep() == 3);
        return modify;
    }

    /** Clicks the home menu's XinShan entry, which the app leaves out of the grid (removeXinshanReceipt), as the grid would. */
    private static void openFromHome(MainActivity main) {
        // The home fragment is found by scanning the attached fragments; if none is a
        // HomeFragment, home stays null and the reflection below fails.
        HomeFragment home = null;
        Ui.waitUntil("the home menu", () -> main.findViewById(R.id.rvHomeFeature) != null
                && ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.rvHomeFeature)).getAdapter() != null);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        // The menu list is read by reflection and the XinShan entry appended, so it always sits at
        // the list's last index.
        List<HomeMenuType> menu = ReflectionHelpers.getField(home, "featureList");
        menu.add(HomeMenuType.HOME_XINSHAN_RECEIPT);
        // The click passes null for parent and view and the appended entry's position; for example
        // a nine-item list gives position 8.
        home.onItemClick(null, null, menu.size() - 1);
    }

    /**
     * Sets the text directly, with no key events; text watchers still run on setText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Also called with MerchantInfoModifyActivity, which is therefore a MerchantInfoAuthActivity.
     * The card number is typed before the bank lookup because the lookup works from the typed
     * number.
     */
    private static void settlementCard(MerchantInfoAuthActivity form, String cardNo, String bank) {
        type(form, R.id.etCardNumber, cardNo);
        bankAndBranch(form, bank);
        type(form, R.id.etPhone, "13800138000");
        ((CompoundButton) form.findViewById(R.id.cbAgreement)).setChecked(true);
    }

    /** Has the typed card's bank looked up, then picks the first branch the chooser lists. */
    private static void bankAndBranch(MerchantInfoAuthActivity form, String bank) {
        // The click sends the typed number for lookup; the returned bank name replaces the label
        // text, which is what is waited for.
        form.findViewById(R.id.tvCardBankName).performClick();
        Ui.waitUntil("the card's bank", () -> bank.contentEquals(((TextView) form.findViewById(R.id.tvCardBankName)).getText()));
        // Picks from the chooser opened by the branch field.
        Ui.pickFirstBranch(form, R.id.tvBranchName);
    }

    /** Picks a picture from the gallery for the slot and waits for its upload. */
    private static void upload(MerchantInfoAuthActivity form, int slot, int shown) {
        // The slot's click offers a dialog, whose negative button is the gallery choice.
        form.findViewById(slot).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the chosen action start the gallery request before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        // Using the slot's resource id keeps each slot's URI distinct.
        Uri photo = Uri.parse("content://media/external/images/media/" + slot);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Each slot gets its own colour: alpha forced opaque and the other 24 bits taken from the
        // low bits of the slot id.
        bitmap.eraseColor(0xff000000 | slot);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The app reads the picked picture through its content resolver, so the JPEG bytes are
        // registered under the URI before the result is delivered.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // The reload control appears only once the picture has been uploaded.
        Ui.waitUntil("the upload", () -> form.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    private static void pick(Activity screen, String tag, String... names) {
        Ui.pick((FragmentActivity) screen, tag, names);
        // The picker dialog closing is waited for, so the next step starts only after the last
        // level was taken.
        Ui.waitUntil("the pick", () -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) == null);
    }
}
