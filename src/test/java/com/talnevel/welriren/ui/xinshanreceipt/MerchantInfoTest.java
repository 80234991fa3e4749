package com.talnevel.welriren.ui.xinshanreceipt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.display.HomeMenuType;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.ChooseBankBranchActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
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

    /** A logged-in merchant whose real name the platform holds, as the real-name screens leave it. */
    @Before
    public void logIn() {
        user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.name = "张三";
        user.data.put("rn.certNo", "440305199001011234");
        user.data.put("rn.legal", Collections.singletonMap("IDVALIDITYPERIOD", "20200101-20400101"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aMerchantWithoutAShopIsOfferedItAndSubmitsTheInfoForAudit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromHome(main);
        Ui.waitUntil("the offer", () -> main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog") != null);
        View offer = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog")).getView();
        ((CompoundButton) offer.findViewById(R.id.cbAgreement)).setChecked(true);
        offer.findViewById(R.id.tvYesOpened).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantInfoAuthActivity.class.getName(), opened.getComponent().getClassName());

        MerchantInfoAuthActivity form = Robolectric.buildActivity(MerchantInfoAuthActivity.class, opened).setup().get();
        type(form, R.id.etMerchantName, "深圳市张三餐饮店");
        type(form, R.id.etMerchantShortName, "张三小吃");
        type(form, R.id.etAddress, "科技园路1号");
        type(form, R.id.etEmail, "zhangsan@example.com");
        form.findViewById(R.id.tvShopArea).performClick();
        pick(form, "address", "广东省", "深圳市", "南山区");
        form.findViewById(R.id.tvBusinessType).performClick();
        pick(form, "Mcc", "餐饮娱乐", "餐饮", "中式餐馆");
        form.findViewById(R.id.btnNext).performClick();

        upload(form, R.id.idCardFront, R.id.reloadCardFront);
        upload(form, R.id.idCardBack, R.id.reloadCardBack);
        Ui.waitUntil("the ID card read", () -> "440305199001011234".contentEquals(((TextView) form.findViewById(R.id.tvIdCardRecogniseNumber)).getText()));
        type(form, R.id.etIdCardRecogniseArea, "深圳市南山区科技园");
        form.findViewById(R.id.btnNext).performClick();

        settlementCard(form, "6228480402564890018", "中国农业银行");
        upload(form, R.id.bankCard, R.id.reloadBankCard);
        form.findViewById(R.id.btnNext).performClick();
        Ui.waitUntil("the info submitted", form::isFinishing);
        assertEquals("资料提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        Map<?, ?> kept = (Map<?, ?>) user.data.get("xs.merchant");
        assertEquals("张三小吃", kept.get("MERCHANTSHORTNAME"));
        assertEquals("5812", kept.get("MCCCODE"));
        assertEquals("张三", kept.get("LEGALNAME"));
        assertEquals("REGING", user.data.get("xs.status"));

        MerchantInfoAuditActivity audit = Robolectric.buildActivity(MerchantInfoAuditActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals("系统审核中", ((TextView) audit.findViewById(R.id.tvMerchantStatus)).getText().toString());
    }

    /** Clicks the home menu's XinShan entry, which the app leaves out of the grid (removeXinshanReceipt), as the grid would. */
    private static void openFromHome(MainActivity main) {
        HomeFragment home = null;
        Ui.waitUntil("the home menu", () -> main.findViewById(R.id.rvHomeFeature) != null
                && ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.rvHomeFeature)).getAdapter() != null);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        List<HomeMenuType> menu = ReflectionHelpers.getField(home, "featureList");
        menu.add(HomeMenuType.HOME_XINSHAN_RECEIPT);
        home.onItemClick(null, null, menu.size() - 1);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void settlementCard(MerchantInfoAuthActivity form, String cardNo, String bank) {
        type(form, R.id.etCardNumber, cardNo);
        form.findViewById(R.id.tvCardBankName).performClick();
        Ui.waitUntil("the card's bank", () -> bank.contentEquals(((TextView) form.findViewById(R.id.tvCardBankName)).getText()));
        form.findViewById(R.id.tvBranchName).performClick();
        Intent branchIntent = shadowOf(form).getNextStartedActivity();
        ChooseBankBranchActivity chooser = Robolectric.buildActivity(ChooseBankBranchActivity.class, branchIntent).setup().get();
        ListView branches = chooser.findViewById(R.id.lvBranchList);
        Ui.waitUntil("the branches", () -> branches.getAdapter() != null && branches.getAdapter().getCount() > 0);
        branches.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(branchIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        type(form, R.id.etPhone, "13800138000");
        ((CompoundButton) form.findViewById(R.id.cbAgreement)).setChecked(true);
    }

    /** Picks a picture from the gallery for the slot and waits for its upload. */
    private static void upload(MerchantInfoAuthActivity form, int slot, int shown) {
        form.findViewById(slot).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/" + slot);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000 | slot);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Ui.waitUntil("the upload", () -> form.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    private static void pick(Activity screen, String tag, String... names) {
        for (String name : names) {
            Ui.waitUntil(name + " is listed", () -> find(screen, tag, name) != null);
            find(screen, tag, name).performClick();
        }
        Ui.waitUntil("the pick", () -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private static View find(Activity screen, String tag, String name) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null ? null : findText(dialog.getDialog().getWindow().getDecorView(), name);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown() && view.getId() == R.id.tvTextName) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
