/*
 * Reads a page of coupon deduction records: a TOTAL count and a SHOPCOUPONDETAIL list of
 * ShopCouponDetail entries. Each entry gives the trade type, transaction amount, trade date, used
 * coupon amount and single coupon amount as strings. Simple XML fills the fields through their
 * annotations and ignores unmapped elements because both classes set strict to false.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DeductionDetailListResponse extends EposProtocol {
    public final Integer getTotal() {
        return total;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    public final List<ShopCouponDetail> getShopCouponDetail() {
        return shopCouponDetail;
    }

    public final void setShopCouponDetail(List<ShopCouponDetail> shopCouponDetail) {
        this.shopCouponDetail = shopCouponDetail;
    }

    /**
     * Starts at 0, so a missing TOTAL reads as 0 rather than null; text that is not an integer
     * fails the read.
     */
    @Element(name = "TOTAL", required = false)
    private Integer total = 0;

    /**
     * The wrapper element and the entry class's root are both named SHOPCOUPONDETAIL; the list is
     * null when the wrapper is absent.
     */
    @ElementList(name = "SHOPCOUPONDETAIL", required = false)
    private List<ShopCouponDetail> shopCouponDetail;

    @Root(name = "SHOPCOUPONDETAIL" , strict = false)
    public static final class ShopCouponDetail {

        public final String getTradeType() {
            return tradeType;
        }

        public final void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }

        @Element(name = "TRADETYPE", required = false)
        private String tradeType;

        public final String getTxnAmt() {
            return txnAmt;
        }

        public final void setTxnAmt(String txnAmt) {
            this.txnAmt = txnAmt;
        }

        @Element(name = "TXNAMT", required = false)
        private String txnAmt;

        public final String getTradeDate() {
            return tradeDate;
        }

        public final void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        @Element(name = "TRADEDATE", required = false)
        private String tradeDate;

        /**
         * USECOUPONAMT and SINGLECOUPONAMT are separate raw strings, and nothing here relates
         * either one to TXNAMT.
         */
        public final String getUseCouponAmt() {
            return useCouponAmt;
        }

        public final void setUseCouponAmt(String useCouponAmt) {
            this.useCouponAmt = useCouponAmt;
        }

        @Element(name = "USECOUPONAMT", required = false)
        private String useCouponAmt;

        public final String getSingleCouponAmt() {
            return singleCouponAmt;
        }

        public final void setSingleCouponAmt(String singleCouponAmt) {
            this.singleCouponAmt = singleCouponAmt;
        }

        @Element(name = "SINGLECOUPONAMT", required = false)
        private String singleCouponAmt;

    }
}
