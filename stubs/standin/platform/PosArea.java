/*
 * Stand-in for the payment platform: the routes for terminals and card payments: types, bind, unbind, list, rate, order, pay, status;
 * the amount screen's fund guarantee fee and big-merchant choice.
 *
 * Records: the terminals it sells (MODELS: a serial starts with its model's prefix), the bound
 * terminals by serial and the orders by trade number (PosRecords, store.area("pos")). A bound
 * terminal is also on its user's data as "term.no" and "term.type" (its number and model, which the
 * login answer reads). A paid trade is appended to User.trades and raises User.balance.
 * Settings: "pos.tmk.<serial>" the terminal's main key (hex, 16 bytes, as loaded into the reader at
 * the factory; sign-in is refused without it), "pos.rate" the shop's rate as shown (default 0.60%),
 * "pos.activities" the activities a terminal may join (";" between them, each "number,shorthand,deposit
 * in yuan"); a terminal keeps the one it changed to, and is offered the others; "pos.guarantee" the
 * fund guarantee's rate in percent of the amount (default 0.50); "pos.bigShops" the big merchants a
 * shop may trade under (";" between them, each "code,name,province,city,city code"): the first in
 * the shop's trading city (User.data "region.city") is chosen, else the first.
 * Sign-in issues new working keys in the form the terminal's model loads, each under its main key.
 * A magnetic-stripe card (input mode 02) pays only once it is among the shop's authenticated cards
 * (User.data "authCards", WalletArea's): until then the pay route answers "BC".
 */
package standin.platform;

import com.talnevel.baselib.util.crypto.HexUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class PosArea {
    /** Model (the reader's name in the app), serial prefix, Bluetooth binding "1"/"0". */
    private static final String[][] MODELS = {
            {"ME30", "ME30", "1"}, {"ME32", "ME32", "1"}, {"TY711", "TY7", "1"}, {"MP60", "MP60", "1"},
            {"HM30", "3030", "1"}, {"i21B", "I21B", "0"}, {"A80", "A80", "0"}, {"P27-NFC", "P27", "0"},
            {"MP63", "MP63", "1"}, {"BC003", "BC003", "0"}, {"F80", "F80", "1"}, {"P84", "P84", "1"},
            // a BBPOS reader's number is its KSN, an HM30's its CSN (hex digits)
            {"M188", "FFFF188", "0"}, {"M368", "FFFF368", "1"}, {"M380", "FFFF380", "1"}, {"KS01", "KS01", "1"},
            {"M2", "M2", "1"}, {"M5", "M5", "1"}, {"MP46", "MP46", "1"}, {"MP36", "MP36", "1"},
    };

    static final class Terminal {
        String serial;
        String model;
        String shopId;
        /** The activity it changed to last, or null. */
        String activity;
        /** The working keys in the clear, from the last sign-in: data, PIN, MAC. */
        byte[][] keys;
    }

    static final class Order {
        String tradeNo;
        String shopId;
        long fen;
        String tradeType;
        boolean paid;
    }

    public static final class PosRecords {
        final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        final AtomicLong sequence = new AtomicLong();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private PosArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/queryAppPosType", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] m : MODELS) {
                rows.add(Reply.row("TRMMODNO", m[1], "TXNCD", m[0], "BLUETOOTHSUPPORT", m[2], "PICTURE", ""));
            }
            return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
        });
        server.on("ams/appPort/terminal/getTerminalType", r -> {
            String[] model = model(r.get("DEVICENO"));
            if (model == null) {
                return Reply.fail("T1", "机具号不存在");
            }
            boolean bound = records(r).terminals.containsKey(r.get("DEVICENO"));
            return Reply.ok().put("DEVICETYPENAME", model[0]).put("DEVSTATUS", bound ? "1" : "0");
        });
        server.on("ams/appPort/terminalBinding", r -> {
            Store.User u = r.user();
            String serial = r.get("DEVICENO");
            String[] model = model(serial);
            if (u == null || !u.shopId.equals(r.get("SHOPID"))) {
                return AccountArea.sessionRefused(r);
            }
            if (model == null) {
                return Reply.fail("T1", "机具号不存在");
            }
            Terminal mine = records(r).terminals.get(serial);
            if (mine != null && mine.shopId.equals(u.shopId)) {
                // the shop's own terminal bound again (after it changed its activity)
                return Reply.ok().put("SHOPID", u.shopId).put("SHOPNO", u.shopNo)
                        .put("TERMTYPE", mine.model).put("BLUETOOTHSUPPORT", model[2]);
            }
            if (u.data.containsKey("term.no")) {
                return Reply.fail("T2", "该商户已绑定终端");
            }
            Terminal t = new Terminal();
            t.serial = serial;
            t.model = model[0];
            t.shopId = u.shopId;
            if (records(r).terminals.putIfAbsent(serial, t) != null) {
                return Reply.fail("T3", "该终端已被绑定");
            }
            u.data.put("term.no", serial);
            u.data.put("term.type", model[0]);
            return Reply.ok().put("SHOPID", u.shopId).put("SHOPNO", u.shopNo)
                    .put("TERMTYPE", model[0]).put("BLUETOOTHSUPPORT", model[2]);
        });
        server.on("ams/appPort/terminalUnBinding", r -> {
            Store.User u = r.user();
            Terminal t = records(r).terminals.get(r.get("DEVICENO"));
            if (u == null || t == null || !t.shopId.equals(u.shopId)) {
                return Reply.fail("T4", "该终端未绑定本商户");
            }
            records(r).terminals.remove(t.serial);
            u.data.remove("term.no");
            u.data.remove("term.type");
            return Reply.ok();
        });
        server.on("ams/appPort/myTerminal", r -> {
            Store.User u = r.user();
            if (u == null || !u.phone.equals(r.get("PHONENUMBER"))) {
                return AccountArea.sessionRefused(r);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Terminal t : records(r).terminals.values()) {
                if (t.shopId.equals(u.shopId)) {
                    rows.add(Reply.row("DEVICENO", t.serial, "DEVICETYPE", t.model, "PICTURE", ""));
                }
            }
            return Reply.ok().put("UNBINDFLAG", rows.isEmpty() ? "0" : "1").list("TRANDETAILS", "TRANDETAIL", rows);
        });
        server.on("ams/appPort/device/preChangeActivity", r -> {
            Terminal t = shopTerminal(r);
            if (t == null) {
                return Reply.fail("T4", "该终端未绑定本商户");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] a : activities(r)) {
                if (!a[0].equals(t.activity) && a[1].contains(r.get("SHORTHAND"))) {
                    rows.add(Reply.row("ACTIVITYNO", a[0], "SHORTHAND", a[1], "ACTIVITYNAME", a[1], "DEPOSITAMOUNT", a[2],
                            "DESCRIBE", "0".equals(a[2]) ? "" : "押金" + a[2] + "元"));
                }
            }
            return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
        });
        server.on("ams/appPort/device/changeActivity", r -> {
            Terminal t = shopTerminal(r);
            if (t == null) {
                return Reply.fail("T4", "该终端未绑定本商户");
            }
            for (String[] a : activities(r)) {
                if (a[0].equals(r.get("ACTIVITYNO"))) {
                    t.activity = a[0];
                    return Reply.ok();
                }
            }
            return Reply.fail("A1", "活动不存在");
        });
        server.on("ams/appPort/queryShopFeeInfo", r -> {
            if (r.store.userByShop(r.get("SHOPID")) == null) {
                return Reply.fail("01", "商户不存在");
            }
            return Reply.ok().put("SHOPFEEID", "FEE" + r.get("SHOPID")).put("FEEALIAS", r.store.setting("pos.rate", "0.60%"));
        });
        server.on("ams/appPort/generateOrder", r -> {
            Store.User u = r.user();
            if (u == null || !u.phone.equals(r.get("PHONENUMBER"))) {
                return AccountArea.sessionRefused(r);
            }
            long fen = Long.parseLong(r.get("TRADEAMOUNT"));
            if (fen <= 0) {
                return Reply.fail("O1", "交易金额有误");
            }
            Date now = new Date();
            Order o = new Order();
            o.tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + String.format("%06d", records(r).sequence.incrementAndGet());
            o.shopId = u.shopId;
            o.fen = fen;
            o.tradeType = r.get("TRADETYPE");
            records(r).orders.put(o.tradeNo, o);
            return Reply.ok().put("TRADENO", o.tradeNo).put("CREATETIME", new SimpleDateFormat("yyyyMMddHHmmss").format(now))
                    .put("EXPIREDTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now.getTime() + 30 * 60000L)))
                    .put("APPBIGSHOPSELECT", "1".equals(r.get("INS")) ? "1" : "0");
        });
        server.on("ams/appPort/Insurance/fraudCardCost", r -> {
            Store.User u = r.user();
            if (u == null || !u.shopId.equals(r.get("SHOPID"))) {
                return AccountArea.sessionRefused(r);
            }
            BigDecimal amount = r.get("TRADAMOUNT").matches("\\d+(\\.\\d+)?") ? new BigDecimal(r.get("TRADAMOUNT")) : BigDecimal.ZERO;
            if (amount.signum() <= 0) {
                return Reply.fail("O1", "交易金额有误");
            }
            // the guarantee's fee: the amount at its rate, in fen rounded up
            BigDecimal fee = amount.multiply(new BigDecimal(r.store.setting("pos.guarantee", "0.50")))
                    .movePointLeft(2).setScale(2, RoundingMode.UP);
            return Reply.ok().put("PRMAMOUNT", fee.toPlainString()).put("DELAYAMOUNT", "0.00").put("SUNAMOUNT", fee.toPlainString())
                    .put("ORDERNO", "BZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                            + String.format("%06d", records(r).sequence.incrementAndGet()));
        });
        server.on("ams/appPort/shopTermNo/shopSelectTermNo", r -> {
            Store.User u = r.user();
            if (u == null || !u.shopId.equals(r.get("SHOP_ID"))) {
                return AccountArea.sessionRefused(r);
            }
            // the first big merchant in the shop's trading city, else the first at all
            String city = String.valueOf(u.data.get("region.city"));
            String[] chosen = null;
            for (String b : r.store.setting("pos.bigShops", "").split(";")) {
                String[] shop = b.split(",", 5);
                if (shop.length == 5 && (chosen == null || shop[3].equals(city) && !chosen[3].equals(city))) {
                    chosen = shop;
                }
            }
            if (chosen == null) {
                return Reply.fail("B1", "暂无可选商户");
            }
            return Reply.ok().put("BIG_SHOP_CODE", chosen[0]).put("BIG_SHOP_NAME", chosen[1]).put("PROVINCE_NAME", chosen[2])
                    .put("CITY_NAME", chosen[3]).put("CITY_CODE", chosen[4]);
        });
        server.on("ams/appPort/signInTrans", r -> {
            Store.User u = r.user();
            Terminal t = records(r).terminals.get(r.get("TERMINALNUMBER"));
            if (u == null || !u.phone.equals(r.get("PHONENUMBER"))) {
                return AccountArea.sessionRefused(r);
            }
            if (t == null || !t.shopId.equals(u.shopId)) {
                return Reply.fail("T4", "该终端未绑定本商户");
            }
            String tmk = r.store.setting("pos.tmk." + t.serial, null);
            if (tmk == null) {
                return Reply.fail("T5", "终端主密钥未下载");
            }
            String[] issued = workingKeys(t, hex(tmk));
            return Reply.ok().put("ENCRYPTKEY", issued[0]).put("PINKEY", issued[1]).put("MACKEY", issued[2]);
        });
        server.on("rms/appPort/acceptConsumeTransWithOrder", r -> {
            Store.User u = r.user();
            Order o = records(r).orders.get(r.get("TRADENO"));
            Terminal t = records(r).terminals.get(r.get("TERMINALNUMBER"));
            if (u == null || !u.phone.equals(r.get("PHONENUMBER"))) {
                return AccountArea.sessionRefused(r);
            }
            if (o == null || !o.shopId.equals(u.shopId) || o.paid) {
                return Reply.fail("12", "无效交易");
            }
            if (t == null || !t.shopId.equals(u.shopId) || t.keys == null) {
                return Reply.fail("97", "终端未签到");
            }
            if (Long.parseLong(r.get("CTXNAT")) != o.fen) {
                return Reply.fail("13", "交易金额与订单不符");
            }
            if (r.get("CRDNO").isEmpty() || r.get("MAC").isEmpty() || r.get("ELESIGNA").isEmpty()) {
                return Reply.fail("30", "交易报文格式错误");
            }
            if (r.get("InMod").startsWith("02") && !authenticated(u, r.get("CRDNO"))) {
                return Reply.fail("BC", "磁条卡首次交易需先认证");
            }
            o.paid = true;
            String card = r.get("CRDNO");
            String masked = card.length() > 10 ? card.substring(0, 6) + "******" + card.substring(card.length() - 4) : card;
            Map<String, String> trade = new LinkedHashMap<>();
            trade.put("TRADENO", o.tradeNo);
            trade.put("TRADEDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            trade.put("TRADETYPE", "30".equals(o.tradeType) ? "04" : "33".equals(o.tradeType) ? "08" : "01");
            trade.put("TRADESTATUS", "1");
            trade.put("TRADEAMOUNT", String.format("%d.%02d", o.fen / 100, o.fen % 100));
            trade.put("CARDNO", masked);
            trade.put("TRADERATE", r.store.setting("pos.rate", "0.60%"));
            trade.put("TERMINALNUMBER", t.serial);
            synchronized (u) {
                u.trades.add(trade);
                u.balance += o.fen;
            }
            return Reply.ok().put("RSPMSG", "交易成功").put("CARDNO", masked);
        });
    }

    /**
     * New working keys (data, PIN, MAC) for the terminal, in the form its model's adapter and SDK
     * load, each under the main key; the clear keys stay on the terminal.
     */
    private static String[] workingKeys(Terminal t, byte[] main) {
        switch (t.model) {
            case "A80": // the JHL SDK splits the joined keys into three equal parts
                return keys(t, main, false, 16, 16, 16);
            case "BC003":
            case "F80": // XinChen: double-length keys, each with its check value
                return keys(t, main, true, 16, 16, 16);
            case "MP60":
            case "MP63":
            case "P27-NFC":
            case "P84":
            case "KS01": // MF, ZaldaLia and KS01: a single-length MAC key; each with its check value
                return keys(t, main, true, 16, 16, 8);
            case "M188":
            case "M368":
            case "M380": // BBPOS WisePad: single-length keys with check values (the adapter pads each to 16 bytes)
                return keys(t, main, true, 8, 8, 8);
            case "TY711":
            case "MP46":
            case "MP36":
            case "HM30": // TY711 family and HM30: double-length keys, each with its check value
                return keys(t, main, true, 16, 16, 16);
            case "M2":
            case "M5": { // the SDK loads the first key as the reader's main key: the main key under itself
                String[] issued = keys(t, main, false, 16, 16, 16);
                t.keys[0] = main;
                issued[0] = hex(des(main, main));
                return issued;
            }
            default: // Newland: double-length data and PIN keys, a single-length MAC key
                return keys(t, main, false, 16, 16, 8);
        }
    }

    /** Random keys of these lengths; each under the main key, then its 4-byte check value when checked. */
    private static String[] keys(Terminal t, byte[] main, boolean checked, int... lengths) {
        t.keys = new byte[lengths.length][];
        String[] issued = new String[lengths.length];
        for (int i = 0; i < lengths.length; i++) {
            byte[] k = random(lengths[i]);
            t.keys[i] = k;
            byte[] full = k.length == 8 ? concat(k, k) : k;
            issued[i] = hex(des(main, k)) + (checked ? hex(des(full, new byte[8])).substring(0, 8) : "");
        }
        return issued;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The card is among the shop's cards authenticated for quick pay (WalletArea's "authCards"). */
    private static boolean authenticated(Store.User u, String cardNo) {
        Object cards = u.data.get("authCards");
        for (Object c : cards instanceof List ? (List<?>) cards : new ArrayList<>()) {
            if (cardNo.equals(((Map<?, ?>) c).get("CARDNO"))) {
                return true;
            }
        }
        return false;
    }

    private static PosRecords records(Request r) {
        return r.store.area("pos", PosRecords.class);
    }

    /** The terminal named by DEVICENO, when it is bound to the shop of the session. */
    private static Terminal shopTerminal(Request r) {
        Store.User u = r.user();
        Terminal t = records(r).terminals.get(r.get("DEVICENO"));
        return u == null || t == null || !t.shopId.equals(u.shopId) ? null : t;
    }

    private static List<String[]> activities(Request r) {
        List<String[]> all = new ArrayList<>();
        for (String a : r.store.setting("pos.activities", "").split(";")) {
            if (!a.isEmpty()) {
                all.add(a.split(",", 3));
            }
        }
        return all;
    }

    /** The model whose prefix the serial starts with, or null. */
    private static String[] model(String serial) {
        for (String[] m : MODELS) {
            if (!serial.isEmpty() && serial.startsWith(m[1])) {
                return m;
            }
        }
        return null;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static byte[] des(byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            byte[] k24 = new byte[24];
            System.arraycopy(key, 0, k24, 0, 16);
            System.arraycopy(key, 0, k24, 16, 8);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b).toUpperCase();
    }

    private static byte[] hex(String s) {
        return HexUtils.hexToBytes(s);
    }
}
