/*
 * Drives the scan-code payment screens through Robolectric, building each next screen from the
 * intent the previous one started and delivering results back up the chain by hand. Fixture values
 * are written into the platform store's user data before a screen starts. The shared WeChat status
 * view is polled after each result, since the screens load asynchronously. The long test walks the
 * whole opening: business information, settlement card, the stored report, then the four pictures.
 * The shorter tests cover the validation toasts and the WeChat code-saving screen. The click
 * helper searches a dialog's view tree for a button by its text.
 */
package com.talnevel.welriren.ui.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CaptureResult;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.ScanBusinessFillerGridAdapter;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.scan.scanBusinessImage.ScanBusinessImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The newer scan-code payment screens, started as Android starts their registered activities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PaymentTypeActivityTest {

    /**
     * The types show the shop's WeChat and Alipay state; with WeChat open but its four elements
     * unchecked, the scan-pay row leads to the owner's credit card, and once that is checked WeChat
     * shows plainly open.
     */
    @Test
    public void thePaymentTypesShowTheirStateAndLeadToTheFourElementCheck() {
        // Seeds the owner name, the certificate number and the WeChat flag before
        // PaymentTypeActivity starts, so its first load sees them.
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.name = "张三";
        user.data.put("rn.certNo", "440305199001011234");
        user.data.put("scan.dy.wx", "1");
        PaymentTypeActivity types = Robolectric.buildActivity(PaymentTypeActivity.class).setup().get();
        TextView weChat = types.findViewById(R.id.tvWeChatStatus);
        // The expected text means WeChat is open but its four elements are not yet checked; that
        // state decides where the scan-pay row leads.
        Ui.waitUntil("the WeChat state", () -> "已开通,四要素未认证".contentEquals(weChat.getText()));
        assertEquals("扫码T0到账开通成功", ((TextView) types.findViewById(R.id.tvWeChatStatusHint)).getText().toString());
        assertEquals("未开通", ((TextView) types.findViewById(R.id.tvAliPayStatus)).getText().toString());

        types.findViewById(R.id.rlScanPay).performClick();
        Intent toCard = shadowOf(types).getNextStartedActivity();
        // Built from the intent the row started, so the card screen is the one PaymentTypeActivity
        // chose for this state.
        ScanBusinessCardActivity card = Robolectric.buildActivity(ScanBusinessCardActivity.class, toCard).setup().get();
        // The account name is filled from the user's name seeded above.
        Ui.waitUntil("the owner", () -> "张三".contentEquals(((TextView) card.findViewById(R.id.etCardAccountName)).getText()));
        ((EditText) card.findViewById(R.id.etCardNumber)).setText("6225880212345678");
        // Tapping the bank-name field fills the issuer from the typed card number; the wait covers
        // that lookup.
        card.findViewById(R.id.tvCardBankName).performClick();
        Ui.waitUntil("the issuer", () -> "招商银行".contentEquals(((TextView) card.findViewById(R.id.tvCardBankName)).getText()));
        ((EditText) card.findViewById(R.id.etCardPhone)).setText("13800138000");
        card.findViewById(R.id.btnReceiveCardAdd).performClick();
        // The card screen finishing is taken as the sign that the check went through; the toast
        // confirms it.
        Ui.waitUntil("the card is checked", card::isFinishing);
        assertEquals("鉴权成功", ShadowToast.getTextOfLatestToast());
        // Hands the types screen a result for the card intent. Code 0 is RESULT_CANCELED, yet the
        // WeChat text must still change to plainly open.
        shadowOf(types).receiveResult(toCard, 0, null);
        Ui.waitUntil("WeChat open", () -> "已开通".contentEquals(weChat.getText()));
    }

    /**
     * While WeChat is not open, the scan-pay row leads through the business information and the
     * settlement card to the platform, then to the pictures; once they are in, the types show
     * Alipay open and WeChat's pictures in audit.
     */
    @Test
    public void aMerchantOpensScanCodePaymentWithBusinessInformationAndPictures() {
        // realNamedShop returns the user record, which is kept so the stored report can be read
        // later.
        Store.User user = Accounts.realNamedShop();
        PaymentTypeActivity types = Robolectric.buildActivity(PaymentTypeActivity.class).setup().get();
        TextView weChat = types.findViewById(R.id.tvWeChatStatus);
        Ui.waitUntil("the WeChat state", () -> "未开通".contentEquals(weChat.getText()));
        types.findViewById(R.id.rlScanPay).performClick();
        Intent toInformation = shadowOf(types).getNextStartedActivity();
        // Every later screen is built from the intent its parent started; the same intents are
        // used when results are sent back at the end.
        BusinessInformationActivity information = Robolectric.buildActivity(BusinessInformationActivity.class, toInformation).setup().get();
        Ui.waitUntil("the owner", () -> "张三".contentEquals(((TextView) information.findViewById(R.id.tvBankUserName)).getText()));
        // The area comes prefilled from the shop's data, not from input.
        assertEquals("广东省深圳市南山区", ((TextView) information.findViewById(R.id.tvScanShopArea)).getText().toString());
        ((EditText) information.findViewById(R.id.etScanShopShort)).setText("张三小吃");
        ((EditText) information.findViewById(R.id.etScanShopAddress)).setText("科技园路1号");
        ((EditText) information.findViewById(R.id.tvScanShopRange)).setText("中式餐饮");
        // The deadline field opens a dialog whose confirm button is found by its text through
        // click, then an AlertDialog whose positive answer is taken here. The negative test below
        // shows that positive means long-term.
        information.findViewById(R.id.tvShopAuthIdCardDeadline).performClick();
        click((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        information.findViewById(R.id.rlScanShopWeChatType).performClick();
        // Each industry is chosen in three levels; the Alipay one is waited on because the last
        // pick sets its text asynchronously.
        Ui.pick(information, "Mcc", "餐饮娱乐", "餐饮", "中式餐馆");
        information.findViewById(R.id.rlScanShopAliPayType).performClick();
        Ui.pick(information, "Mcc", "零售批发", "百货", "便利店");
        Ui.waitUntil("the Alipay industry", () -> "便利店".contentEquals(((TextView) information.findViewById(R.id.tvScanShopAliPayType)).getText()));

        information.findViewById(R.id.btnShopInfoAdd).performClick();
        Intent toCommit = shadowOf(information).getNextStartedActivity();
        CommitBusinessActivity commit = Robolectric.buildActivity(CommitBusinessActivity.class, toCommit).setup().get();
        // The settlement card number is shown from the shop's data and is not typed.
        assertEquals("6222020200112233445", ((TextView) commit.findViewById(R.id.tvBankCardNumber)).getText().toString());
        commit.findViewById(R.id.tvBankCardAddress).performClick();
        // A branch area is required before submitting, so it is picked and waited for.
        Ui.pick(commit, "address", "广东省", "深圳市", "南山区");
        Ui.waitUntil("the branch area", () -> ((TextView) commit.findViewById(R.id.tvBankCardAddress)).length() > 0);
        commit.findViewById(R.id.btnShopBankAdd).performClick();
        Ui.waitUntil("the opening is taken", commit::isFinishing);
        @SuppressWarnings("unchecked")
        Map<String, String> report = (Map<String, String>) user.data.get("scan.reportNew");
        assertEquals("5499", report.get("ALIPAYINDUSTRID"));
        assertEquals("2099-12-31", report.get("IDNOVALIDEND"));

        // Permissions are granted before the picture screen starts, so its tiles go on to the
        // camera and not to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanBusinessImageActivity pictures = Robolectric.buildActivity(ScanBusinessImageActivity.class,
                shadowOf(commit).getNextStartedActivity()).setup().get();
        RecyclerView grid = pictures.findViewById(R.id.rvBusinessFillingUploadImage);
        // Four pictures are asked for; the loop below assumes exactly four tiles.
        Ui.waitUntil("the pictures asked for", () -> grid.getAdapter().getItemCount() == 4);
        for (int tile = 0; tile < 4; tile++) {
            grid.scrollToPosition(tile);
            // A forced layout after scrolling makes the tile's view holder exist, since
            // findViewHolderForAdapterPosition returns null for positions not laid out.
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the dialog's answer start the camera before the started
            // intents are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent camera = shadowOf(pictures).getNextStartedActivityForResult().intent;
            // Intents started for result that are not AuthCameraActivity are skipped until the
            // camera one is found; this assumes one was queued.
            while (!AuthCameraActivity.class.getName().equals(camera.getComponent().getClassName())) {
                camera = shadowOf(pictures).getNextStartedActivityForResult().intent;
            }
            CaptureResult.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each tile gets different Base64 bytes, so no two pictures are alike.
            CaptureResult.base64Image = java.util.Base64.getEncoder().encodeToString(("picture " + tile).getBytes());
            // -1 is RESULT_OK; CaptureResult's static bitmap and Base64 text are set just before
            // this result is delivered.
            shadowOf(pictures).receiveResult(camera, -1, null);
            // A copy is needed because the lambda may only capture an effectively final variable,
            // which tile is not.
            int shown = tile;
            Ui.waitUntil("picture " + tile + " is taken",
                    () -> ((ScanBusinessFillerGridAdapter) grid.getAdapter()).getData().get(shown).getUploadPic());
        }
        pictures.findViewById(R.id.btnSubmit).performClick();
        Ui.waitUntil("the pictures are submitted", pictures::isFinishing);
        assertEquals("图片提交成功", ShadowToast.getTextOfLatestToast());
        // After submitting, the picture screen goes on to the card screen.
        assertEquals(ScanBusinessCardActivity.class.getName(), shadowOf(pictures).getNextStartedActivity().getComponent().getClassName());

        // Results go back up the chain in reverse order, ending at the types screen, whose WeChat
        // and Alipay texts then show the new state.
        shadowOf(information).receiveResult(toCommit, 0, null);
        shadowOf(types).receiveResult(toInformation, 0, null);
        Ui.waitUntil("WeChat's pictures in audit", () -> "已开通，图片审核中".contentEquals(weChat.getText()));
        assertEquals("已开通", ((TextView) types.findViewById(R.id.tvAliPayStatus)).getText().toString());
    }

    @Test
    public void aMissingShortNameIsRefusedWithTheAppsMessage() {
        // A plain logged-in user, not a real-named shop, so the short name is the first check that
        // fails.
        Accounts.loggedIn();
        BusinessInformationActivity information = Robolectric.buildActivity(BusinessInformationActivity.class).setup().get();
        // Waits for the shop's details to load so the click hits the validation and does not race
        // the loading.
        Ui.waitUntil("the shop's details", () -> ((TextView) information.findViewById(R.id.tvScanShopTel)).length() > 0);
        information.findViewById(R.id.btnShopInfoAdd).performClick();
        assertEquals("请输入商户简称", ShadowToast.getTextOfLatestToast());
        // No intent was started, so the refusal stopped the flow.
        assertNull(shadowOf(information).getNextStartedActivity());
    }

    /** An ID validity with its start picked, not long-term and no end picked, asks for the validity. */
    @Test
    public void anIdValidityWithoutItsEndIsAskedFor() {
        Accounts.realNamedShop();
        BusinessInformationActivity information = Robolectric.buildActivity(BusinessInformationActivity.class).setup().get();
        Ui.waitUntil("the owner", () -> "张三".contentEquals(((TextView) information.findViewById(R.id.tvBankUserName)).getText()));
        ((EditText) information.findViewById(R.id.etScanShopShort)).setText("张三小吃");
        information.findViewById(R.id.tvShopAuthIdCardDeadline).performClick();
        click((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        information.findViewById(R.id.btnShopInfoAdd).performClick();
        assertEquals("请选择身份证有效期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(information).getNextStartedActivity());
    }

    @Test
    public void theWeChatCertificationSavesItsCodeToThePhone() {
        Accounts.loggedIn();
        // Only the storage write permission is granted, which the save button needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeChatCertificationActivity certification = Robolectric.buildActivity(WeChatCertificationActivity.class).setup().get();
        assertEquals("微信商户认证", ((TextView) certification.findViewById(R.id.tvTitleBarCenter)).getText().toString());
        certification.findViewById(R.id.btnSaveToPhone).performClick();
        assertEquals("图片已保存，快去微信识别认证吧！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the whole view tree depth first and clicks every Button whose text matches, not just
     * the first one; a group with no match does nothing.
     */
    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                click((ViewGroup) child, text);
            }
        }
    }
}
