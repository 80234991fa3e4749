/*
 * Extends EposProtocol with one optional DRAWNO string read from the EPOSPROTOCOL root; unmapped
 * elements are skipped because strict is false, and the number is null when absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DrawResponse extends EposProtocol {
    @Element(name = "DRAWNO", required = false)
    private String drawNo;

    public final String getDrawNo() {
        return drawNo;
    }

    public final void setDrawNo(String drawNo) {
        this.drawNo = drawNo;
    }
}
