/*
 * Parses a paged list of score records. TOTAL is read as an integer count, and a
 * MERSCOREDETAILLISTVO wrapper holds the entries, which become ShopCouponDetail objects. Each
 * entry keeps its score, account type, date and a text field as raw strings. Both roots are
 * non-strict, so extra elements are skipped.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class SelectMerScoreDetailListResponse extends EposProtocol {

    /**
     * Stays 0 when TOTAL is omitted, so getTotal is non-null after a normal read.
     */
    @Element(name = "TOTAL", required = false)
    private Integer total = 0;

    /**
     * The wrapper element and each entry share the name MERSCOREDETAILLISTVO, since entries take
     * the nested class's root name. The field is null when the wrapper is absent.
     */
    @ElementList(name = "MERSCOREDETAILLISTVO", required = false)
    private List<ShopCouponDetail> shopCouponDetail;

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

    @Root(name = "MERSCOREDETAILLISTVO", strict = false)
    public static final class ShopCouponDetail {

        /**
         * SCORE is kept as text, so convert it before doing arithmetic and expect null when it is
         * omitted.
         */
        @Element(name = "SCORE", required = false)
        private String score;

        @Element(name = "ACCOUNTTYPE", required = false)
        private String accountType;

        @Element(name = "SCOREDATE", required = false)
        private String scoreDate;

        /**
         * Binds to the element named exactly SCORESTRINF. Renaming the Java field is harmless, but
         * changing the annotation name breaks the mapping.
         */
        @Element(name = "SCORESTRINF", required = false)
        private String scoreString;

        public final String getScore() {
            return score;
        }

        public final void setScore(String score) {
            this.score = score;
        }

        public final String getAccountType() {
            return accountType;
        }

        public final void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public final String getScoreDate() {
            return scoreDate;
        }

        public final void setScoreDate(String scoreDate) {
            this.scoreDate = scoreDate;
        }

        public final String getScoreString() {
            return scoreString;
        }

        public final void setScoreString(String scoreString) {
            this.scoreString = scoreString;
        }
    }
}
