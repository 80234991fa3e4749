package com.talnevel.welriren.ui.main;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.ui.account.DealingDetailActivity;
import com.talnevel.welriren.ui.account.OrderTicketActivity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.message.MessageActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.ui.webview.H5JsBridge;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import standin.platform.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from a logged-in session: each tab shows what the platform stand-in answered,
 * the messages screen lists the shop's messages, a web page opens, and a pushed message arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h800dp")
public class MainActivityTest {
    private Store store;
    private Store.User user;

    @Before
    public void logIn() {
        store = StandInApp.platform().store();
        String phone = Accounts.registered();
        user = store.user(phone);
        // The suffix comes from the phone's digits after index 7, which keeps shop names apart
        // between accounts.
        user.shopName = "小店" + phone.substring(7);
        // Logs in before each test so the main screen opens with a session.
        Accounts.logIn(phone, Accounts.PASSWORD);
    }

    @After
    public void clearPlatformContent() {
        // Each global setting some test may set; setting null clears it. Per-account data lives on
        // `user` instead.
        for (String setting : new String[]{"home.banners", "home.marquee", "home.marquee.url", "ad.image", "home.notices", "insurance.popup"}) {
            store.set(setting, null);
        }
    }

    @Test
    public void homeTabShowsTheBannersMenuAndNoticeLine() {
        // Two space-separated entries, each an image and a link joined by '|', so the banner
        // should end up with two pages.
        store.set("home.banners", "http://127.0.0.1/banner1.png|https://act.example/1 http://127.0.0.1/banner2.png|https://act.example/2");
        store.set("home.marquee", "春节期间到账时间顺延");
        MainActivity main = open();
        TextView marquee = main.findViewById(R.id.tvMainHomeBroadcast);
        Ui.waitUntil("the notice line", () -> "春节期间到账时间顺延".equals(marquee.getText().toString()));
        Banner banner = main.findViewById(R.id.bannerHomeTop);
        // The banner's first child is its ViewPager, whose adapter count gives the number of
        // banner pages.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        Ui.waitUntil("the banners", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        RecyclerView menu = main.findViewById(R.id.rvHomeFeature);
        // Polls until the menu's last entry is bound, then checks there are exactly four.
        Ui.waitUntil("the menu", () -> menu.getAdapter() != null && texts(menu).contains("增值业务"));
        assertEquals(4, menu.getAdapter().getItemCount());
        assertTrue(texts(menu).toString(), texts(menu).containsAll(java.util.Arrays.asList("收款", "卡认证", "开通扫码")));

        // Clicking the first page should open the web screen with the first entry's link as "url".
        pages.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://act.example/1", page.getStringExtra("url"));
    }

    /** Android's geocoder with an address for where the phone is (Robolectric's answers each instance apart). */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        /**
         * Static so a test can set it before the activity creates its geocoder. Every instance
         * answers the same list, which is empty by default.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app go on to reverse geocoding.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the list as set, whatever the coordinates and `maxResults`.
            return found;
        }
    }

    @Test
    @Config(shadows = ShadowCityGeocoder.class)
    public void homeTabShowsThePhonesCityAndSwitchesTheShopsTradeRegionToIt() {
        // The shop's trade region starts in a different city, so the app has a switch to offer.
        user.data.put("region.city", "北京市");
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission lets locating run without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.93);
        // Gives the GPS provider a fix for the app to read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setAddressLine(0, "广东省深圳市南山区科技园");
        ShadowCityGeocoder.found = Collections.singletonList(address);
        MainActivity main = open();
        TextView city = main.findViewById(R.id.tvLocation);
        // Clicking the city field starts a locate, whose result replaces the field's text.
        city.performClick();
        Ui.waitUntil("the city", () -> "深圳市".equals(city.getText().toString()));
        // The located city is also kept in the app-wide location info.
        assertEquals("深圳市", AppGlobal.locationInfo.getCity());
        // the home screen locates by itself too; a region answer that came while the click's
        // location ran asks with "定位中...", and the answer to the located city asks after it
        Ui.waitUntil("the question to switch", () -> dialog(main, "s") != null
                && String.join("", texts(dialog(main, "s").getView())).contains("深圳市"));
        DialogFragment ask = dialog(main, "s");
        assertTrue(texts(ask.getView()).toString(), String.join("", texts(ask.getView())).contains("当前定位\"深圳市\""));
        ask.getView().findViewById(R.id.btnConfirm).performClick();
        Ui.waitUntil("the trade region", () -> "深圳市".equals(user.data.get("region.city")));
        assertEquals("南山区", user.data.get("region.county"));
    }

    @Test
    public void declinedInsuranceOfferIsFollowedByTheAdAndThePlatformsNotice() {
        // Three settings that should surface one after another: the insurance offer, then the ad,
        // then the notice.
        store.set("insurance.popup", "true");
        store.set("ad.image", "http://127.0.0.1/ad-spring.png");
        store.set("home.notices", "系统维护|今晚22:00至24:00暂停交易");
        MainActivity main = open();
        Ui.waitUntil("the insurance offer", () -> dialog(main, "InsuranceOpenDialog") != null);
        // Declining the offer must let the ad dialog follow.
        dialog(main, "InsuranceOpenDialog").getView().findViewById(R.id.tvNoOpened).performClick();
        Ui.waitUntil("the ad", () -> dialog(main, "getMainAdSuccess") != null);
        // Closing the ad lets the notice, tagged "s", follow.
        dialog(main, "getMainAdSuccess").getView().findViewById(R.id.ivShutDown).performClick();
        Ui.waitUntil("the notice", () -> dialog(main, "s") != null);
        // The notice setting is a title and a body joined by '|', so each should show as its own
        // text.
        List<String> notice = texts(dialog(main, "s").getView());
        assertTrue(notice.toString(), notice.contains("系统维护") && notice.contains("今晚22:00至24:00暂停交易"));
    }

    @Test
    public void dealingTabListsThisMonthsTradesNewestFirst() throws Exception {
        // Today's year and month. T2 and T3 fall in the current month while T1 does not, so two
        // rows are expected.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        user.trades.add(trade("T1", "20200105093000", "01", "12.00"));
        user.trades.add(trade("T2", month + "01080000", "04", "300.00"));
        user.trades.add(trade("T3", month + "02090000", "08", "45.50"));
        MainActivity main = open();
        tab(main, 1);
        RecyclerView list = main.findViewById(R.id.rvDealHistory);
        // Checks both the item count and the child count, so both rows are laid out before their
        // texts are read.
        Ui.waitUntil("the trades", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        List<String> first = texts(list.getChildAt(0)), second = texts(list.getChildAt(1));
        // Newest first: T3, dated the 2nd, comes above T2, dated the 1st. Type "08" shows as 云闪付
        // and "04" as 刷卡T0.
        assertTrue(first.toString(), first.contains("45.50") && first.contains("云闪付"));
        assertTrue(second.toString(), second.contains("300.00") && second.contains("刷卡T0"));
        assertEquals(user.shopName, ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());

        // the newest trade's e-signed ticket, a page of the platform
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DealingDetailActivity.class.getName(), detail.getComponent().getClassName());
        DealingDetailActivity trade = Robolectric.buildActivity(DealingDetailActivity.class, detail).setup().get();
        // The title bar's right button opens the trade's ticket screen.
        trade.findViewById(R.id.tvTitleBarRight).performClick();
        OrderTicketActivity ticket = Robolectric.buildActivity(OrderTicketActivity.class, shadowOf(trade).getNextStartedActivity()).setup().get();
        String page = read(shadowOf(find(ticket.findViewById(R.id.llContainer), WebView.class)).getLastLoadedUrl());
        assertTrue(page, page.contains("<dd>T3</dd>") && page.contains("<dd>RMB 45.50</dd>") && page.contains(user.shopName));
    }

    @Test
    public void userTabShowsTheShopAndMaskedPhone() {
        // Set before `open`, so the shop details request returns this name.
        user.shopName = "星光便利店" + user.phone.substring(7);
        MainActivity main = open();
        Ui.waitUntil("the shop's details", () -> user.shopName.equals(ShopSession.INSTANCE.getShopName()));
        tab(main, 3);
        assertEquals(user.shopName, ((TextView) main.findViewById(R.id.tvShopName)).getText().toString());
        // The masked phone keeps digits 0–2, puts four stars in place of digits 3–6, and keeps
        // digits 7 onward.
        assertEquals(user.phone.substring(0, 3) + "****" + user.phone.substring(7),
                ((TextView) main.findViewById(R.id.tvShopPhone)).getText().toString());
    }

    @Test
    public void mallTabOpensTheMallPageForThisPhone() {
        MainActivity main = open();
        tab(main, 2);
        // The mall tab's web view sits somewhere below `ll_webview`, so it is found by type.
        WebView web = find(main.findViewById(R.id.ll_webview), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded address must carry the token marker and end with this account's phone and the
        // fixed source value.
        assertTrue(url, url.contains("#/home?mallt=Bearer") && url.endsWith("&phone=" + user.phone + "&mallFrom=sxzf"));
    }

    @Test
    public void membersRowOpensThePlatformsWebPage() throws Exception {
        // A real-name status that the members row acts on.
        user.data.put("rn.status", "02");
        MainActivity main = open();
        tab(main, 3);
        // The click is repeated inside the poll because the row starts nothing until the status
        // has loaded.
        Ui.waitUntil("the shop's real-name status", () -> {
            main.findViewById(R.id.rlUserMembers).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get();
        String url = shadowOf(find(page.findViewById(R.id.llContainer), WebView.class)).getLastLoadedUrl();
        String platform = "http://" + StandInApp.platform().host() + ":" + StandInApp.platform().port();
        // The members page address is the platform base plus the shop's id and the app type.
        assertEquals(platform + "/dgjs/dist/#/memberActivity?shopId=" + user.shopId + "&appType=welriren", url);
        read(url);
    }

    @Test
    public void aPageFromAnotherHostGetsNoToken() {
        // The app's own members page, which should receive the token.
        String own = H5UrlConfig.INSTANCE.getMemberActivityUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonH5Activity.class).putExtra("url", own);
        WebView web = find(Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get().findViewById(R.id.llContainer), WebView.class);
        // The app registers its bridge under the name "android", so it is fetched from the web
        // view by that name.
        H5JsBridge bridge = (H5JsBridge) shadowOf(web).getJavascriptInterface("android");
        // Runs the page-load callbacks so the client's hooks run before the addresses are loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(own);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(bridge.getAppToken());
        // For the app's own host, the bridge hands out the session's access token.
        assertEquals(UserSession.INSTANCE.getAccessToken(), bridge.getAppToken());
        web.loadUrl("https://act.example/1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the web view loads a page from another host, the bridge returns null instead of
        // the token.
        assertNull(bridge.getAppToken());
    }

    /** The page at the address, which the platform must serve. */
    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The address goes into the failure message, so a failed fetch names the page.
        assertEquals(url, 200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With the `\A` delimiter, the whole body is read as a single token.
            return in.useDelimiter("\\A").next();
        } finally {
            // Disconnecting in finally releases the connection even when reading throws.
            connection.disconnect();
        }
    }

    @Test
    public void messagesScreenListsTheShopsMessagesAndMarksOneRead() {
        List<Map<String, Object>> messages = new ArrayList<>();
        // Type "1" messages belong to the first page of instant messages, and type "0" messages to
        // the second page of official notices.
        messages.add(message("M1", "0", "系统升级通知", "0"));
        messages.add(message("M2", "1", "到账提醒", "0"));
        messages.add(message("M3", "0", "费率调整公告", "0"));
        user.data.put("messages", new java.util.concurrent.CopyOnWriteArrayList<>(messages));
        MainActivity main = open();
        main.findViewById(R.id.ivMessage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.vpMessage);
        Ui.waitUntil("the instant messages", () -> texts(pager).contains("到账提醒"));
        // The first page holds only the type "1" message.
        assertFalse(texts(pager).contains("系统升级通知"));

        pager.setCurrentItem(1);
        Ui.waitUntil("the official notices", () -> texts(pager).contains("系统升级通知"));
        List<String> shown = texts(pager);
        // Within the notices, M3 is listed above M1.
        assertTrue(shown.toString(), shown.indexOf("费率调整公告") < shown.indexOf("系统升级通知"));
        RecyclerView list = null;
        // The pager keeps neighbouring pages as children, so the notices list is picked out as the
        // one showing M3's title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView pageList = find(pager.getChildAt(i), RecyclerView.class);
            if (texts(pageList).contains("费率调整公告")) {
                list = pageList;
            }
        }
        // The first row is M3, so the read mark is expected on `messages` index 2.
        list.getChildAt(0).performClick();
        Ui.waitUntil("the read mark", () -> "1".equals(messages.get(2).get("READ_FLAG")));
    }

    @Test
    public void pushedPaymentIsAnnouncedWithTheVoicePromptOnAndShownAsANotification() throws Exception {
        MainActivity main = open();
        tab(main, 1);
        boolean voice = AppPreferences.INSTANCE.getVoice();
        main.findViewById(R.id.ivPromptVoiceStatus).performClick();
        assertEquals(!voice, AppPreferences.INSTANCE.getVoice());
        // If voice was on, the first click turned it off and this one turns it back on, so the
        // prompt ends up on either way.
        if (voice) {
            main.findViewById(R.id.ivPromptVoiceStatus).performClick();
        }
        String account = "dzgp" + user.phone;
        // The push only reaches the app once its client reports online under this account name.
        Ui.waitUntil("the push link's heartbeat", () -> StandInApp.push().isOnline(account));
        assertTrue(StandInApp.push().push(account, "{\"type\":\"001\",\"content\":\"收款到账88.00元\",\"amount\":\"88.00\"}"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Ui.waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's text is the pushed content.
        assertEquals("收款到账88.00元", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The app acknowledges the push exactly once.
        Ui.waitUntil("the acknowledgement", () -> StandInApp.push().acknowledged(account) == 1);
        // The spoken prompt is built from the pushed amount, which is why it differs from the
        // notification text.
        assertEquals("收款88.00元", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitUntil("the shop's details", () -> StandInApp.platform().received().stream()
                .anyMatch(r -> r.route.endsWith("queryShopInfo") && user.shopId.equals(r.get("SHOPID"))));
        return main;
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(position);
        // Idling the main looper runs the work that switching tabs posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Map<String, String> trade(String no, String date, String type, String amount) {
        Map<String, String> t = new HashMap<>();
        t.put("TRADENO", no);
        t.put("TRADEDATE", date);
        t.put("TRADETYPE", type);
        // Every trade is marked with status "1", so all of them count as listed trades.
        t.put("TRADESTATUS", "1");
        t.put("TRADEAMOUNT", amount);
        return t;
    }

    private static Map<String, Object> message(String id, String type, String title, String read) {
        Map<String, Object> m = new HashMap<>();
        m.put("MSG_ID", id);
        m.put("MSG_TYPE", type);
        m.put("MSG_TITLE", title);
        // The content is the title plus a fixed suffix, and every message gets the same creation
        // time.
        m.put("MSG_CONTENT", title + "，详情请查看");
        m.put("CREATE_TIME", "2026-12-01 10:00:00");
        m.put("READ_FLAG", read);
        return m;
    }

    /**
     * A pre-order depth-first search that returns the first view of the type, or null when none is
     * found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Visibility is checked on each TextView alone, so a visible TextView under a hidden
        // parent still counts.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
