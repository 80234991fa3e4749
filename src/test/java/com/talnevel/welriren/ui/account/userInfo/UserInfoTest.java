package com.talnevel.welriren.ui.account.userInfo;

import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UserInfoTest {

    @Test
    public void theUsersDetailsAreShown() {
        String phone = Accounts.registered();
        Store.User user = StandInApp.platform().store().user(phone);
        user.shopName = "老街便利店";
        Accounts.logIn(phone, Accounts.PASSWORD);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("老街便利店", ((TextView) info.findViewById(R.id.tvShopName)).getText().toString());
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) info.findViewById(R.id.tvShopPhone)).getText().toString());
        assertEquals(user.shopNo, ((TextView) info.findViewById(R.id.tvShopNo)).getText().toString());
    }
}
