/*
 * Stand-in for the payment platform: the main screen's routes: banners, menu, marquee, trade list, shop, messages, push.
 *
 * Also what MainActivity asks for when it opens (shop details, members and deposit state, flash
 * pay, the start-up notices) and the platform's web pages (the H5 pages of H5UrlConfig).
 *
 * Read from the shop's user: name, shop, phone, User.trades (the dealing list, newest first,
 * filtered by the list's trade type and month or day) and these facts of User.data: "rn.status"
 * (real-name status, as the login reads it), "rn.certNo" (the owner's ID number), "card" (the
 * settlement card, the wallet's record), "members.status", "deposit.mark" / "deposit.status"
 * (the bound terminal's deposit activity), "ysf.open" / "ysf.status" (flash pay),
 * "region.province" / "region.city" / "region.county" / "region.address" (where the shop trades: the
 * home screen asks to switch it when the phone is elsewhere, and stores the phone's; the shop's
 * details carry them), "messages" (the shop's
 * messages: a List of Map rows by the reply's names MSG_ID, MSG_TYPE ("1" instant, "0"
 * official), MSG_TITLE, MSG_CONTENT, MSG_CATEGORY, CREATE_TIME, READ_FLAG ("0" unread) ..., oldest
 * first; the platform posts them, so a test seeds them; reading one sets its READ_FLAG "1").
 *
 * Settings (Store.set), the platform's content for the app: "home.banners" (banners, separated by
 * spaces, each "imageUrl|linkUrl"), "home.marquee" / "home.marquee.url" (the notice line and its
 * page), "home.notices" (start-up notices, separated by new lines, each "title|content"),
 * "ticket.open" (the value-added service is sold: "1", the default, or "0"),
 * "insurance.provider" (the fund-security insurer's name; the service is sold while the services
 * area's "insurance.channels" is not empty).
 *
 * Web pages: page shells under /dgjs/, /sxzs/ and /ams/appPort/H5/ and the root page (the insurance
 * page the app opens with "?requestParam=..."), and under /rms/appPort/myTicket/ the e-signed ticket
 * of a stored trade (its shop, terminal, card, time, number and amount).
 */
package standin.platform;

import com.talnevel.baselib.util.crypto.AesCipher;
import com.talnevel.baselib.util.crypto.CryptoUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class HomeArea {
    /** The code the app and the platform share for the links of their pages (the app's dynamic code). */
    private static final String PAGE_CODE = "zaldalia";
    /** The dealing list's type filter and the trade types (TRADETYPE) each one lists. */
    private static final String[][] TYPE_FILTERS = {
            {"5", "10"}, {"3", "04"}, {"1", "01"}, {"8", "08"}, {"90", "90"}, {"9", "0503"}, {"6", "0501"}, {"", ""},
    };

    private HomeArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/queryBanners", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String banner : r.store.setting("home.banners", "").trim().split("\\s+")) {
                if (!banner.isEmpty()) {
                    String[] parts = banner.split("\\|", 2);
                    rows.add(Reply.row("IMGURL", parts[0], "LINKURL", parts.length > 1 ? parts[1] : ""));
                }
            }
            return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
        });
        server.on("ams/appPort/selectDynamicMessage", r -> Reply.ok()
                .put("CONTENT", r.store.setting("home.marquee", ""))
                .put("URL", r.store.setting("home.marquee.url", "")));
        server.on("ams/appPort/msg/getPushSystemMsg", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String notice : r.store.setting("home.notices", "").split("\n")) {
                if (!notice.trim().isEmpty()) {
                    String[] parts = notice.split("\\|", 2);
                    rows.add(Reply.row("MESSAGETITLE", parts[0], "MESSAGECONTENT", parts.length > 1 ? parts[1] : ""));
                }
            }
            return Reply.ok().put("TOTAL", rows.size()).list("PUSHMESSAGE_LIST", "DETAIL", rows);
        });
        server.on("ams/appPort/ticket/openStatus", r -> Reply.ok().put("OPENSTATUS", r.store.setting("ticket.open", "1")));
        server.on("ams/appPort/Insurance/insOdSwithc", r -> Reply.ok()
                .put("SWITHCSTATUS", !r.store.setting("insurance.channels", "1").isEmpty())
                .put("PROVIDERNAME", r.store.setting("insurance.provider", "")));
        server.on("ams/appPort/queryShopInfo", r -> shop(r, u -> Reply.ok()
                .element("SHOPDETAIL", Reply.row("USERNAME", u.name, "SHOPID", u.shopId, "SHOPNO", u.shopNo,
                        "SHOPNAME", u.shopName, "PHONENO", u.phone, "CERTNO", fact(u, "rn.certNo", ""),
                        "PROVINCESTR", fact(u, "region.province", ""), "CITYSTR", fact(u, "region.city", ""),
                        "COUNTYSTR", fact(u, "region.county", ""), "ADDRESS", fact(u, "region.address", "")))
                .element("ACCOUNTID", card(u))
                .list("CERTIFICDETALS", "CERTIFICDETAL", Collections.singletonList(
                        Reply.row("CERTIFICTYPE", "1", "CERTIFICSTATUS", fact(u, "rn.status", "00"), "FREEZESTATUS", "01")))));
        server.on("ams/appPort/dzg/shopMembersState", r -> shop(r, u -> u.data.containsKey("members.status")
                ? Reply.ok().put("TARGET_STATUS", u.data.get("members.status")) : Reply.ok()));
        server.on("ams/appPort/dzg/shopDepositState", r -> shop(r, u -> {
            boolean bound = !r.get("DEVICENO").isEmpty();
            return Reply.ok().put("DEPOSIT_MARK", bound ? fact(u, "deposit.mark", "0") : "0")
                    .put("DEPOSIT_STATUS", bound ? fact(u, "deposit.status", "0") : "0");
        }));
        server.on("ams/appPort/ysf/getYsfconfig", r -> shop(r, u -> Reply.ok()
                .put("OPENSTATUS", fact(u, "ysf.open", "0")).put("STATUS", fact(u, "ysf.status", "0"))));
        server.on("ams/appPort/dzg/getShopAddress", r -> shop(r, u -> Reply.ok().put("CITY", fact(u, "region.city", ""))));
        server.on("ams/appPort/dzg/shopTradeAddress", r -> shop(r, u -> {
            for (String field : new String[]{"PROVINCE", "CITY", "COUNTY", "ADDRESS"}) {
                u.data.put("region." + field.toLowerCase(), r.get(field));
            }
            return Reply.ok();
        }));
        server.on("ams/appPort/newBill", HomeArea::trades);
        server.on("ams/appPort/push/messageListInfo", r -> shop(r, u -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : messages(u)) {
                if (r.get("MSG_TYPE").equals(m.get("MSG_TYPE"))) {
                    rows.add(0, m);
                }
            }
            return Reply.ok().put("TOTAL", rows.size()).list("MESSAGEDETAILS", "MESSAGEDETAIL", page(rows, r));
        }));
        server.on("ams/appPort/push/messageRead", r -> shop(r, u -> {
            for (Map<String, Object> m : messages(u)) {
                if (r.get("MESSAGE_ID").equals(m.get("MSG_ID"))) {
                    m.put("READ_FLAG", "1");
                    return Reply.ok();
                }
            }
            return Reply.fail("14", "消息不存在");
        }));
        for (String project : new String[]{"/dgjs/", "/sxzs/", "/ams/appPort/H5/", "/"}) {
            server.pages(project, path -> page(path, ""));
        }
        server.pages("/rms/appPort/myTicket/", path -> ticket(server.store(), path));
    }

    /** A page shell: the page's path, and its content. */
    private static byte[] page(String path, String content) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><div id=\"app\" data-path=\""
                + path + "\">" + content + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The e-signed ticket of the trade whose number ends the path, encrypted as the app's links are
     * (hex of AES under the MD5 of the code the app and the platform share); null (404) for none.
     */
    private static byte[] ticket(Store store, String path) {
        String tradeNo;
        try {
            tradeNo = AesCipher.decryptString(path.substring(path.lastIndexOf('/') + 1), CryptoUtils.md5Hex(PAGE_CODE));
        } catch (RuntimeException e) {
            return null;
        }
        for (Store.User u : store.users()) {
            for (Map<String, String> t : u.trades) {
                if (tradeNo.equals(t.get("TRADENO"))) {
                    StringBuilder dl = new StringBuilder("<dl>");
                    String[] rows = {"商户名称", u.shopName, "商户编号", u.shopNo, "终端编号", t.get("TERMINALNUMBER"),
                            "卡号", t.get("CARDNO"), "交易时间", t.get("TRADEDATE"), "交易单号", tradeNo, "交易金额", "RMB " + t.get("TRADEAMOUNT")};
                    for (int i = 0; i < rows.length; i += 2) {
                        Xml.element(dl, "dt", rows[i]);
                        Xml.element(dl, "dd", rows[i + 1] == null ? "" : rows[i + 1]);
                    }
                    return page(path, dl.append("</dl>").toString());
                }
            }
        }
        return null;
    }

    /** The shop's trades, newest first, of the list's type and month (TRADEDATE) or day (TRADEDAY). */
    static Reply trades(Request r) {
        return shop(r, u -> {
            String type = r.get("TYPE"), date = r.get("TRADEDATE") + r.get("TRADEDAY");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, String> t : u.trades) {
                String tradeType = t.get("TRADETYPE") == null ? "" : t.get("TRADETYPE");
                boolean typed = "0".equals(type);
                for (String[] filter : TYPE_FILTERS) {
                    typed |= filter[0].equals(type) && filter[1].equals(tradeType);
                }
                if (typed && String.valueOf(t.get("TRADEDATE")).startsWith(date)) {
                    rows.add(0, new LinkedHashMap<String, Object>(t));
                }
            }
            return Reply.ok().put("TOTAL", rows.size()).list("TRANDETAILS", "TRANDETAIL", page(rows, r));
        });
    }

    /** The rows of the request's PAGE (from 1) of ROWS rows. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request r) {
        int size = Integer.parseInt(r.get("ROWS").isEmpty() ? "10" : r.get("ROWS"));
        int from = (Math.max(1, Integer.parseInt(r.get("PAGE").isEmpty() ? "1" : r.get("PAGE"))) - 1) * size;
        return from >= rows.size() ? Collections.<Map<String, Object>>emptyList() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Store.User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent("messages", k -> new CopyOnWriteArrayList<>());
    }

    /** The settlement card (User.data "card", the wallet's record) by the shop reply's names. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> card(Store.User u) {
        Map<String, String> c = u.data.containsKey("card") ? (Map<String, String>) u.data.get("card") : Collections.emptyMap();
        return Reply.row("ACCOUNTNAME", c.get("ACCOUNTNAME"), "BANKNAME", c.get("BANKNAME"), "CARDNO", c.get("BANKCARDNO"),
                "CARDTYPE", c.get("CARDTYPE"), "BANKNO", c.get("BANKNO"), "BANKBRANCH", c.get("BANKBRANCH"));
    }

    private static String fact(Store.User u, String key, String fallback) {
        Object v = u.data.get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    /** Answers for the session's user; without one the app is sent back to log in. */
    private static Reply shop(Request r, java.util.function.Function<Store.User, Reply> answer) {
        Store.User u = r.user();
        return u == null ? AccountArea.sessionRefused(r) : answer.apply(u);
    }
}
