/*
 * Two Robolectric tests of the older scan-code payment setup against the platform that StandInApp
 * serves. The first marks WeChat open for a logged-in account and follows the certification row
 * and the scan-pay row. The second starts from a real-named shop and walks OldPaymentTypeActivity,
 * OldBusinessInformationActivity and OldCommitBusinessActivity, building each screen from the
 * intent the one before it started. Results are passed back by hand with receiveResult, first to
 * the information screen and then to the types screen, after which both channels must show open.
 */
package com.talnevel.welriren.ui.oldscan;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OldPaymentTypeActivityTest {

    /**
     * The scan-code payment types show the shop's WeChat and Alipay state; an open WeChat offers its
     * certification (its mini-program code saved to the phone), and while one is closed the scan-pay
     * row leads to opening it.
     */
    @Test
    public void thePaymentTypesShowTheirWeChatAndAlipayState() {
        // Setting scan.wx to 1 makes the platform report WeChat open, while Alipay stays closed.
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.data.put("scan.wx", "1");
        OldPaymentTypeActivity types = Robolectric.buildActivity(OldPaymentTypeActivity.class).setup().get();
        TextView weChat = types.findViewById(R.id.tvWeChatStatus);
        // contentEquals compares the CharSequence directly, without converting it with toString.
        Ui.waitUntil("the WeChat state", () -> "已开通".contentEquals(weChat.getText()));
        assertEquals("未开通", ((TextView) types.findViewById(R.id.tvAliPayStatus)).getText().toString());

        // With WeChat open, this row starts the certification screen.
        types.findViewById(R.id.relShowAndHidden).performClick();
        Intent certification = shadowOf(types).getNextStartedActivity();
        assertEquals(OldWeChatCertificationActivity.class.getName(), certification.getComponent().getClassName());
        // The permission is granted first, so saving the picture goes ahead without a prompt and
        // ends with the success toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(OldWeChatCertificationActivity.class, certification).setup().get()
                .findViewById(R.id.btnSaveToPhone).performClick();
        assertEquals("图片已保存，快去微信识别认证吧！", ShadowToast.getTextOfLatestToast());
        // Alipay is not open yet, so the scan-pay row leads to opening it.
        types.findViewById(R.id.rlScanPay).performClick();
        assertEquals(OldBusinessInformationActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * While a channel is closed, the scan-pay row leads through the shop's business details and the
     * bank-reserved phone to the platform, which opens both channels; the list then shows them open.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aMerchantOpensScanCodePaymentWithTheShopsDetails() {
        // This user comes with a real name and an area that the screens prefill, as the
        // holder-name and area assertions below show.
        Store.User user = Accounts.realNamedShop();
        OldPaymentTypeActivity types = Robolectric.buildActivity(OldPaymentTypeActivity.class).setup().get();
        TextView alipay = types.findViewById(R.id.tvAliPayStatus);
        Ui.waitUntil("the Alipay state", () -> "未开通".contentEquals(alipay.getText()));
        types.findViewById(R.id.rlScanPay).performClick();
        Intent toInformation = shadowOf(types).getNextStartedActivity();
        OldBusinessInformationActivity information = Robolectric.buildActivity(OldBusinessInformationActivity.class, toInformation).setup().get();
        // The information screen has its data once the phone field shows the user's phone.
        Ui.waitUntil("the shop's phone", () -> user.phone.contentEquals(((TextView) information.findViewById(R.id.tvScanShopTel)).getText()));
        ((EditText) information.findViewById(R.id.etScanShopShort)).setText("张三小吃");
        ((EditText) information.findViewById(R.id.etScanShopAddress)).setText("科技园路1号");
        ((EditText) information.findViewById(R.id.tvScanShopRange)).setText("中式餐饮");
        information.findViewById(R.id.rlScanShopWeChatType).performClick();
        // Ui.pick gets the picker's tag and three levels; the row then shows the last level
        // chosen.
        Ui.pick(information, "Mcc", "餐饮娱乐", "餐饮", "中式餐馆");
        Ui.waitUntil("the WeChat industry", () -> "中式餐馆".contentEquals(((TextView) information.findViewById(R.id.tvScanShopWeChatType)).getText()));
        information.findViewById(R.id.rlScanShopAliPayType).performClick();
        Ui.pick(information, "Mcc", "零售批发", "百货", "便利店");
        Ui.waitUntil("the Alipay industry", () -> "便利店".contentEquals(((TextView) information.findViewById(R.id.tvScanShopAliPayType)).getText()));
        // The area is not picked here; it comes prefilled from the real-named shop.
        assertEquals("广东省深圳市南山区", ((TextView) information.findViewById(R.id.tvScanShopArea)).getText().toString());

        information.findViewById(R.id.btnShopInfoAdd).performClick();
        Intent toCommit = shadowOf(information).getNextStartedActivity();
        OldCommitBusinessActivity commit = Robolectric.buildActivity(OldCommitBusinessActivity.class, toCommit).setup().get();
        // The account holder's name is prefilled from the real-name record, not typed.
        assertEquals("张三", ((TextView) commit.findViewById(R.id.tvBankUserName)).getText().toString());
        ((EditText) commit.findViewById(R.id.etBankCardPhone)).setText("13800138000");
        commit.findViewById(R.id.tvBankCardAddress).performClick();
        Ui.pick(commit, "address", "广东省", "深圳市", "南山区");
        // A non-empty label shows that the picked branch area reached the row.
        Ui.waitUntil("the branch area", () -> ((TextView) commit.findViewById(R.id.tvBankCardAddress)).length() > 0);
        commit.findViewById(R.id.btnShopBankAdd).performClick();
        Ui.waitUntil("the opening is taken", commit::isFinishing);
        // -1 is Activity.RESULT_OK, set by the commit screen before it finished.
        assertEquals(-1, shadowOf(commit).getResultCode());
        // The platform keeps the submitted fields under scan.report. The short name, the Alipay
        // industry code for the picked category and the county id of the picked area must match.
        Map<String, String> report = (Map<String, String>) user.data.get("scan.report");
        assertEquals("张三小吃", report.get("SHORTNAME"));
        assertEquals("5499", report.get("ALIPAYINDUSTRID"));
        assertEquals("440305", report.get("COUNTYID"));

        // Results are delivered innermost first, the order in which the back stack would return
        // them.
        shadowOf(information).receiveResult(toCommit, -1, null);
        shadowOf(types).receiveResult(toInformation, -1, null);
        Ui.waitUntil("both channels open", () -> "已开通".contentEquals(alipay.getText())
                && "已开通".contentEquals(((TextView) types.findViewById(R.id.tvWeChatStatus)).getText()));
    }
}
