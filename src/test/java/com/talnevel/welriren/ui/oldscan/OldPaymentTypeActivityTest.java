package com.talnevel.welriren.ui.oldscan;

import android.Manifest;
import android.content.Intent;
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
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        user.data.put("scan.wx", "1");
        OldPaymentTypeActivity types = Robolectric.buildActivity(OldPaymentTypeActivity.class).setup().get();
        TextView weChat = types.findViewById(R.id.tvWeChatStatus);
        Ui.waitUntil("the WeChat state", () -> "已开通".contentEquals(weChat.getText()));
        assertEquals("未开通", ((TextView) types.findViewById(R.id.tvAliPayStatus)).getText().toString());

        types.findViewById(R.id.relShowAndHidden).performClick();
        Intent certification = shadowOf(types).getNextStartedActivity();
        assertEquals(OldWeChatCertificationActivity.class.getName(), certification.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(OldWeChatCertificationActivity.class, certification).setup().get()
                .findViewById(R.id.btnSaveToPhone).performClick();
        assertEquals("图片已保存，快去微信识别认证吧！", ShadowToast.getTextOfLatestToast());
        // Alipay is not open yet, so the scan-pay row leads to opening it.
        types.findViewById(R.id.rlScanPay).performClick();
        assertEquals(OldBusinessInformationActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
    }
}
