/*
 * Creates and logs in accounts for tests. It registers phone numbers directly in the platform's
 * Store, then logs in through AccountModel's token-id and login requests, and waits for each
 * answer with a Listener that the main looper is run for. After a login it saves the phone, the
 * password and the login time in AppPreferences, passes the answer to UserSession, and sets the
 * pending app-state code, in that order. realNamedShop also writes the owner's details straight
 * into the stored user record, so they reach the app only through the next login answer.
 */
package com.talnevel.welriren.testing;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.util.xml.XmlParser;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.LoginResponse;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import standin.platform.Store;

/**
 * Accounts for tests: a fresh phone registered on the platform stand-in, logged in through the
 * app's own login requests (token id, then login) and stored the way the login screen stores it
 * (UserSession.login, which fills ShopSession, and the saved phone and password), with the app
 * state the launch screen leaves (so a screen opened next does not send the user back to it).
 * Call from a test run with StandInApp: {@code String phone = Accounts.loggedIn();}
 */
public final class Accounts {
    /** The password every account made here has (letters and digits, as registration asks). */
    public static final String PASSWORD = "abc123";

    private Accounts() {
    }

    /** A phone number no account on the stand-in has yet. */
    public static String freshPhone() {
        Store store = StandInApp.platform().store();
        while (true) {
            // "13" followed by a zero-padded random nine-digit number, giving 11 digits; a draw of
            // 42 gives 13000000042. The loop draws again until Store has no user with that number.
            String phone = "13" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
            if (store.user(phone) == null) {
                return phone;
            }
        }
    }

    /** Registers a fresh phone with PASSWORD and logs it in; returns the phone. */
    public static String loggedIn() {
        String phone = registered();
        logIn(phone, PASSWORD);
        return phone;
    }

    /** Registers a fresh phone with PASSWORD on the stand-in (logged out); returns the phone. */
    public static String registered() {
        String phone = freshPhone();
        StandInApp.platform().store().register(phone, PASSWORD);
        return phone;
    }

    /** Logs the phone in through the app's own token-id and login requests; fails on a refusal. */
    public static LoginResponse logIn(String phone, String password) {
        AccountModel model = new AccountModel(null);
        Listener<String> tokenId = new Listener<>();
        // The token-id answer is XML; parseToMap turns it into a map, and its TOKENID entry is
        // passed on to the login request.
        model.getTokenId(UenParamServiceProvider.INSTANCE.getParamService().queryPhoneInfo("199006", phone), tokenId);
        String id = XmlParser.parseToMap(tokenId.await("the login token id")).get("TOKENID");
        Listener<LoginResponse> login = new Listener<>();
        model.login(UenParamServiceProvider.INSTANCE.getParamService().loginByToken("199002", phone, password, id, "获取不到"),
                login);
        LoginResponse reply = login.await("the login");
        // Saved only after the login answer has arrived; a refusal throws in await before anything
        // is stored.
        AppPreferences.INSTANCE.setPhone(phone);
        AppPreferences.INSTANCE.setPassWord(password);
        AppPreferences.INSTANCE.setLastTime(System.currentTimeMillis());
        UserSession.INSTANCE.login(reply);
        AppState.INSTANCE.setPendingCode(200);
        return reply;
    }

    /** A logged-in shop with its owner's real name, a settlement card and its region (广东省深圳市南山区). */
    public static Store.User realNamedShop() {
        // Changes the Store's record after logging in, so the app sees them in the next login
        // answer, not in the one just received.
        Store.User user = StandInApp.platform().store().user(loggedIn());
        user.name = "张三";
        user.data.put("rn.certNo", "440305199001011234");
        Map<String, String> card = new HashMap<>();
        // The card map holds only the card number.
        card.put("BANKCARDNO", "6222020200112233445");
        user.data.put("card", card);
        user.data.put("region.province", "广东省");
        user.data.put("region.city", "深圳市");
        user.data.put("region.county", "南山区");
        return user;
    }

    /** Holds one request's answer, or its failure. */
    private static final class Listener<T> implements PosListener<T> {
        /**
         * The request callbacks write these references while await polls them from the test's
         * loop, so each reference holds at most one answer or one failure.
         */
        private final AtomicReference<T> data = new AtomicReference<>();
        private final AtomicReference<ApiError> error = new AtomicReference<>();

        /**
         * The disposable is not kept; a request cannot be cancelled through this listener.
         */
        @Override
        public void onStatus(Disposable d) {
        }

        @Override
        public void onData(T t) {
            data.set(t);
        }

        @Override
        public void onFailure(ApiError e) {
            error.set(e);
        }

        T await(String what) {
            Ui.waitUntil(what, () -> data.get() != null || error.get() != null);
            // A failure is checked first, so when both an answer and an error have arrived, the
            // error wins.
            if (error.get() != null) {
                throw new AssertionError(what + ": the platform refused: " + error.get().getMsg());
            }
            return data.get();
        }
    }
}
