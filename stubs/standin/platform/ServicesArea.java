/*
 * Stand-in for the payment platform: the routes for receipt code and bills, red packets,
 * value-added services, sharing, settings.
 *
 * Records on the shop's user (Store.User.data):
 * - "xinshan.trades": the receipt code's trades (List of Map rows by the bill item's JSON names:
 *   tradeNo, tradeAmount, realAmount, tradeFee, tradeStatus, payFinishTime ..., amounts in yuan with
 *   two decimals), oldest first. A code is issued with tradeStatus "WAIT"; the payer who scans it
 *   (a test plays the payer: payReceipt) pays it by card, "SUCCESS", or fails, "FAIL".
 * - "xinshan.drawn": what the shop has drawn from its receipts, in yuan (a BigDecimal).
 * - "coupons": the shop's red packets (List of Map rows by the reply's names: SHOPCOUPID, COUPONNAME,
 *   COUPONTYPE, REACHTYPE, REACHSTATUS, COUPONAMT, CHECKAMT, BEGINTIME, ENDTIME, EXPIRETIME,
 *   TOTALAMOUNT, and "deductions": a List of Map rows TRADETYPE, TXNAMT, TRADEDATE, USECOUPONAMT (what
 *   it took of the trade's fee), SINGLECOUPONAMT (what it took of the single fee, none when absent)),
 *   granted by the platform: a test seeds them. USEDAMT and RESTAMT are worked out from the deductions.
 * - "insurance.open": the channels (CHANNELFLG) on which the fund-security service is open (a Set).
 * - "insurance.policies": the policies the insurer issued on the shop's insured trades (a Map from
 *   the trade number to a Map row by the policy reply's names: TRADAMOUNT, TRADTIME, PlYNO, PRM ...):
 *   a test seeds them.
 * - "scores": the shop's points, granted and spent by the platform (List of Map rows SCORE, ACCOUNTTYPE
 *   ("1" earned, else spent), SCOREDATE, SCORESTRINF), oldest first: a test seeds them.
 * - "traffic": the terminal's data service (a Map: BIND_TIME, TRAFFICPLAN_DESC, and "payments", a
 *   List of Map rows AMOUNT, START and END (yyyy-MM-dd), TIME, STATUS): a test seeds it. The days
 *   left run to the latest END.
 *
 * - "lottery.open": the terminals (DEVNO) on which the shop has turned the lottery on (a Set; that is
 *   done on the terminal, so a test seeds it). Until then the terminal's lottery ticket, issued once
 *   per terminal and kept in this area's records, is handed out for the shop to copy.
 *
 * Settings (Store.set): "insurance.channels" lists the channels the service is sold on (comma
 * separated, default "1"); "insurance.viewPermission" is the VIEW_PERMISSION they carry (default "1");
 * "insurance.popup" = "true" has the main screen offer the service on a channel where it is closed;
 * "score.rules" is the text of the points rules.
 */
package standin.platform;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ServicesArea {
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** The lottery tickets issued, by terminal number. */
    static final class Tickets extends ConcurrentHashMap<String, String> {
    }

    private ServicesArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/xs/trade/scanPay", ServicesArea::receiptCode);
        server.on("ams/appPort/xs/trade/queryTradeStatus", r -> session(r, u -> {
            Map<String, String> trade = find(receipts(u), "tradeNo", r.get("XINSHANTRADENO"));
            return trade == null ? Reply.fail("14", "交易不存在")
                    : Reply.ok().put("TRADENO", trade.get("tradeNo")).put("TRADESTATUS", trade.get("tradeStatus"));
        }));
        server.on("ams/appPort/xs/trade/queryTradeRecordList", ServicesArea::receiptBills);
        server.on("ams/appPort/xs/merchant/mercQueryBalance", r -> session(r, u ->
                Reply.ok().put("MERCHANTCODE", r.get("MERCHANTCODE")).put("BALANCE", receiptBalance(u, r.get("MERCHANTCODE")))));
        server.on("ams/appPort/xs/merchant/draw", ServicesArea::draw);
        server.on("ams/appPort/appMerchantCoupon/list", r -> session(r, u -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : coupons(u)) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(c);
                row.remove("deductions");
                BigDecimal used = BigDecimal.ZERO;
                for (Map<String, String> d : deductions(c)) {
                    used = used.add(amount(d.get("USECOUPONAMT"))).add(amount(d.getOrDefault("SINGLECOUPONAMT", "0")));
                }
                row.put("USEDAMT", used.toPlainString());
                row.put("RESTAMT", amount(String.valueOf(c.get("COUPONAMT"))).subtract(used).toPlainString());
                rows.add(row);
            }
            return Reply.ok().put("TOTAL", rows.size()).list("SHOPCOUPONINFO", "SHOPCOUPONINFO", page(rows, r, 0));
        }));
        server.on("ams/appPort/appMerchantCoupon/detailList", r -> session(r, u -> {
            for (Map<String, Object> c : coupons(u)) {
                if (String.valueOf(c.get("SHOPCOUPID")).equals(r.get("SHOPCOUPID"))) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Map<String, String> d : deductions(c)) {
                        Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(d);
                        row.putIfAbsent("SINGLECOUPONAMT", "0.00");
                        rows.add(row);
                    }
                    return Reply.ok().put("TOTAL", rows.size()).list("SHOPCOUPONDETAIL", "SHOPCOUPONDETAIL", page(rows, r, 0));
                }
            }
            return Reply.fail("14", "红包不存在");
        }));
        server.on("ams/appPort/Insurance/shopSwithc", r -> session(r, u -> {
            Set<String> open = insurance(u);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String channel : r.store.setting("insurance.channels", "1").split(",")) {
                rows.add(Reply.row("CHANNELFLG", channel, "SWITHCSTATUS", open.contains(channel),
                        "POPUPSWITCH", !open.contains(channel) && "true".equals(r.store.setting("insurance.popup", "false")),
                        "VIEW_PERMISSION", r.store.setting("insurance.viewPermission", "1")));
            }
            return Reply.ok().list("INS_SHOP_LISTS", "INS_SHOP_LIST", rows);
        }));
        server.on("ams/appPort/Insurance/updateShopSwithc", r -> session(r, u -> {
            String channel = r.get("ROUTE");
            if (!java.util.Arrays.asList(r.store.setting("insurance.channels", "1").split(",")).contains(channel)) {
                return Reply.fail("15", "该通道未开放资金保障服务");
            }
            if ("1".equals(r.get("SWITHCSTATUS"))) {
                insurance(u).add(channel);
            } else {
                insurance(u).remove(channel);
            }
            return Reply.ok();
        }));
        server.on("ams/appPort/Insurance/findInsOrder", r -> session(r, u -> {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> policies = (Map<String, Map<String, Object>>) u.data.get("insurance.policies");
            Map<String, Object> policy = policies == null ? null : policies.get(r.get("TRADENO"));
            if (policy == null) {
                return Reply.fail("14", "该交易未投保");
            }
            Reply reply = Reply.ok();
            policy.forEach(reply::put);
            return reply;
        }));
        server.on("ams/appPort/merScore/selectMerScoreInfo", r -> session(r, u -> {
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, String> row : rows(u, "scores")) {
                BigDecimal score = amount(row.get("SCORE"));
                total = "1".equals(row.get("ACCOUNTTYPE")) ? total.add(score) : total.subtract(score);
            }
            return Reply.ok().put("SCORETOTAL", total.toPlainString());
        }));
        server.on("ams/appPort/merScore/selectRulesInfo", r -> session(r, u -> Reply.ok().put("RULES", r.store.setting("score.rules", ""))));
        server.on("ams/appPort/merScore/selectMerScoreDetailList", r -> session(r, u -> {
            List<Map<String, Object>> newestFirst = new ArrayList<>();
            for (Map<String, String> row : rows(u, "scores")) {
                newestFirst.add(0, new java.util.LinkedHashMap<String, Object>(row));
            }
            return Reply.ok().put("TOTAL", newestFirst.size()).list("MERSCOREDETAILLISTVO", "MERSCOREDETAILLISTVO", page(newestFirst, r, 0));
        }));
        server.on("ams/appPort/dzg/trafficCardInfo", r -> session(r, u -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> traffic = (Map<String, Object>) u.data.get("traffic");
            if (traffic == null) {
                return Reply.fail("14", "暂无流量服务");
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> payments = (List<Map<String, Object>>) traffic.getOrDefault("payments", new ArrayList<>());
            String last = "";
            for (Map<String, Object> p : payments) {
                last = String.valueOf(p.get("END")).compareTo(last) > 0 ? String.valueOf(p.get("END")) : last;
            }
            long days = last.isEmpty() ? 0 : Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(last)));
            return Reply.ok().put("BIND_TIME", traffic.get("BIND_TIME")).put("TRAFFICPLAN_DESC", traffic.get("TRAFFICPLAN_DESC"))
                    .put("REMAIN_FEEDAYS", days).list("CHARGE_PLAN_DETAILS", "CHARGE_PLAN_DETAIL", payments);
        }));
        server.on("ams/appPort/ticket/ticketOpenStatus", r -> session(r, u -> {
            String devNo = r.get("DEVNO");
            if (!devNo.equals(u.data.get("term.no"))) {
                return Reply.fail("14", "机具不存在");
            }
            Object open = u.data.get("lottery.open");
            return open instanceof Set && ((Set<?>) open).contains(devNo) ? Reply.ok().put("OPENSTATUS", "1")
                    : Reply.ok().put("OPENSTATUS", "0").put("DEVTICKETID", r.store.area("lottery.tickets", Tickets.class)
                            .computeIfAbsent(devNo, d -> "TK" + SERIAL.incrementAndGet()));
        }));
        server.on("ams/appPort/shareUrl", r -> session(r, u ->
                Reply.ok().put("URL", "share/register?referrer=" + u.shopNo + "&type=" + r.get("SHARE_TYPE") + "&od=" + r.get("ODID"))));
    }

    /** Answers for the session's user; without one the app is sent back to log in. */
    private static Reply session(Request r, java.util.function.Function<Store.User, Reply> answer) {
        Store.User u = r.user();
        return u == null ? AccountArea.sessionRefused(r) : answer.apply(u);
    }

    /** A receipt code for the amount: the trade waits for the payer who scans it. */
    private static Reply receiptCode(Request r) {
        return session(r, u -> {
            BigDecimal amount = amount(r.get("TRADEAMOUNT")).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (amount.signum() <= 0) {
                return Reply.fail("13", "收款金额有误");
            }
            if (r.get("MERCHANTCODE").isEmpty()) {
                return Reply.fail("12", "商户未开通收款码");
            }
            String tradeNo = "XS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + SERIAL.incrementAndGet();
            BigDecimal fee = amount.multiply(new BigDecimal("0.0038")).setScale(2, BigDecimal.ROUND_HALF_UP);
            Map<String, String> trade = new ConcurrentHashMap<>();
            trade.put("tradeNo", tradeNo);
            trade.put("xinshanTradeNo", "O" + tradeNo);
            trade.put("xinshanShopNo", r.get("MERCHANTCODE"));
            trade.put("payTool", r.get("PAYTOOL"));
            trade.put("tradeType", "1");
            trade.put("tradeAmount", amount.toPlainString());
            trade.put("tradeFee", fee.toPlainString());
            trade.put("realAmount", amount.subtract(fee).toPlainString());
            trade.put("tradeStatus", "WAIT");
            trade.put("subject", "收款码收款");
            receipts(u).add(trade);
            return Reply.ok().put("TRADENO", tradeNo).put("OUTTRADENO", trade.get("xinshanTradeNo"))
                    .put("QRCODEURL", "https://" + r.store.setting("xinshan.payHost", "pay.standin") + "/xs/pay?tradeNo=" + tradeNo)
                    .put("TRADESTATUS", "WAIT");
        });
    }

    /** The payer who scanned the receipt code pays it with a bank card (paid) or fails to. */
    public static void payReceipt(Store.User u, String tradeNo, String cardNo, boolean paid) {
        Map<String, String> trade = find(receipts(u), "tradeNo", tradeNo);
        trade.put("payType", "BANKCARD");
        trade.put("payBankCardNo", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
        trade.put("payFinishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        trade.put("tradeStatus", paid ? "SUCCESS" : "FAIL");
    }

    /** The shop's finished receipts of the day (TRADEDAY yyyyMMdd) or month/year (TRADEDATE), newest first. */
    private static Reply receiptBills(Request r) {
        return session(r, u -> {
            String day = r.get("TRADEDAY"), period = day.isEmpty() ? r.get("TRADEDATE") : day;
            List<Map<String, Object>> rows = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, String> t : receipts(u)) {
                String time = t.getOrDefault("payFinishTime", "").replaceAll("\\D", "");
                if (t.get("xinshanShopNo").equals(r.get("XINSHANSHOPNO")) && !"WAIT".equals(t.get("tradeStatus"))
                        && time.startsWith(period)) {
                    rows.add(0, new java.util.LinkedHashMap<String, Object>(t));
                    if ("SUCCESS".equals(t.get("tradeStatus"))) {
                        total = total.add(amount(t.get("tradeAmount")));
                    }
                }
            }
            StringBuilder json = new StringBuilder("[");
            for (Map<String, Object> row : page(rows, r, 1)) {
                json.append(json.length() > 1 ? "," : "").append('{');
                int n = 0;
                for (Map.Entry<String, Object> f : row.entrySet()) {
                    json.append(n++ > 0 ? "," : "").append('"').append(f.getKey()).append("\":\"")
                            .append(String.valueOf(f.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                json.append('}');
            }
            return Reply.ok().put("TOTAL", rows.size()).put("TOTALAMOUNT", total.toPlainString())
                    .put("WITHDRAWALAMOUNT", receiptBalance(u, r.get("XINSHANSHOPNO"))).put("DATAJSON", json.append(']'));
        });
    }

    /** The shop's whole receipt balance is drawn at once; more than it holds is refused. */
    private static Reply draw(Request r) {
        return session(r, u -> {
            BigDecimal wanted = amount(r.get("DRAWAMOUNT"));
            BigDecimal balance = new BigDecimal(receiptBalance(u, r.get("MERCHANTCODE")));
            if (wanted.signum() <= 0 || wanted.compareTo(balance) > 0) {
                return Reply.fail("51", "可提现余额不足");
            }
            u.data.merge("xinshan.drawn", wanted, (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
            return Reply.ok().put("DRAWNO", "D" + SERIAL.incrementAndGet());
        });
    }

    /** What the shop's paid receipts brought in, less what it has drawn, in yuan. */
    private static String receiptBalance(Store.User u, String merchantCode) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> t : receipts(u)) {
            if ("SUCCESS".equals(t.get("tradeStatus")) && t.get("xinshanShopNo").equals(merchantCode)) {
                sum = sum.add(amount(t.get("realAmount")));
            }
        }
        return sum.subtract((BigDecimal) u.data.getOrDefault("xinshan.drawn", BigDecimal.ZERO)).setScale(2).toPlainString();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> receipts(Store.User u) {
        return (List<Map<String, String>>) u.data.computeIfAbsent("xinshan.trades", k -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(Store.User u, String key) {
        Object rows = u.data.get(key);
        return rows == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> coupons(Store.User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent("coupons", k -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> deductions(Map<String, Object> coupon) {
        Object d = coupon.get("deductions");
        return d == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) d;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> insurance(Store.User u) {
        return (Set<String>) u.data.computeIfAbsent("insurance.open", k -> ConcurrentHashMap.newKeySet());
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of page PAGE (counted from firstPage) of ROWS or SIZE rows each. */
    private static <T> List<T> page(List<T> rows, Request r, int firstPage) {
        int size = Math.max(1, number(r.any("ROWS", "SIZE"), 10));
        int from = Math.max(0, (number(r.get("PAGE"), firstPage) - firstPage) * size);
        return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
