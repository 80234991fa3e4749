/*
 * Stores system parameters from the server in static fields shared through the INSTANCE singleton:
 * amount limits with their explanation texts, feature switches and a few strings. Each field
 * starts at a built-in default until applyParams walks a SysParamBean list and overwrites the
 * fields whose type string it matches; other types pass through without effect. Readers such as
 * FeatureSwitch.expireFreeze see the latest values, and release writes the defaults back so the
 * next applyParams starts from them.
 */
package com.talnevel.welriren.data.session;

import com.talnevel.welriren.data.response.SysParamBean;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FeeConfig {
    private static String advertisementPage;
    private static String advertisementUrl;
    /**
     * Apart from authSwitch, the boolean switches default to false and become true only when their
     * bean's value is exactly "1".
     */
    private static boolean alipayOff;
    /**
     * Defaults to true, and while it is true FeatureSwitch.expireFreeze leaves a FREEZE status
     * alone. It turns off for an auth_switcher bean with any value other than "1".
     */
    private static boolean authSwitch = true;
    /**
     * Amount limits are boxed Doubles, which lets applyParams store null when a bean has no value,
     * replacing the default; callers of the getters have to handle null.
     */
    private static Double cardholderSingleAmount = Double.valueOf(100000.0d);
    /**
     * Each Explain field holds the explain text of the bean for the limit declared just before it,
     * and is null until that parameter arrives or after release.
     */
    private static String cardholderSingleAmountExplain;
    private static Double creditCardSingleMaxAmount = Double.valueOf(30000.0d);
    private static String creditCardSingleMaxAmountExplain;
    private static Double creditCardSingleMinAmount = Double.valueOf(100.0d);
    private static String creditCardSingleMinAmountExplain;
    private static boolean creditCardRepayment;
    private static Double dayQuickPayAmountLimit = Double.valueOf(100000.0d);
    private static String dayQuickPayAmountLimitExplain;
    public static final FeeConfig INSTANCE = new FeeConfig();
    private static Double insuranceCashLimit = Double.valueOf(0.0d);
    private static Double kkzzSingleMaxAmount = Double.valueOf(30000.0d);
    private static String kkzzSingleMaxAmountExplain;
    private static Double kkzzSingleMinAmount = Double.valueOf(0.0d);
    private static String kkzzSingleMinAmountExplain;
    private static Double paySingleMinAmount = Double.valueOf(10.0d);
    private static String paySingleMinAmountExplain;
    private static boolean planUpgradeAmount;
    /**
     * Status settings are kept as raw strings; their content is not checked here.
     */
    private static String planUpgradeStatus;
    private static Double perQuickPayAmountLimit = Double.valueOf(30000.0d);
    private static String perQuickPayAmountLimitExplain;
    private static Double quickPayLowestAmount = Double.valueOf(0.0d);
    private static String quickPayLowestAmountExplain;
    private static boolean scanpayRecordSwitch;
    private static String scanpayDefaultProductId;
    private static String scanpayDefaultProductName;
    /**
     * The scan-pay limits, insuranceCashLimit and shareUserUpgradeAmount take only a number from
     * their bean, with no explain text.
     */
    private static Double scanpayAlipayMaxLimit = Double.valueOf(0.0d);
    private static Double scanpayMinAmount = Double.valueOf(0.0d);
    private static Double scanpayWeixinMaxLimit = Double.valueOf(0.0d);
    private static Double shareUserUpgradeAmount = Double.valueOf(0.0d);
    /**
     * Raw string value of the app_shop_pay_pwd bean, replaced or nulled like the other string
     * settings.
     */
    private static String shopPayPwd;
    private static boolean shopUpgradeAmount;
    private static String shopUpgradeStatus;
    private static Double tx0SingleMaxAmount = Double.valueOf(50000.0d);
    private static String tx0SingleMaxAmountExplain;
    private static Double tx1SingleMinAmount = Double.valueOf(0.0d);
    private static String tx1SingleMinAmountExplain;
    private static boolean accountChangeSwitch;
    private static Double withdrawMinAmount = Double.valueOf(0.0d);
    private static String withdrawMinAmountExplain;
    private static boolean wxOff;

    private FeeConfig() {
    }

    /**
     * Read by FeatureSwitch.expireFreeze, which turns a FREEZE status into AUTH_FAIL only when
     * this returns false.
     */
    public final boolean isAuthSwitch() {
        return authSwitch;
    }

    /**
     * Returns null once a per_quick_pay_amount_limit bean without a value has been applied;
     * otherwise it returns the server value or 30000.0.
     */
    public final Double getPerQuickPayAmountLimit() {
        return perQuickPayAmountLimit;
    }

    public final Double getQuickPayLowestAmount() {
        return quickPayLowestAmount;
    }

    public final Double getPaySingleMinAmount() {
        return paySingleMinAmount;
    }

    public final Double getCardholderSingleAmount() {
        return cardholderSingleAmount;
    }

    /**
     * advertisementPage and advertisementUrl are written together from one app_advertisement_page
     * bean.
     */
    public final String getAdvertisementPage() {
        return advertisementPage;
    }

    public final String getAdvertisementUrl() {
        return advertisementUrl;
    }

    /**
     * Beans are applied in list order, so for a type listed twice the later bean wins. A field
     * whose type is absent from the list keeps its current value rather than resetting, so release
     * has to run first to start from defaults. A null list or a null element throws
     * NullPointerException.
     */
    public final void applyParams(List<SysParamBean> datas) {
        for (SysParamBean bean : datas) {
            String type = bean.getType();
            // hashCode on a null type would throw, so such beans are skipped.
            if (type == null) {
                continue;
            }
            String knownType;
            // Dispatches on the type string's hash, and every case that stores something repeats
            // the check with equals, since unrelated strings can share a hash code. A hash match
            // with different text reaches continue and changes nothing.
            switch (type.hashCode()) {
                case -2061681376:
                    knownType = "app_qpCreditCardRateFee";
                    break;
                case -2002023282:
                    knownType = "app_qpCreditCardLowestFee";
                    break;
                case -1935798080:
                    // String parameters are copied as given, so a null value replaces an earlier
                    // one with null.
                    if (type.equals("app_shop_upgrade_status")) {
                        shopUpgradeStatus = bean.getValue();
                    }
                    continue;
                case -1913876682:
                    knownType = "app_qpDebitCardTop";
                    break;
                case -1782442685:
                    knownType = "app_b_qpCreditCardRateFee";
                    break;
                case -1752293309:
                    if (type.equals("app_tx0_singleMaxAmount")) {
                        String value = bean.getValue();
                        // Numbers go through Double.parseDouble, which trims whitespace: "50000"
                        // gives 50000.0 and " 1e3 " gives 1000.0. "" or "abc" throw
                        // NumberFormatException out of applyParams, leaving this bean and every
                        // later one unapplied. A null value stores null.
                        tx0SingleMaxAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        // The explain text comes from the same bean in the same step, so a limit
                        // and its message stay paired.
                        tx0SingleMaxAmountExplain = bean.getExplain();
                    }
                    continue;
                case -1717766248:
                    if (type.equals("auth_switcher")) {
                        // Unlike the other switches this one starts true, so any value other than
                        // "1", null included, changes it to false.
                        authSwitch = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case -1653596696:
                    if (type.equals("scanpay_default_productName")) {
                        scanpayDefaultProductName = bean.getValue();
                    }
                    continue;
                case -1571091772:
                    knownType = "app_c_qpCreditCardRateFee";
                    break;
                case -1509226977:
                    if (type.equals("scanpay_alipay_max_limit")) {
                        String value = bean.getValue();
                        scanpayAlipayMaxLimit = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                    }
                    continue;
                case -1281242731:
                    knownType = "app_qpDebitCardLowestFee";
                    break;
                case -1214777902:
                    knownType = "app_b_qpDebitCardLowestFee";
                    break;
                case -1090660161:
                    if (type.equals("per_quick_pay_amount_limit")) {
                        String value = bean.getValue();
                        perQuickPayAmountLimit = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        perQuickPayAmountLimitExplain = bean.getExplain();
                    }
                    continue;
                case -546971593:
                    if (type.equals("scanpay_weixin_max_limit")) {
                        String value = bean.getValue();
                        scanpayWeixinMaxLimit = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                    }
                    continue;
                case -431706835:
                    if (type.equals("app_pay_singleMinAmount")) {
                        String value = bean.getValue();
                        paySingleMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        paySingleMinAmountExplain = bean.getExplain();
                    }
                    continue;
                case -362474349:
                    if (type.equals("app_plan_upgrade_amount")) {
                        // A flag despite its name: true only for the value "1", while the matching
                        // status bean is stored as text.
                        planUpgradeAmount = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 27642642:
                    knownType = "app_c_qpDebitCardTop";
                    break;
                case 29968403:
                    knownType = "app_creditCard_singlePoundage";
                    break;
                case 58386417:
                    knownType = "app_b_qpCreditCardLowestFee";
                    break;
                case 113583854:
                    // The type is matched case-sensitively as "wxoff", while the Alipay switch
                    // uses "alipayOff", so a bean spelled with other casing is ignored.
                    if (type.equals("wxoff")) {
                        wxOff = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 158897197:
                    if (type.equals("app_plan_upgrade_status")) {
                        planUpgradeStatus = bean.getValue();
                    }
                    continue;
                case 297499955:
                    if (type.equals("app_kkzz_singleMaxAmount")) {
                        String value = bean.getValue();
                        kkzzSingleMaxAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        kkzzSingleMaxAmountExplain = bean.getExplain();
                    }
                    continue;
                case 348599263:
                    knownType = "per_yl_qr_pay_amount_limit";
                    break;
                case 353008180:
                    if (type.equals("insurance_cash_limit")) {
                        String value = bean.getValue();
                        insuranceCashLimit = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                    }
                    continue;
                case 373494962:
                    if (type.equals("app_tx1_singleMinAmount")) {
                        String value = bean.getValue();
                        tx1SingleMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        tx1SingleMinAmountExplain = bean.getExplain();
                    }
                    continue;
                case 415043559:
                    knownType = "app_qpDebitCardRateFee";
                    break;
                case 514850236:
                    if (type.equals("app_creditCard_singleMaxAmount")) {
                        String value = bean.getValue();
                        creditCardSingleMaxAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        creditCardSingleMaxAmountExplain = bean.getExplain();
                    }
                    continue;
                case 538176819:
                    knownType = "app_b_qpDebitCardTop";
                    break;
                case 869786552:
                    if (type.equals("scanpay_default_productId")) {
                        scanpayDefaultProductId = bean.getValue();
                    }
                    continue;
                case 890198075:
                    if (type.equals("app_shop_pay_pwd")) {
                        shopPayPwd = bean.getValue();
                    }
                    continue;
                case 1042133105:
                    knownType = "app_c_qpDebitCardLowestFee";
                    break;
                case 1066509329:
                    if (type.equals("account_change_switch")) {
                        accountChangeSwitch = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 1069978529:
                    if (type.equals("app_kkzz_singleMinAmount")) {
                        String value = bean.getValue();
                        kkzzSingleMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        kkzzSingleMinAmountExplain = bean.getExplain();
                    }
                    continue;
                case 1175188327:
                    if (type.equals("app_advertisement_page")) {
                        advertisementPage = bean.getValue();
                        // The page comes from value and the URL from the bean's separate
                        // parameterurl field, so a bean without a URL clears any URL stored
                        // earlier.
                        advertisementUrl = bean.getParameterurl();
                    }
                    continue;
                case 1266761387:
                    knownType = "app_shop_dayMaxAmount";
                    break;
                case 1287328810:
                    if (type.equals("app_creditCard_singleMinAmount")) {
                        String value = bean.getValue();
                        creditCardSingleMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        creditCardSingleMinAmountExplain = bean.getExplain();
                    }
                    continue;
                case 1303150898:
                    knownType = "app_c_qpCreditCardLowestFee";
                    break;
                case 1377738325:
                    if (type.equals("withdraw_minAmount")) {
                        String value = bean.getValue();
                        withdrawMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        withdrawMinAmountExplain = bean.getExplain();
                    }
                    continue;
                case 1400700355:
                    knownType = "app_c_qpDebitCardRateFee";
                    break;
                case 1551017583:
                    if (type.equals("share_user_upgrade_amount")) {
                        String value = bean.getValue();
                        shareUserUpgradeAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                    }
                    continue;
                case 1613203466:
                    if (type.equals("credit_card_repayment")) {
                        creditCardRepayment = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 1718031685:
                    if (type.equals("app_cardholder_singleAmount")) {
                        String value = bean.getValue();
                        cardholderSingleAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        cardholderSingleAmountExplain = bean.getExplain();
                    }
                    continue;
                case 1804311193:
                    if (type.equals("scanpay_min_amount")) {
                        String value = bean.getValue();
                        scanpayMinAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                    }
                    continue;
                case 1809524580:
                    knownType = "app_b_qpDebitCardRateFee";
                    break;
                case 1837797670:
                    if (type.equals("app_shop_upgrade_amount")) {
                        shopUpgradeAmount = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 1941346990:
                    if (type.equals("scanpay_record_switch")) {
                        scanpayRecordSwitch = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 1959736924:
                    if (type.equals("quick_pay_lowest_amount")) {
                        String value = bean.getValue();
                        quickPayLowestAmount = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        quickPayLowestAmountExplain = bean.getExplain();
                    }
                    continue;
                case 2013867717:
                    if (type.equals("alipayOff")) {
                        alipayOff = Intrinsics.areEqual("1", bean.getValue());
                    }
                    continue;
                case 2081924960:
                    if (type.equals("day_quick_pay_amount_limit")) {
                        String value = bean.getValue();
                        dayQuickPayAmountLimit = value != null ? Double.valueOf(Double.parseDouble(value)) : null;
                        dayQuickPayAmountLimitExplain = bean.getExplain();
                    }
                    continue;
                // Types with no case leave every field unchanged.
                default:
                    continue;
            }
            // These parameter types are recognised but nothing is stored for them
            type.equals(knownType);
        }
    }

    /**
     * Writes back the declaration defaults for the fields listed, e.g. tx0SingleMaxAmount to
     * 50000.0, creditCardSingleMinAmount to 100.0 and authSwitch to true, and nulls the explain
     * texts and string settings.
     */
    public final void release() {
        accountChangeSwitch = false;
        authSwitch = true;
        // Each number here has to match its field initializer above; if one changes without the
        // other, the value seen after release differs from the one seen on a fresh start.
        tx0SingleMaxAmount = Double.valueOf(50000.0d);
        tx0SingleMaxAmountExplain = null;
        withdrawMinAmount = Double.valueOf(0.0d);
        withdrawMinAmountExplain = null;
        tx1SingleMinAmount = Double.valueOf(0.0d);
        tx1SingleMinAmountExplain = null;
        kkzzSingleMaxAmount = Double.valueOf(30000.0d);
        kkzzSingleMaxAmountExplain = null;
        kkzzSingleMinAmount = Double.valueOf(0.0d);
        kkzzSingleMinAmountExplain = null;
        scanpayDefaultProductId = null;
        scanpayDefaultProductName = null;
        perQuickPayAmountLimit = Double.valueOf(30000.0d);
        perQuickPayAmountLimitExplain = null;
        quickPayLowestAmount = Double.valueOf(0.0d);
        quickPayLowestAmountExplain = null;
        dayQuickPayAmountLimit = Double.valueOf(100000.0d);
        dayQuickPayAmountLimitExplain = null;
        paySingleMinAmount = Double.valueOf(10.0d);
        paySingleMinAmountExplain = null;
        cardholderSingleAmount = Double.valueOf(100000.0d);
        cardholderSingleAmountExplain = null;
        scanpayMinAmount = Double.valueOf(0.0d);
        scanpayWeixinMaxLimit = Double.valueOf(0.0d);
        scanpayAlipayMaxLimit = Double.valueOf(0.0d);
        scanpayRecordSwitch = false;
        wxOff = false;
        alipayOff = false;
        creditCardRepayment = false;
        creditCardSingleMaxAmount = Double.valueOf(30000.0d);
        creditCardSingleMaxAmountExplain = null;
        creditCardSingleMinAmount = Double.valueOf(100.0d);
        creditCardSingleMinAmountExplain = null;
        shareUserUpgradeAmount = Double.valueOf(0.0d);
        shopPayPwd = null;
        advertisementPage = null;
        advertisementUrl = null;
        planUpgradeAmount = false;
        planUpgradeStatus = null;
        shopUpgradeAmount = false;
        shopUpgradeStatus = null;
    }
}
