/*
 * Reads a page of trade history: a TOTAL count and a TRANDETAILS list of DealHistoryItem entries.
 * Each entry has a trade date, type, status, number and amount, a deposit status and mark, and a
 * deduction remark. Simple XML binds by annotation, not by member order, so the getters placed
 * before their fields do not matter. Root and entries both set strict to false, so unknown
 * elements are ignored.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DealHistoryResponse extends EposProtocol {
    public final Integer getTotal() {
        return total;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    public final List<DealHistoryItem> getList() {
        return list;
    }

    public final void setList(List<DealHistoryItem> list) {
        this.list = list;
    }

    /**
     * Boxed but set to 0, so a reply without TOTAL reads as 0, not null; a TOTAL whose text is not
     * an integer makes the read fail.
     */
    @Element(name = "TOTAL", required = false)
    private Integer total = 0;

    /**
     * Null when TRANDETAILS is absent, even though total then defaults to 0.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<DealHistoryItem> list;

    @Root(name = "TRANDETAIL" ,strict = false)
    public static final class DealHistoryItem {
        public final String getTradeDate() {
            return tradeDate;
        }

        public final void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        @Element(name = "TRADEDATE", required = false)
        private String tradeDate;

        public final String getTradeType() {
            return tradeType;
        }

        public final void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }

        //交易类型
        @Element(name = "TRADETYPE", required = false)
        private String tradeType;

        /**
         * tradeStatus is a primitive int, so an absent TRADESTATUS gives 0, which cannot be told
         * apart from a real status of 0, and non-numeric text fails the read.
         */
        public final int getTradeStatus() {
            return tradeStatus;
        }

        public final void setTradeStatus(int tradeStatus) {
            this.tradeStatus = tradeStatus;
        }

        //交易状态
        @Element(name = "TRADESTATUS", required = false)
        private int tradeStatus;

        public final String getTradeNo() {
            return tradeNo;
        }

        /**
         * The trade number and amount accessors are interleaved: setTradeAmount writes the
         * TRADEAMOUNT field, and setTradeNo writes the TRADENO field declared last in the class.
         */
        public final void setTradeAmount(String tradeAmount) {
            this.tradeAmount = tradeAmount;
        }
        public final String getTradeAmount() {
            return tradeAmount;
        }

        public final void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        @Element(name = "TRADEAMOUNT", required = false)
        private String tradeAmount;

        public final String getDepositStatus() {
            return depositStatus;
        }

        public final void setDepositStatus(String depositStatus) {
            this.depositStatus = depositStatus;
        }

        @Element(name = "DEPOSIT_STATUS", required = false)
        private String depositStatus;

        public final String getDepositMark() {
            return depositMark;
        }

        public final void setDepositMark(String depositMark) {
            this.depositMark = depositMark;
        }

        @Element(name = "DEPOSIT_MARK", required = false)
        private String depositMark;

        public final String getDeductRemark() {
            return deductRemark;
        }

        public final void setDeductRemark(String deductRemark) {
            this.deductRemark = deductRemark;
        }

        @Element(name = "DEDUCTREMARK", required = false)
        private String deductRemark;

        @Element(name = "TRADENO", required = false)
        private String tradeNo;

    }
}
