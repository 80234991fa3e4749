/*
 * Deserializes a paged coupon listing: a TOTAL count plus a SHOPCOUPONINFO wrapper whose entries
 * become ShopCouponInfo objects. Simple XML builds the outer object from the EPOSPROTOCOL root,
 * then builds one nested object per list entry, matching each child element to a field by name.
 * Both roots are non-strict, so elements not declared here are skipped rather than failing the
 * read. Every element is optional, so any field may be left unset after parsing, and the accessors
 * pass values through unchanged.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class RedPacketListResponse extends EposProtocol {

    /**
     * Starts at 0, so a reply without TOTAL still yields a non-null count. It is parsed as a
     * number, so non-numeric TOTAL text fails the read. Nothing here ties it to the size of the
     * list returned alongside it.
     */
    @Element(name = "TOTAL", required = false)
    private Integer total = 0;

    /**
     * This is a non-inline list: the items sit inside a SHOPCOUPONINFO wrapper, and each item
     * element takes its name from ShopCouponInfo's root. With no initializer, the field stays null
     * when the wrapper is absent, so check for null before iterating.
     */
    @ElementList(name = "SHOPCOUPONINFO", required = false)
    private List<ShopCouponInfo> shopCouponInfo;

    public final Integer getTotal() {
        return total;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    public final List<ShopCouponInfo> getShopCouponInfo() {
        return shopCouponInfo;
    }

    public final void setShopCouponInfo(List<ShopCouponInfo> shopCouponInfo) {
        this.shopCouponInfo = shopCouponInfo;
    }


    /**
     * One coupon entry. Every amount and time is kept as the raw string from the reply, with no
     * parsing or unit conversion. Any arithmetic or date handling therefore falls to the caller,
     * who must cope with null for elements the server leaves out.
     */
    @Root(name = "SHOPCOUPONINFO", strict = false)
    public static final class ShopCouponInfo {

        @Element(name = "COUPONTYPE", required = false)
        private String couponType;

        @Element(name = "REACHTYPE", required = false)
        private String reachType;

        @Element(name = "COUPONNAME", required = false)
        private String couponName;

        @Element(name = "COUPONAMT", required = false)
        private String couponAmt;

        @Element(name = "BEGINTIME", required = false)
        private String beginTime;

        @Element(name = "ENDTIME", required = false)
        private String endTime;

        @Element(name = "TOTALAMOUNT", required = false)
        private String totalAmount;

        @Element(name = "RESTAMT", required = false)
        private String restAmt;

        @Element(name = "USEDAMT", required = false)
        private String usedAmt;

        @Element(name = "CHECKAMT", required = false)
        private String checkAmt;

        @Element(name = "EXPIRETIME", required = false)
        private String expireTime;

        /**
         * Held as text rather than a number, so the value comes back exactly as sent, leading
         * zeros included.
         */
        @Element(name = "SHOPCOUPID", required = false)
        private String shopcoupId;

        /**
         * Declared last, while its accessors sit among the others. Field order does not affect
         * parsing, since Simple XML matches elements by name.
         */
        @Element(name = "REACHSTATUS", required = false)
        private String reachStatus;

        public final String getCouponType() {
            return couponType;
        }

        public final void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public final String getReachType() {
            return reachType;
        }

        public final void setReachType(String reachType) {
            this.reachType = reachType;
        }

        public final String getCouponName() {
            return couponName;
        }

        public final void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public final String getCouponAmt() {
            return couponAmt;
        }

        public final void setCouponAmt(String couponAmt) {
            this.couponAmt = couponAmt;
        }

        public final String getReachStatus() {
            return reachStatus;
        }

        public final void setReachStatus(String reachStatus) {
            this.reachStatus = reachStatus;
        }

        public final String getBeginTime() {
            return beginTime;
        }

        public final void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public final String getEndTime() {
            return endTime;
        }

        public final void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public final String getTotalAmount() {
            return totalAmount;
        }

        public final void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public final String getRestAmt() {
            return restAmt;
        }

        public final void setRestAmt(String restAmt) {
            this.restAmt = restAmt;
        }

        public final String getUsedAmt() {
            return usedAmt;
        }

        public final void setUsedAmt(String usedAmt) {
            this.usedAmt = usedAmt;
        }

        public final String getCheckAmt() {
            return checkAmt;
        }

        public final void setCheckAmt(String checkAmt) {
            this.checkAmt = checkAmt;
        }

        public final String getExpireTime() {
            return expireTime;
        }

        public final void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public final String getShopcoupId() {
            return shopcoupId;
        }

        public final void setShopcoupId(String shopcoupId) {
            this.shopcoupId = shopcoupId;
        }
    }
}
