/*
 * Maps a reply with an open status and a ticket id. Both fields start as empty strings rather than
 * null, and required = false leaves that starting value in place when an element is missing.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;

public final class LotteryTicketResponse extends EposProtocol {
    @Element(name = "OPENSTATUS", required = false)
    private String openStatus="";
    @Element(name = "DEVTICKETID", required = false)
    private String devTicketId="";

    public final String getOpenStatus() {
        return openStatus;
    }

    /**
     * Accepts null, which replaces the empty starting value, so after this call the getter can
     * return null.
     */
    public final void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public final String getDevTicketId() {
        return devTicketId;
    }

    public final void setDevTicketId(String devTicketId) {
        this.devTicketId = devTicketId;
    }
}
