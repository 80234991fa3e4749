/*
 * Reads a shop wallet statement page: a TOTAL string and a SHOPWALLETLIST of ShopWalletItem
 * entries. Each entry has an id, bill type, direction, amount, date and payment status. Both the
 * root and each SHOPWALLET entry set strict to false, so extra elements are ignored. All fields
 * are optional strings, and only direction starts with a non-null value.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DayBookResponse extends EposProtocol {
    /**
     * Null when SHOPWALLETLIST is absent; the total is read separately, and nothing here compares
     * it with the list size.
     */
    @ElementList(name = "SHOPWALLETLIST", required = false)
    private List<ShopWalletItem> list;

    @Element(name = "TOTAL", required = false)
    private String total;

    public final List<ShopWalletItem> getList() {
        return list;
    }

    public final void setList(List<ShopWalletItem> list) {
        this.list = list;
    }

    public final String getTotal() {
        return total;
    }

    public final void setTotal(String total) {
        this.total = total;
    }

    @Root(name = "SHOPWALLET", strict = false)
    public static final class ShopWalletItem {

        @Element(name = "ID", required = false)
        private String id;

        @Element(name = "BILLTYPE", required = false)
        private String billtype;

        /**
         * Set to an empty string because Simple creates the item first and then sets only the
         * elements present, so a reply without DIRECTION yields "" here rather than null.
         */
        @Element(name = "DIRECTION", required = false)
        private String direction = "";

        @Element(name = "AMOUNT", required = false)
        private String amount;

        @Element(name = "DATE", required = false)
        private String date;

        @Element(name = "PAYSTATUS", required = false)
        private String payStatus;

        public final String getId() {
            return id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final String getBilltype() {
            return billtype;
        }

        public final void setBilltype(String billtype) {
            this.billtype = billtype;
        }

        public final String getDirection() {
            return direction;
        }

        public final void setDirection(String direction) {
            this.direction = direction;
        }

        public final String getAmount() {
            return amount;
        }

        public final void setAmount(String amount) {
            this.amount = amount;
        }

        public final String getDate() {
            return date;
        }

        public final void setDate(String date) {
            this.date = date;
        }

        public final String getPayStatus() {
            return payStatus;
        }

        public final void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

    }


}
