/*
 * Keeps the logged-in shop's profile, region codes and names, and its settlement card in static
 * fields behind singletons. updateFrom copies a ShopInfoResponse into three places. Shop details
 * go into ShopSession, the first auth record into FeatureSwitch, and the account card into the
 * nested CardAccount. release nulls the shop fields and calls CardAccount.release. Most String
 * fields start as "" but hold null after release or after a null is copied from a response.
 */
package com.talnevel.welriren.data.session;

import com.talnevel.welriren.data.response.AccountCard;
import com.talnevel.welriren.data.response.AuthDetail;
import com.talnevel.welriren.data.response.ShopDetail;
import com.talnevel.welriren.data.response.ShopInfoResponse;

import java.util.List;

public final class ShopSession {
    /**
     * Starts as "0" and is changed only through setAccountType; neither updateFrom nor release
     * touches it.
     */
    private static String accountType = "0";
    private static String address = "";
    private static String authCardNo = "";
    private static String authUserName = "";
    /**
     * Fixed value returned by getBuildTag; nothing here changes it.
     */
    private static final String BUILD_TAG = "202101041658070927";
    private static String certNo = "";
    public static final ShopSession INSTANCE = new ShopSession();
    private static String cityCode = "";
    private static String cityStr = "";
    private static String countyCode = "";
    private static String countyStr = "";
    private static boolean enabled;
    private static String note = "";
    private static String phoneNo = "";
    private static String provinceCode = "";
    private static String provinceStr = "";
    private static String referrer = "";
    private static boolean reviewed;
    private static String shopId = "";
    private static String shopName = "";
    private static String shopNo = "";
    private static String shopValidity = "";
    private static String townCode = "";
    private static String townStr = "";
    private static String xinshanshopNo = "";
    /**
     * "1" once the platform reports a withdrawal password set for the shop (the withdraw screen
     * stores it), "0" when it reports none.
     */
    private static String shopPayPwdFlag;
    private static String feeTipFlag;

    private ShopSession() {
    }

    public final void setAuthUserName(String name) {
        authUserName = name;
    }

    public final String getAuthUserName() {
        return authUserName;
    }

    public final String getCertNo() {
        return certNo;
    }

    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String id) {
        shopId = id;
    }

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String number) {
        shopNo = number;
    }

    public final String getShopName() {
        return shopName;
    }

    public final void setShopName(String name) {
        shopName = name;
    }

    public final void setNote(String value) {
        note = value;
    }

    public final String getNote() {
        return note;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final void setAccountType(String type) {
        accountType = type;
    }

    public final String getAccountType() {
        return accountType;
    }

    public final String getAddress() {
        return address;
    }

    public final String getProvinceStr() {
        return provinceStr;
    }

    public final String getCityStr() {
        return cityStr;
    }

    public final String getCountyStr() {
        return countyStr;
    }

    public final String getXinshanshopNo() {
        return xinshanshopNo;
    }

    public final void setXinshanshopNo(String number) {
        xinshanshopNo = number;
    }

    public final String getShopPayPwdFlag() {
        return shopPayPwdFlag;
    }

    public final void setShopPayPwdFlag(String flag) {
        shopPayPwdFlag = flag;
    }

    /**
     * "1" shows a trade's settlement fee as waived. Nothing in the app sets it yet.
     */
    public final String getFeeTipFlag() {
        return feeTipFlag;
    }

    public final String getBuildTag() {
        return BUILD_TAG;
    }

    /**
     * A null response changes nothing. The shop detail, auth info and account card are each
     * applied only if present, so a response holding only a card updates the card and leaves the
     * shop and status fields as they were.
     */
    public final void updateFrom(ShopInfoResponse shopInfoResponse) {
        AuthDetail authDetail;
        if (shopInfoResponse != null) {
            if (shopInfoResponse.getShopDetail() != null) {
                ShopDetail shopDetail = shopInfoResponse.getShopDetail();
                if (shopDetail != null) {
                    // Every shop field is overwritten, so a null in the detail replaces the
                    // earlier value.
                    authUserName = shopDetail.getUserName();
                    certNo = shopDetail.getCertNo();
                    shopValidity = shopDetail.getShopValidity();
                    authCardNo = shopDetail.getAuthCardNo();
                    phoneNo = shopDetail.getPhoneNo();
                    shopId = shopDetail.getShopId();
                    shopNo = shopDetail.getShopNo();
                    shopName = shopDetail.getShopName();
                    address = shopDetail.getAddress();
                    provinceCode = shopDetail.getProvince();
                    cityCode = shopDetail.getCity();
                    countyCode = shopDetail.getCounty();
                    townCode = shopDetail.getTown();
                    provinceStr = shopDetail.getProvinceStr();
                    cityStr = shopDetail.getCityStr();
                    countyStr = shopDetail.getCountyStr();
                    townStr = shopDetail.getTownStr();
                    referrer = shopDetail.getReferrer();
                }
            }
            List<AuthDetail> authInfo = shopInfoResponse.getAuthInfo();
            // Only the first auth record is used; a null or empty list, or a null first entry,
            // leaves FeatureSwitch untouched.
            if (!(authInfo == null || authInfo.isEmpty() || (authDetail = authInfo.get(0)) == null)) {
                FeatureSwitch.INSTANCE.setAuthStatus(FeatureSwitch.INSTANCE.parseAuthStatus(authDetail.getStatus()));
                FeatureSwitch.INSTANCE.setFreezeStatus(FeatureSwitch.INSTANCE.parseFreezeStatus(authDetail.getFreezeStatus()));
                FeatureSwitch.INSTANCE.setErrorImageNo(authDetail.getErrorImageNo());
                // Must come after the three setters, because it may rewrite the FREEZE status just
                // stored into AUTH_FAIL when FeeConfig's auth switch is off; run earlier, it would
                // act on the previous status.
                FeatureSwitch.INSTANCE.expireFreeze();
            }
            AccountCard accountCard = shopInfoResponse.getAccountCard();
            if (accountCard != null) {
                // Seven card fields are copied; bankCode, bankCity and bankProvince are not set
                // here and keep their values.
                CardAccount.INSTANCE.setAccountName(accountCard.getAccountName());
                CardAccount.INSTANCE.setBankName(accountCard.getBankName());
                CardAccount.INSTANCE.setCardNo(accountCard.getCardNo());
                CardAccount.INSTANCE.setCardType(accountCard.getCardType());
                CardAccount.INSTANCE.setBankNo(accountCard.getBankNo());
                CardAccount.INSTANCE.setBankAddress(accountCard.getBankAddress());
                CardAccount.INSTANCE.setBankBranch(accountCard.getBankBranch());
            }
        }
    }

    /**
     * Getters return null afterwards, not the initial "". accountType, note, enabled and the two
     * flag-free strings are left as they are, and FeatureSwitch and FeeConfig have their own
     * release methods.
     */
    public final void release() {
        authUserName = null;
        certNo = null;
        shopValidity = null;
        authCardNo = null;
        phoneNo = null;
        shopId = null;
        shopNo = null;
        shopName = null;
        address = null;
        provinceCode = null;
        cityCode = null;
        countyCode = null;
        townCode = null;
        provinceStr = null;
        cityStr = null;
        countyStr = null;
        townStr = null;
        referrer = null;
        reviewed = false;
        xinshanshopNo = null;
        shopPayPwdFlag = null;
        CardAccount.INSTANCE.release();
    }

    /**
     * Settlement card details, filled by ShopSession.updateFrom and cleared by
     * ShopSession.release, held in static fields like the outer class.
     */
    public static final class CardAccount {
        private static String accountName;
        private static String bankAddress;
        private static String bankBranch;
        private static String bankCity;
        private static String bankCode;
        private static String bankName;
        private static String bankNo;
        private static String bankProvince;
        private static String cardNo;
        private static String cardType;
        public static final CardAccount INSTANCE = new CardAccount();

        private CardAccount() {
        }

        public final String getAccountName() {
            return accountName;
        }

        public final void setAccountName(String name) {
            accountName = name;
        }

        public final void setBankName(String name) {
            bankName = name;
        }

        public final String getCardNo() {
            return cardNo;
        }

        public final void setCardNo(String number) {
            cardNo = number;
        }

        public final void setCardType(String type) {
            cardType = type;
        }

        public final void setBankNo(String number) {
            bankNo = number;
        }

        public final void setBankAddress(String value) {
            bankAddress = value;
        }

        public final void setBankBranch(String branch) {
            bankBranch = branch;
        }

        /**
         * Clears all ten card fields, including the three that updateFrom never sets.
         */
        public final void release() {
            accountName = null;
            bankName = null;
            cardNo = null;
            cardType = null;
            bankNo = null;
            bankAddress = null;
            bankBranch = null;
            bankCode = null;
            bankCity = null;
            bankProvince = null;
        }
    }
}
