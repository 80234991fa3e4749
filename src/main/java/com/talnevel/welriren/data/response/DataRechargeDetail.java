/*
 * Simple XML fills these fields from the entry's elements. Strict is off and each element is
 * optional, so extra elements are ignored and an absent one leaves null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry of a reply's list; its fields are the ones its readers use: one paid data-service
 * fee, the period it covers and whether it is paid ("1") or not ("0").
 */
@Root(strict = false)
public class DataRechargeDetail {
    @Element(name = "AMOUNT", required = false)
    private String amount;
    @Element(name = "START", required = false)
    private String start;
    @Element(name = "END", required = false)
    private String end;
    @Element(name = "TIME", required = false)
    private String time;
    /**
     * The status is text and may be null, so a check should call equals on the constant, e.g.
     * "1".equals(getStatus()).
     */
    @Element(name = "STATUS", required = false)
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
