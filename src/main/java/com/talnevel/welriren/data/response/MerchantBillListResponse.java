/*
 * Maps a bill list reply into a record count, two amounts and a DATAJSON payload, all as plain
 * strings. strict = false skips unmapped elements.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MerchantBillListResponse extends EposProtocol {
    /**
     * total, totalAmount and withdrawalAmount are separate elements. None is computed from the
     * others or from dataJson, so they can disagree.
     */
    @Element(name = "TOTAL", required = false)
    private String total;
    @Element(name = "TOTALAMOUNT", required = false)
    private String totalAmount;
    @Element(name = "WITHDRAWALAMOUNT", required = false)
    private String withdrawalAmount;
    /**
     * The payload arrives as one text value that the XML mapping does not decode. Callers must
     * parse its contents themselves and handle null.
     */
    @Element(name = "DATAJSON", required = false)
    private String dataJson;

    public final String getTotal() {
        return total;
    }

    public final void setTotal(String total) {
        this.total = total;
    }

    public final String getTotalAmount() {
        return totalAmount;
    }

    public final void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public final String getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public final void setWithdrawalAmount(String withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public final String getDataJson() {
        return dataJson;
    }

    public final void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
