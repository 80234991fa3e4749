/*
 * Holds a card-list reply that can carry two lists side by side: shop-bound cards under an
 * SHOPBINDCARDS wrapper and account cards under a TRANDETAILS wrapper. Simple XML fills each list
 * and the optional string fields of every row, and because the root and both row types are
 * non-strict, unknown tags are skipped. Either list, and any field in a row, stays null when its
 * tag is missing. The two lists are filled independently, and nothing here links a ShopBindCard to
 * an AccountCardInfo.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class BankCardListResponse extends EposProtocol {

    /**
     * Filled only from the SHOPBINDCARDS wrapper, so a reply that sends only TRANDETAILS leaves
     * this null, and the reverse holds for accountCards.
     */
    @ElementList(name = "SHOPBINDCARDS", required = false)
    private List<ShopBindCard> shopBindCards;

    /**
     * One bound card row; its card number comes from CARDNO, while AccountCardInfo reads its card
     * number from BANKCARDNO, so the two row types cannot stand in for each other.
     */
    @Root(name = "SHOPBINDCARD", strict = false)
    public static final class ShopBindCard{

        /**
         * 卡ID
         */
        @Element(name = "ID", required = false)
        private String cardId;

        /**
         * Raw flag string from ACCOUNTCARDFLAG; no set of allowed values is checked here, so any
         * string or null may arrive.
         */
        @Element(name = "ACCOUNTCARDFLAG", required = false)
        private String accountCardFlag;

        /**
         * 银行名称
         */
        @Element(name = "BANKNAME", required = false)
        private String bankName;

        /**
         * 银行图片url
         */
        @Element(name = "BANKURL", required = false)
        private String bankUrl;

        /**
         * 卡号
         */
        @Element(name = "CARDNO", required = false)
        private String cardNo;

        /**
         * 类型
         */
        @Element(name = "CARDTYPE", required = false)
        private String cardType;

        /**
         * 手机号
         */
        @Element(name = "PHONENO", required = false)
        private String phoneNo;

        /**
         * Returns the text of the ID tag, a different tag from the CARDID that AccountCardInfo
         * reads.
         */
        public final String getCardId() {
            return cardId;
        }

        public final void setCardId(String s) {
            cardId = s;
        }

        public final String getCardNo() {
            return cardNo;
        }

        public final void setCardNo(String s) {
            cardNo = s;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String s) {
            bankName = s;
        }

        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String s) {
            cardType = s;
        }

        public final String getAccountCardFlag() {
            return accountCardFlag;
        }

        public final void setAccountCardFlag(String s) {
            accountCardFlag = s;
        }

        public final String getPhoneNo() {
            return phoneNo;
        }

        public final void setPhoneNo(String s) {
            phoneNo = s;
        }

        public final String getBankUrl() {
            return bankUrl;
        }

        public final void setBankUrl(String s) {
            bankUrl = s;
        }

    }

    /**
     * Each row inside this TRANDETAILS wrapper maps to AccountCardInfo, and a missing wrapper
     * leaves the field null.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<AccountCardInfo> accountCards;

    /**
     * One account card row; unlike ShopBindCard it carries branch, address and head-bank number,
     * plus two status strings read from ABNORMALSTATE and CHANGEFLAG.
     */
    @Root(name = "TRANDETAIL", strict = false)
    public static final class AccountCardInfo{

        /**
         * 卡片ID
         */
        @Element(name = "CARDID", required = false)
        private String cardId;
        /**
         * 是否异常卡
         */
        @Element(name = "ABNORMALSTATE", required = false)
        private String abnormalState;
        /**
         * 银行图片url
         */
        @Element(name = "BANKPICTURE", required = false)
        private String bankPicUrl;
        /**
         * 支行名称
         */
        @Element(name = "BANKBRANCH", required = false)
        private String bankBranch;

        /**
         * Optional address text, null when BANKADDRESS is absent.
         */
        @Element(name = "BANKADDRESS", required = false)
        private String bankAddress;

        /**
         * 总行号
         */
        @Element(name = "BANKNO", required = false)
        private String bankNo;

        /**
         * Read from CARDTYPE, the same tag name ShopBindCard uses, but each row type stores its
         * own copy.
         */
        @Element(name = "CARDTYPE",required = false)
        private String cardType;

        /**
         * 卡号
         */
        @Element(name = "BANKCARDNO", required = false)
        private String bankCardNo;

        /**
         * 账户名
         */
        @Element(name = "ACCOUNTNAME", required = false)
        private String accountName;

        /**
         * 银行名称
         */
        @Element(name = "BANKNAME", required = false)
        private String bankName;

        /**
         * 卡变更标示
         */
        @Element(name = "CHANGEFLAG", required = false)
        private String changeFlag;

        public final String getCardId() {
            return cardId;
        }

        public final void setCardId(String str) {
            cardId = str;
        }

        public final String getBankPicUrl() {
            return bankPicUrl;
        }

        public final void setBankPicUrl(String str) {
            bankPicUrl = str;
        }

        public final String getBankBranch() {
            return bankBranch;
        }

        public final void setBankBranch(String str) {
            bankBranch = str;
        }

        public final String getBankAddress() {
            return bankAddress;
        }

        public final void setBankAddress(String str) {
            bankAddress = str;
        }

        public final String getBankNo() {
            return bankNo;
        }

        public final void setBankNo(String str) {
            bankNo = str;
        }

        /**
         * Returns CARDTYPE as raw text; no mapping to named card kinds happens in this class.
         */
        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String str) {
            cardType = str;
        }

        /**
         * Returns the BANKCARDNO text as received; this class does no masking or formatting.
         */
        public final String getBankCardNo() {
            return bankCardNo;
        }

        public final void setBankCardNo(String str) {
            bankCardNo = str;
        }

        public final String getAccountName() {
            return accountName;
        }

        public final void setAccountName(String str) {
            accountName = str;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String str) {
            bankName = str;
        }

        /**
         * Raw CHANGEFLAG string; callers interpret its values, since nothing here checks them.
         */
        public final String getChangeFlag() {
            return changeFlag;
        }

        public final void setChangeFlag(String str) {
            changeFlag = str;
        }

        /**
         * Raw ABNORMALSTATE string, null when the tag was missing; callers decide which values
         * count as abnormal.
         */
        public final String getAbnormalState() {
            return abnormalState;
        }

        public final void setAbnormalState(String str) {
            abnormalState = str;
        }

    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * response; the result may be null.
     */
    public final List<ShopBindCard> getShopBindCards() {
        return shopBindCards;
    }

    /**
     * Replaces the list reference as given, null included.
     */
    public final void setShopBindCards(List<ShopBindCard> shopBindCards) {
        this.shopBindCards = shopBindCards;
    }

    /**
     * Same contract as getShopBindCards: it returns the live list, or null.
     */
    public final List<AccountCardInfo> getAccountCards() {
        return accountCards;
    }

    public final void setAccountCards(List<AccountCardInfo> accountCards) {
        this.accountCards = accountCards;
    }
}
