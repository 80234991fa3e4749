package com.talnevel.welriren.ui.account.register;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UploadShopInfoActivityTest {

    /** The owner's name, ID number and credit card are checked, the shop's details follow, and the real name has passed. */
    @Test
    public void aMerchantPassesTheRealNameWithoutTheFaceCheck() {
        Store.User user = StandInApp.platform().store().user(Accounts.loggedIn());
        UploadShopInfoActivity form = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etShopRealName)).setText("李四");
        ((EditText) form.findViewById(R.id.etShopIdCardNum)).setText("440305199202023456");
        ((EditText) form.findViewById(R.id.etShopCreditCardNumber)).setText("6258091234567890");
        ((EditText) form.findViewById(R.id.etShopCreditCardPhone)).setText("13912345678");
        form.findViewById(R.id.tvShopRegion).performClick();
        for (String level : new String[]{"广东省", "深圳市", "南山区"}) {
            Ui.waitUntil(level + " is listed", () -> find(form, level) != null);
            find(form, level).performClick();
        }
        TextView region = form.findViewById(R.id.tvShopRegion);
        Ui.waitUntil("the region is shown", () -> "广东省深圳市南山区".contentEquals(region.getText()));
        ((EditText) form.findViewById(R.id.etShopAddress)).setText("科技园2号");
        ((CheckBox) form.findViewById(R.id.cbProtocol)).setChecked(true);

        form.findViewById(R.id.btnCommitShopInfo).performClick();
        Ui.waitUntil("the details saved", form::isFinishing);
        assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("02", user.data.get("rn.status"));
        assertEquals("440305199202023456", user.data.get("rn.certNo"));
        assertEquals("李四", user.name);
    }

    private static View find(UploadShopInfoActivity activity, String name) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("address");
        return dialog == null || dialog.getDialog() == null ? null : findText(dialog.getDialog().getWindow().getDecorView(), name);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()
                && view.getId() == R.id.tvTextName) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
