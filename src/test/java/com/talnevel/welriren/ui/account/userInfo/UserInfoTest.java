package com.talnevel.welriren.ui.account.userInfo;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UserInfoTest {

    @Test
    public void theUsersDetailsAreShown() {
        // a real-named owner (张三) whose shop trades in 广东省深圳市南山区
        Store.User user = Accounts.realNamedShop();
        user.shopName = "老街便利店";
        user.data.put("rn.status", "02");
        user.data.put("region.address", "科技园南区1栋");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // its own shop's name: ShopSession keeps the county an earlier test's shop left there
        Ui.waitUntil("the shop's details", () -> user.shopName.equals(ShopSession.INSTANCE.getShopName()));
        ((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlUserInfo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals("老街便利店", text(info, R.id.tvShopName));
        assertEquals(user.phone.substring(0, 3) + "****" + user.phone.substring(7), text(info, R.id.tvShopPhone));
        assertEquals(user.shopNo, text(info, R.id.tvShopNo));
        assertEquals("广东省深圳市南山区", text(info, R.id.tvShopRegion));
        assertEquals("科技园南区1栋", text(info, R.id.tvShopAddress));
        assertEquals("*三", text(info, R.id.tvShopAuthName));
        assertEquals("440305********1234", text(info, R.id.tvShopAuthIdCard));
    }

    private static String text(UserInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
