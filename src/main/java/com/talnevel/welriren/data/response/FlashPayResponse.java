/*
 * Holds two optional strings from an EPOSPROTOCOL reply, OPENSTATUS and STATUS, bound by Simple
 * XML with unmapped elements skipped because strict is false. The two are read independently, and
 * either can be null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class FlashPayResponse extends EposProtocol {
    @Element(name = "OPENSTATUS", required = false)
    private String openStatus;

    @Element(name = "STATUS", required = false)
    private String status;

    public final String getOpenStatus() {
        return openStatus;
    }

    public final void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
