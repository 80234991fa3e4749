/*
 * Stand-in for the payment platform: the wallet's routes: balance, settlement cards, branches, withdrawals, day book, trades.
 *
 * Shared records: the shop's settlement card is User.data "card" (a Map by the field names of the
 * card replies: BANKCARDNO, ACCOUNTNAME, BANKNAME, CARDTYPE, BANKNO, BANKBRANCH, BANKADDRESS,
 * PARENTBANKNO, PHONENO); the cards authenticated for quick pay are User.data "authCards" (a List
 * of Maps: CARDNO, CARDTYPE, BANKNAME, BANPICURI); the card authorized for scan-code payment is
 * User.data "scanCard" (a Map: CREDITNO, CREDITBANKNAME, CREDITRESERVEDPHONE; its check sets "scan.dy.fourElement" "1"); the withdrawal password is User.data "payPassword"; the balance
 * (User.balance, fen) is lowered by each withdrawal; a trade's detail is read from User.trades by
 * its TRADENO (with the services area's "insurance.policies"). The quoted withdrawals and the day
 * book are this area's own records; the bank branches are a small table of its own (BRANCHES).
 *
 * Settings (Store.set): "wallet.fee" the fee of one withdrawal (yuan, default 2.00);
 * "wallet.min" / "wallet.max" the least and most one withdrawal may take (yuan, defaults 10.00 and
 * 50000.00); "wallet.count" how many withdrawals a shop may make a day (default 3).
 */
package standin.platform;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class WalletArea {
    /** Debit card issuers by the first six digits: bank name and head-office bank number. */
    private static final String[][] ISSUERS = {
            {"622202", "中国工商银行", "102100099996"},
            {"622848", "中国农业银行", "103100000026"},
            {"621661", "中国银行", "104100000004"},
            {"621700", "中国建设银行", "105100000017"},
            {"622588", "招商银行", "308584000013"},
    };

    /** Branches: head-office bank number, branch number, name, province, city, county. */
    private static final String[][] BRANCHES = {
            {"102100099996", "102584000451", "中国工商银行深圳南山支行", "广东省", "深圳市", "南山区"},
            {"102100099996", "102584000523", "中国工商银行深圳科技园支行", "广东省", "深圳市", "南山区"},
            {"102100099996", "102584000307", "中国工商银行深圳福田支行", "广东省", "深圳市", "福田区"},
            {"102100099996", "102100000248", "中国工商银行北京海淀支行", "北京市", "北京市", "海淀区"},
            {"103100000026", "103584000219", "中国农业银行深圳南山支行", "广东省", "深圳市", "南山区"},
            {"103100000026", "103581000112", "中国农业银行广州天河支行", "广东省", "广州市", "天河区"},
            {"104100000004", "104584000106", "中国银行深圳福田支行", "广东省", "深圳市", "福田区"},
            {"104100000004", "104331000093", "中国银行杭州西湖支行", "浙江省", "杭州市", "西湖区"},
            {"105100000017", "105584000374", "中国建设银行深圳南山支行", "广东省", "深圳市", "南山区"},
            {"105100000017", "105100000361", "中国建设银行北京朝阳支行", "北京市", "北京市", "朝阳区"},
            {"308584000013", "308584001145", "招商银行深圳科技园支行", "广东省", "深圳市", "南山区"},
            {"308584000013", "308331012077", "招商银行杭州西湖支行", "浙江省", "杭州市", "西湖区"},
    };

    /** Trade type codes as the dealing list names them. */
    private static final String[][] TRADE_TYPES = {
            {"0503", "微信"}, {"0501", "支付宝"}, {"01", "刷卡T1"}, {"04", "刷卡T0"},
            {"08", "云闪付"}, {"10", "优选付"}, {"90", "银联"},
    };

    /** This area's own records, by shop id. */
    static final class Records {
        final Map<String, Map<String, String>> pending = new ConcurrentHashMap<>();
        final Map<String, List<Map<String, String>>> bills = new ConcurrentHashMap<>();
        final AtomicLong ids = new AtomicLong(1000);

        List<Map<String, String>> bills(String shopId) {
            return bills.computeIfAbsent(shopId, k -> new CopyOnWriteArrayList<>());
        }
    }

    private WalletArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/myBankInfo", WalletArea::cards);
        server.on("ams/appPort/getBankName", WalletArea::bankOfCard);
        server.on("ams/appPort/getBankBranchName", WalletArea::branches);
        server.on("ams/appPort/saveCoordInfo", r -> shop(r) == null ? notFound(r) : Reply.ok());
        server.on("ams/appPort/checkBank", WalletArea::checkCard);
        server.on("ams/appPort/bankBinding", WalletArea::bindCard);
        server.on("ams/appPort/quickPay/bindDebitAndBankCard", WalletArea::authenticateCard);
        server.on("ams/appPort/quickPay/myBankList", r -> shop(r) == null ? notFound(r)
                : Reply.ok().list("TRANDETAILS", "TRANDETAIL", new ArrayList<Map<String, Object>>(authCards(shop(r)))));
        server.on("ams/appPort/scanpay/fourElementAuth", WalletArea::authorizeScanCard);
        server.on("ams/appPort/shop/withdraw/getAccountInfo", WalletArea::accountInfo);
        server.on("ams/appPort/shop/withdraw/checkPayPwd", r -> shop(r) == null ? notFound(r) : Reply.ok()
                .put("SHOPPAYPWDFLAG", shop(r).data.containsKey("payPassword") ? "1" : "0"));
        server.on("ams/appPort/initialPayPwd", WalletArea::initPayPassword);
        server.on("ams/appPort/resetPayPwd", WalletArea::resetPayPassword);
        server.on("ams/appPort/shop/withdraw/withdrawCashPre", WalletArea::withdrawPre);
        server.on("ams/appPort/shop/withdraw/withdrawCash", WalletArea::withdraw);
        server.on("ams/appPort/cashBack/getShopBillList", WalletArea::dayBook);
        server.on("ams/appPort/cashBack/getShopBillInfoById", WalletArea::bill);
        server.on("ams/appPort/newBillDetail", WalletArea::tradeDetail);
    }

    private static Records records(Request r) {
        return r.store.area("wallet", Records.class);
    }

    /** The shop the request names, when it is the session's own. */
    private static Store.User shop(Request r) {
        Store.User u = r.user();
        String shopId = r.any("SHOPID", "SHOP_ID");
        return u != null && (shopId.isEmpty() || u.shopId.equals(shopId)) ? u : null;
    }

    private static Reply notFound(Request r) {
        return r.user() == null ? AccountArea.sessionRefused(r) : Reply.fail("01", "商户不存在");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> card(Store.User u) {
        return (Map<String, String>) u.data.get("card");
    }

    private static Reply cards(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (card(u) != null) {
            rows.add(new LinkedHashMap<String, Object>(card(u)));
        }
        return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
    }

    static String[] issuer(String cardNo) {
        for (String[] i : ISSUERS) {
            if (cardNo.startsWith(i[0])) {
                return i;
            }
        }
        return null;
    }

    private static Reply bankOfCard(Request r) {
        String[] i = issuer(r.get("BANKCARDNO"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (i != null) {
            rows.add(Reply.row("BANKNAME", i[1], "PARENTBANKNO", i[2], "BANKCODE", i[2].substring(0, 3), "CARDTYPE", "0"));
        }
        return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
    }

    /** The head office's branches whose name or region (province, city, county) holds what CITYNAME names; none when nothing matches. */
    private static Reply branches(Request r) {
        String parent = r.get("PARENTBANKNO"), wanted = r.get("CITYNAME");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] b : BRANCHES) {
            boolean found = false;
            for (int f = 2; f < b.length; f++) {
                found |= !wanted.isEmpty() && b[f].contains(wanted);
            }
            if (found && b[0].equals(parent)) {
                rows.add(Reply.row("BANKNO", b[1], "PARENTBANKNO", parent, "BANKNAME", b[2]));
            }
        }
        return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
    }

    /** The card must be a known issuer's, in the name of the shop's owner. */
    private static Reply checkCard(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        if (issuer(r.get("BANKCARDNO")) == null) {
            return Reply.fail("02", "暂不支持此卡");
        }
        if (!u.name.isEmpty() && !u.name.equals(r.get("BANKACCOUNTNAME"))) {
            return Reply.fail("03", "持卡人与商户实名信息不一致");
        }
        u.data.put("card.phone", r.get("BANKCARDPHONENO"));
        return Reply.ok();
    }

    private static Reply bindCard(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        if (issuer(r.get("BANKCARDNO")) == null) {
            return Reply.fail("02", "暂不支持此卡");
        }
        Map<String, String> card = new LinkedHashMap<>();
        for (String f : new String[]{"BANKCARDNO", "CARDTYPE", "BANKNAME", "BANKBRANCH", "BANKADDRESS", "PARENTBANKNO"}) {
            card.put(f, r.get(f));
        }
        card.put("ACCOUNTNAME", r.get("BANKACCOUNTNAME"));
        card.put("BANKNO", r.get("BANKCODE"));
        card.put("CARDID", String.valueOf(records(r).ids.incrementAndGet()));
        Object phone = u.data.get("card.phone");
        card.put("PHONENO", phone == null ? r.get("PHONENUMBER") : String.valueOf(phone));
        u.data.put("card", card);
        return Reply.ok();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> authCards(Store.User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent("authCards", k -> new CopyOnWriteArrayList<>());
    }

    /** A card authenticated for quick pay: a known issuer's, in the name of the shop's owner. */
    private static Reply authenticateCard(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        String cardNo = r.get("BANKCARDNO");
        if (issuer(cardNo) == null) {
            return Reply.fail("02", "暂不支持此卡");
        }
        if (!u.name.isEmpty() && !u.name.equals(r.get("BANKACCOUNTNAME"))) {
            return Reply.fail("03", "持卡人与商户实名信息不一致");
        }
        authCards(u).removeIf(c -> cardNo.equals(c.get("CARDNO")));
        authCards(u).add(Reply.row("CARDNO", cardNo, "CARDTYPE", r.get("CARDTYPE"), "BANKNAME", r.get("BANKNAME"), "BANPICURI", ""));
        return Reply.ok();
    }

    /** Authorizes the card of the shop's scan-code payments with its reserved phone. */
    private static Reply authorizeScanCard(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        String[] i = issuer(r.get("CREDITNO"));
        if (i == null) {
            return Reply.fail("02", "暂不支持此卡");
        }
        if (!r.get("CREDITRESERVEDPHONE").matches("1\\d{10}")) {
            return Reply.fail("03", "银行预留手机号不正确");
        }
        Map<String, String> card = new LinkedHashMap<>();
        card.put("CREDITNO", r.get("CREDITNO"));
        card.put("CREDITBANKNAME", i[1]);
        card.put("CREDITRESERVEDPHONE", r.get("CREDITRESERVEDPHONE"));
        u.data.put("scanCard", card);
        u.data.put("scan.dy.fourElement", "1");
        return Reply.ok().put("SUCCEED", "1");
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static long fen(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
    }

    private static String setting(Request r, String name, String fallback) {
        return r.store.setting(name, fallback);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static int withdrawalsLeft(Request r, Store.User u) {
        int made = 0;
        for (Map<String, String> b : records(r).bills(u.shopId)) {
            if ("2".equals(b.get("BILLTYPE")) && b.get("DATE").startsWith(today())) {
                made++;
            }
        }
        return Math.max(0, Integer.parseInt(setting(r, "wallet.count", "3")) - made);
    }

    private static Reply accountInfo(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        Map<String, String> card = card(u);
        return Reply.ok()
                .put("BALANCE", yuan(u.balance))
                .put("TOTALAMOUNT", yuan(u.balance))
                .put("FROZENAMOUNT", "0.00")
                .put("BANKNAME", card == null ? "" : card.get("BANKNAME"))
                .put("BANKCARDNO", card == null ? "" : card.get("BANKCARDNO"))
                .put("BANKACCTNAME", card == null ? "" : card.get("ACCOUNTNAME"))
                .put("MAXWITHDRAWCOUNT", withdrawalsLeft(r, u))
                .put("MAXWITHDRAWAMOUNT", setting(r, "wallet.max", "50000.00"))
                .put("MINWITHDRAWAMOUNT", setting(r, "wallet.min", "10.00"))
                .put("TXFEE", setting(r, "wallet.fee", "2.00"));
    }

    private static Reply initPayPassword(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        String pwd = r.get("PAYPASSWORD");
        if (pwd.length() != 6 || !pwd.equals(r.get("VERIFYPAYPASSWORD"))) {
            return Reply.fail("04", "新密码与确认密码不一致");
        }
        if (u.data.putIfAbsent("payPassword", pwd) != null) {
            return Reply.fail("05", "提现密码已设置");
        }
        return Reply.ok();
    }

    /** A new withdrawal password: TYPE 101 with the current one (PASSWORD), 102 (forgotten) with the SMS code. */
    private static Reply resetPayPassword(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        String pwd = r.get("PAYPASSWORD");
        if (pwd.length() != 6 || !pwd.equals(r.get("VERIFYPAYPASSWORD"))) {
            return Reply.fail("04", "新密码与确认密码不一致");
        }
        if ("102".equals(r.get("TYPE"))) {
            Reply refused = AccountArea.useCode(r, u.phone);
            if (refused != null) {
                return refused;
            }
        } else if (!r.get("PASSWORD").equals(u.data.get("payPassword"))) {
            return Reply.fail("55", "原提现密码错误");
        }
        u.data.put("payPassword", pwd);
        return Reply.ok();
    }

    /** Checks an amount against the balance and limits; null when it may be withdrawn. */
    private static Reply refusal(Request r, Store.User u, long amount) {
        if (card(u) == null) {
            return Reply.fail("06", "请先绑定入账卡");
        }
        if (amount > u.balance) {
            return Reply.fail("51", "提现余额不足");
        }
        if (amount > fen(setting(r, "wallet.max", "50000.00"))) {
            return Reply.fail("61", "单笔提现金额不能大于" + setting(r, "wallet.max", "50000.00"));
        }
        if (amount < fen(setting(r, "wallet.min", "10.00"))) {
            return Reply.fail("13", "单笔提现金额不能小于" + setting(r, "wallet.min", "10.00"));
        }
        if (withdrawalsLeft(r, u) < 1) {
            return Reply.fail("65", "提现次数超限");
        }
        return null;
    }

    /** Quotes a withdrawal: the fee and what reaches the card, under a new payment id. */
    private static Reply withdrawPre(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        long amount = fen(r.get("PAYAMOUNT"));
        Reply refused = refusal(r, u, amount);
        if (refused != null) {
            return refused;
        }
        long fee = fen(setting(r, "wallet.fee", "2.00"));
        Map<String, String> quote = new LinkedHashMap<>();
        quote.put("APPPAYID", "W" + records(r).ids.incrementAndGet());
        quote.put("WITHDRAWAMOUNT", yuan(amount));
        quote.put("REALWITHDRAWAMOUNT", yuan(amount - fee));
        quote.put("TXFEE", yuan(fee));
        records(r).pending.put(quote.get("APPPAYID"), quote);
        Reply reply = Reply.ok().put("BALANCE", yuan(u.balance));
        for (Map.Entry<String, String> q : quote.entrySet()) {
            reply.put(q.getKey(), q.getValue());
        }
        return reply;
    }

    /** Takes a quoted withdrawal from the balance with the withdrawal password; the day book lists it. */
    private static Reply withdraw(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        Records records = records(r);
        Object pwd = u.data.get("payPassword");
        if (pwd == null) {
            return Reply.fail("07", "请先设置提现交易密码");
        }
        if (!pwd.equals(r.get("PASSWORD"))) {
            return Reply.fail("55", "提现密码错误");
        }
        Map<String, String> quote = records.pending.get(r.get("APPPAYID"));
        if (quote == null || !quote.get("WITHDRAWAMOUNT").equals(yuan(fen(r.get("PAYAMOUNT"))))) {
            return Reply.fail("12", "提现订单不存在");
        }
        synchronized (u) {
            Reply refused = refusal(r, u, fen(r.get("PAYAMOUNT")));
            if (refused != null) {
                return refused;
            }
            records.pending.remove(r.get("APPPAYID"));
            u.balance -= fen(quote.get("WITHDRAWAMOUNT"));
            Map<String, String> bill = new LinkedHashMap<>();
            bill.put("ID", String.valueOf(records.ids.incrementAndGet()));
            bill.put("BILLTYPE", "2");
            bill.put("AMOUNT", quote.get("WITHDRAWAMOUNT"));
            bill.put("DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            bill.put("PAYSTATUS", "0");
            bill.put("APPPAYID", quote.get("APPPAYID"));
            bill.put("TXFEE", quote.get("TXFEE"));
            bill.put("REALAMOUNT", quote.get("REALWITHDRAWAMOUNT"));
            records.bills(u.shopId).add(bill);
        }
        return Reply.ok();
    }

    /** One page of the shop's bills, newest first, of the month or day and type the request names. */
    private static Reply dayBook(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        String date = r.get("QUERYDATE"), type = r.get("BILLTYPE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> b : records(r).bills(u.shopId)) {
            if (b.get("DATE").startsWith(date) && (type.isEmpty() || "0".equals(type) || type.equals(b.get("BILLTYPE")))) {
                rows.add(Reply.row("ID", b.get("ID"), "BILLTYPE", b.get("BILLTYPE"), "AMOUNT", b.get("AMOUNT"), "DATE", b.get("DATE"), "PAYSTATUS", b.get("PAYSTATUS")));
            }
        }
        Collections.reverse(rows);
        int size = Integer.parseInt(r.get("SIZE")), from = Integer.parseInt(r.get("PAGE")) * size;
        List<Map<String, Object>> page = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
        return Reply.ok().put("TOTAL", rows.size()).list("SHOPWALLETLIST", "SHOPWALLET", new ArrayList<>(page));
    }

    private static Reply bill(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        for (Map<String, String> b : records(r).bills(u.shopId)) {
            if (b.get("ID").equals(r.get("ID")) && "2".equals(b.get("BILLTYPE"))) {
                Map<String, String> card = card(u);
                Map<String, String> info = new LinkedHashMap<>();
                info.put("accountType", "1");
                info.put("payStatus", b.get("PAYSTATUS"));
                info.put("payAmount", b.get("AMOUNT"));
                info.put("appPayId", b.get("APPPAYID"));
                info.put("bankCardNo", card == null ? "" : card.get("BANKCARDNO"));
                info.put("totalTaxFee", b.get("TXFEE"));
                info.put("realAmount", b.get("REALAMOUNT"));
                info.put("createDateStr", b.get("DATE"));
                info.put("remark", "");
                return Reply.ok().put("WITHDRAWDEPOSITINFOJSON", new Gson().toJson(info));
            }
        }
        return Reply.fail("08", "账单不存在");
    }

    /**
     * A trade of the shop by its number, by the names the detail screen reads (JSONDATA): the card's
     * tail and bank from its masked number, the fee at the rate the trade kept (TRADERATE, "0.60%"),
     * what reaches the shop, and the premium of the trade's policy (none: "0").
     */
    @SuppressWarnings("unchecked")
    private static Reply tradeDetail(Request r) {
        Store.User u = shop(r);
        if (u == null) {
            return notFound(r);
        }
        for (Map<String, String> t : u.trades) {
            if (r.get("TRADENO").equals(t.get("TRADENO"))) {
                Map<String, String> detail = new LinkedHashMap<>(t);
                for (String[] type : TRADE_TYPES) {
                    if (type[0].equals(t.get("TRADETYPE"))) {
                        detail.put("TRADETYPE", type[1]);
                    }
                }
                String card = t.getOrDefault("CARDNO", "");
                String[] bank = issuer(card);
                BigDecimal amount = new BigDecimal(t.get("TRADEAMOUNT"));
                BigDecimal fee = amount.multiply(new BigDecimal(t.getOrDefault("TRADERATE", "0").replace("%", "")))
                        .movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP);
                Map<String, Map<String, Object>> policies = (Map<String, Map<String, Object>>) u.data.get("insurance.policies");
                Map<String, Object> policy = policies == null ? null : policies.get(t.get("TRADENO"));
                detail.put("TRADECARD", card.substring(Math.max(0, card.length() - 4)));
                detail.put("TRADEBANKNAME", bank == null ? "" : bank[1]);
                detail.put("TRADEFEE", fee.toPlainString());
                detail.put("PAYAMOUNT", amount.subtract(fee).setScale(2).toPlainString());
                detail.put("INSFEE", policy == null ? "0" : String.valueOf(policy.get("PRM")));
                return Reply.ok().put("JSONDATA", new Gson().toJson(detail));
            }
        }
        return Reply.fail("09", "交易不存在");
    }
}
