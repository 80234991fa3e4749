/*
 * Stand-in for the payment platform: the account routes: register, SMS codes, log in and out, passwords.
 *
 * It keeps the SMS codes it issued (by phone; the test reads them as the user reads the SMS:
 * AccountArea.smsCode(store, phone)) and the login token ids it handed out; users and their
 * passwords and sessions are Store's. The login answer reads these shared facts of User.data when
 * another area set them: "rn.status" (real-name status, 00 none .. 02 passed, 03 refused),
 * "card" (the wallet's settlement card: bound while present), "term.type" / "term.no" (the bound
 * terminal's model name, such as "M368", and its number). Another area that needs the SMS code a phone was sent checks
 * it with AccountArea.useCode(request, phone); a request whose session is not (or no longer) open
 * is answered with AccountArea.sessionRefused(request): code 100 when a newer login of the same
 * account replaced it (the app tells of a login on another device), 101 otherwise (expired).
 *
 * The login also carries the platform's system parameters (SYSPARAMETERS): one entry per type the
 * app's FeeConfig reads (limits, switches, the launch ad), each from the settings (Store.set)
 * "sys.<type>" (its value; else the default in SYS_PARAMETERS), "sys.<type>.explain" and
 * "sys.<type>.url"; a value or url that starts with "/" is a path on this stand-in. The launch ad is
 * on while "sys.app_advertisement_page" names its picture (such as "/ad/spring.png", which
 * LaunchArea serves), and "sys.app_advertisement_page.url" is the page a tap on it opens.
 */
package standin.platform;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountArea {
    /** What this area keeps beside Store's users. */
    static final class Records {
        final Map<String, String> smsCodes = new ConcurrentHashMap<>();
        final Map<String, String> tokenIds = new ConcurrentHashMap<>();
        /** New passwords of forgotten-password resets whose SMS code was checked, by phone. */
        final Map<String, String> verifiedResets = new ConcurrentHashMap<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Each system parameter type FeeConfig reads, with the value the platform sends unless a setting gives one. */
    private static final String SYS_PARAMETERS = "app_tx0_singleMaxAmount=50000 app_tx1_singleMinAmount=0"
            + " app_kkzz_singleMaxAmount=30000 app_kkzz_singleMinAmount=0 app_creditCard_singleMaxAmount=30000"
            + " app_creditCard_singleMinAmount=100 app_pay_singleMinAmount=10 app_cardholder_singleAmount=100000"
            + " per_quick_pay_amount_limit=30000 day_quick_pay_amount_limit=100000 quick_pay_lowest_amount=0"
            + " withdraw_minAmount=0 insurance_cash_limit=0 share_user_upgrade_amount=0 scanpay_min_amount=0"
            + " scanpay_alipay_max_limit=0 scanpay_weixin_max_limit=0 auth_switcher=1 account_change_switch=0"
            + " wxoff=0 alipayOff=0 credit_card_repayment=0 scanpay_record_switch=0 app_plan_upgrade_amount=0"
            + " app_shop_upgrade_amount=0 app_plan_upgrade_status= app_shop_upgrade_status= app_shop_pay_pwd="
            + " scanpay_default_productId= scanpay_default_productName= app_advertisement_page=";

    private AccountArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/checkPhone", AccountArea::checkPhone);
        server.on("ams/appPort/sendValidatorCodeSms", AccountArea::sendCode);
        server.on("ams/appPort/userRegister", AccountArea::register);
        server.on("ams/appPort/getTokenId", AccountArea::tokenId);
        server.on("ams/appPort/appLogin", AccountArea::login);
        server.on("ams/appPort/appLoginOut", AccountArea::logout);
        server.on("ams/appPort/forgetPassword", AccountArea::forgetPassword);
        server.on("ams/appPort/modfiyPassword", AccountArea::modifyPassword);
    }

    /** The last SMS code the platform sent to this phone, or null. */
    public static String smsCode(Store store, String phone) {
        return records(store).smsCodes.get(phone);
    }

    private static Records records(Store store) {
        return store.area("account", Records.class);
    }

    /** Before a code is sent for registration: the phone must not be registered yet. */
    static Reply checkPhone(Request r) {
        String phone = r.get("PHONENUMBER");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("01", "手机号码格式不正确");
        }
        if (r.store.user(phone) != null) {
            return Reply.fail("01", "该手机号已注册");
        }
        return Reply.ok().put("PHONENUMBER", phone);
    }

    /** Issues a fresh six-digit code to the phone; it is checked by the next request that carries MSGCODE. */
    static Reply sendCode(Request r) {
        String phone = r.get("PHONENUMBER");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("01", "手机号码格式不正确");
        }
        records(r.store).smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return Reply.ok().put("PHONENUMBER", phone);
    }

    /** Checks (and uses up) the code issued to the phone; null when it holds, else the refusal. */
    static Reply useCode(Request r, String phone) {
        String code = r.get("MSGCODE");
        if (code.isEmpty() || !code.equals(records(r.store).smsCodes.get(phone))) {
            return Reply.fail("02", "短信验证码错误");
        }
        records(r.store).smsCodes.remove(phone);
        return null;
    }

    static Reply register(Request r) {
        String phone = r.get("PHONENUMBER");
        String password = r.get("PASSWORD");
        if (r.store.user(phone) != null) {
            return Reply.fail("01", "该手机号已注册");
        }
        if (password.isEmpty() || !password.equals(r.get("CPASSWORD"))) {
            return Reply.fail("03", "两次输入的密码不一致");
        }
        Reply refused = useCode(r, phone);
        if (refused != null) {
            return refused;
        }
        r.store.register(phone, password);
        return Reply.ok().put("PHONENUMBER", phone);
    }

    /** The first step of a login: a one-time token id for a registered phone. */
    static Reply tokenId(Request r) {
        String phone = r.get("PHONENUMBER");
        if (r.store.user(phone) == null) {
            return Reply.fail("04", "该手机号未注册");
        }
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        records(r.store).tokenIds.put(phone, tokenId);
        return Reply.ok().put("TOKENID", tokenId);
    }

    /** The login itself: the token id just issued to the phone and the user's password open a session. */
    static Reply login(Request r) {
        String phone = r.get("PHONENUMBER");
        Store.User u = r.store.user(phone);
        if (u == null) {
            return Reply.fail("04", "该手机号未注册");
        }
        String tokenId = r.get("TOKENID");
        if (tokenId.isEmpty() || !records(r.store).tokenIds.remove(phone, tokenId)) {
            return Reply.fail("05", "登录已失效，请重新登录");
        }
        if (!u.password.equals(r.get("PASSWORD"))) {
            return Reply.fail("06", "登录密码错误");
        }
        Reply reply = Reply.ok()
                .put("PHONENUMBER", u.phone)
                .put("USERNAME", u.name)
                .put("SHOPID", u.shopId)
                .put("SHOPNO", u.shopNo)
                .put("SHOPNAME", u.shopName)
                .put("ACCESS_TOKEN", r.store.openSession(u))
                .put("STATUS", "01")
                .put("BANKCARDSTATUS", u.data.containsKey("card") ? "1" : "0")
                .put("TERMTYPE", fact(u, "term.type", ""))
                .put("TERMNO", fact(u, "term.no", ""));
        return reply.list("RNINFORMATIONRREEZES", "RNINFORMATIONRREEZE",
                Collections.singletonList(Reply.row("FREEZESTATUS", fact(u, "rn.status", "00"))))
                .list("SYSPARAMETERS", "SYSPARAMETER", sysParameters(r));
    }

    /** The system parameters from the settings; a path ("/...") is made an address on this stand-in. */
    private static List<Map<String, Object>> sysParameters(Request r) {
        String here = "http://" + r.headers.get("host");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String entry : SYS_PARAMETERS.split(" ")) {
            String type = entry.substring(0, entry.indexOf('=')), key = "sys." + type;
            String value = r.store.setting(key, entry.substring(type.length() + 1)), url = r.store.setting(key + ".url", "");
            rows.add(Reply.row("PARAMETERTYPE", type, "PARAMETERVALUE", value.startsWith("/") ? here + value : value,
                    "PARAMETEEXPLAIN", r.store.setting(key + ".explain", ""), "PARAMETERURL", url.startsWith("/") ? here + url : url));
        }
        return rows;
    }

    /** Closes the session the request's access token names. */
    static Reply logout(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return sessionRefused(r);
        }
        u.token = null;
        return Reply.ok();
    }

    /** The answer to a request whose access token opens no session. */
    static Reply sessionRefused(Request r) {
        if (r.store.wasReplaced(r.headers.get("authorization"))) {
            return Reply.fail("100", "您的账号已在另一台设备登录");
        }
        return Reply.fail("101", "登录已失效，请重新登录");
    }

    /** A forgotten password: the SMS code sent to the phone allows the new password, set by modfiyPassword. */
    static Reply forgetPassword(Request r) {
        String phone = r.get("PHONENUMBER");
        if (r.store.user(phone) == null) {
            return Reply.fail("04", "该手机号未注册");
        }
        Reply refused = useCode(r, phone);
        if (refused != null) {
            return refused;
        }
        records(r.store).verifiedResets.put(phone, r.get("NEWPASSWORD"));
        return Reply.ok().put("PHONENUMBER", phone);
    }

    /**
     * Sets a new login password: 199004 the one a forgotten-password reset verified; 199003 (the
     * logged-in user's change) needs the session, the current password and the SMS code.
     */
    static Reply modifyPassword(Request r) {
        String phone = r.get("PHONENUMBER");
        String newPassword = r.get("NEWPASSWORD");
        Store.User u = r.store.user(phone);
        if (u == null) {
            return Reply.fail("04", "该手机号未注册");
        }
        if ("199004".equals(r.get("TRANCODE"))) {
            if (!records(r.store).verifiedResets.remove(phone, newPassword)) {
                return Reply.fail("02", "请先验证短信验证码");
            }
        } else {
            if (r.user() != u) {
                return sessionRefused(r);
            }
            if (!u.password.equals(r.get("PASSWORD"))) {
                return Reply.fail("06", "原登录密码错误");
            }
            Reply refused = useCode(r, phone);
            if (refused != null) {
                return refused;
            }
        }
        u.password = newPassword;
        return Reply.ok().put("PHONENUMBER", phone);
    }

    private static String fact(Store.User u, String key, String fallback) {
        Object v = u.data.get(key);
        return v == null ? fallback : String.valueOf(v);
    }
}
