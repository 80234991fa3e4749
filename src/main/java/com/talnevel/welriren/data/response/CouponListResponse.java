/*
 * Reads a coupon list reply: a COUPON_COUNT string and a TRANDETAILS list whose entries become
 * CouponInfo objects. Each entry carries a coupon's id, name, validity, purchase date, remaining
 * count, open flag, activity and preferential types, and several amounts. Unlike most replies
 * here, the root and the entry type keep Simple's default strict mode. An element in the reply
 * that no field of the class or its superclass maps therefore makes reading fail instead of being
 * skipped. Every value is an optional string, left null when absent, and no number is parsed here.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public class CouponListResponse extends EposProtocol {
    /**
     * Holds the server's text as sent; nothing here ties it to the size of details, and either one
     * may be null.
     */
    @Element(name = "COUPON_COUNT",required = false)
    private String count;

    /**
     * Null rather than empty when TRANDETAILS is missing.
     */
    @ElementList(name = "TRANDETAILS",required = false)
    private List<CouponInfo> details;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<CouponInfo> getDetails() {
        return details;
    }

    public void setDetails(List<CouponInfo> details) {
        this.details = details;
    }

    /**
     * Named TRANDETAIL and strict by default, so an entry carrying an element not declared below
     * causes a read error.
     */
    @Root(name = "TRANDETAIL")
    public static class CouponInfo{
        /**
         * 抵扣券ID
         */
        @Element(name = "SHOP_COUPON_ID",required = false)
        private String id;

        /**
         * 抵扣券名称
         */
        @Element(name = "COUPON_NAME",required = false)
        private String name;

        /**
         * 有效期
         */
        @Element(name = "COUPON_EXPIRES",required = false)
        private String expires;

        /**
         * INDATE is a separate optional element from COUPON_EXPIRES; both are kept as plain text
         * with no date parsing.
         */
        @Element(name = "INDATE",required = false)
        private String inDate;

        @Element(name = "BUY_DATE",required = false)
        private String buyDate;

        /**
         * 剩余张数
         */
        @Element(name = "REMAIN",required = false)
        private String remain;

        /**
         * 是否开通
         */
        @Element(name = "IS_OPEN",required = false)
        private String isOpen;

        /**
         * 活动类型
         */
        @Element(name = "ACTIVITY_TYPE",required = false)
        private String activityType;

        /**
         * 购买金额
         */
        @Element(name = "BUY_AMOUNT",required = false)
        private String buyAmount;

        /**
         * 优惠类型
         */
        @Element(name = "PREFERENTIAL_TYPE",required = false)
        private String preferentialType;

        /**
         * 抵扣金额
         */
        @Element(name = "DISCOUNT_FEE",required = false)
        private String discountFee;

        /**
         * 返现金额
         */
        @Element(name = "RETURN_AMOUNT",required = false)
        private String returnAmount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The expires getter and setter are split apart by the inDate pair, but both still work on
         * the COUPON_EXPIRES field.
         */
        public String getExpires() {
            return expires;
        }

        public String getInDate() {
            return inDate;
        }

        public void setInDate(String inDate) {
            this.inDate = inDate;
        }

        public void setExpires(String expires) {
            this.expires = expires;
        }

        public String getRemain() {
            return remain;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        /**
         * isOpen holds the IS_OPEN text as sent and is not turned into a boolean, so tests must
         * compare against the reply's string values.
         */
        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public String getActivityType() {
            return activityType;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }

        /**
         * This and the other amount getters below return the element text, or null if it was
         * absent, with no numeric conversion.
         */
        public String getBuyAmount() {
            return buyAmount;
        }

        public void setBuyAmount(String buyAmount) {
            this.buyAmount = buyAmount;
        }

        public String getPreferentialType() {
            return preferentialType;
        }

        public void setPreferentialType(String preferentialType) {
            this.preferentialType = preferentialType;
        }

        public String getDiscountFee() {
            return discountFee;
        }

        public void setDiscountFee(String discountFee) {
            this.discountFee = discountFee;
        }

        public String getReturnAmount() {
            return returnAmount;
        }

        public void setReturnAmount(String returnAmount) {
            this.returnAmount = returnAmount;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }
    }
}
