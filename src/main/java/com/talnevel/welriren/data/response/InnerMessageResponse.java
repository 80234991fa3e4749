/*
 * Maps a message list reply: TOTAL is read as text, and the PUSHMESSAGE_LIST wrapper is read into
 * InnerMessage entries. Under strict = false, unmapped elements are ignored.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class InnerMessageResponse extends EposProtocol {
    @Element(name = "TOTAL", required = false)
    private String total;
    /**
     * total comes from its own element and is not computed from this list, so the two can
     * disagree. Both stay null when their elements are absent.
     */
    @ElementList(name = "PUSHMESSAGE_LIST", required = false)
    private List<InnerMessage> data;

    public final String getTotal() {
        return total;
    }

    public final void setTotal(String total) {
        this.total = total;
    }

    public final List<InnerMessage> getData() {
        return data;
    }

    public final void setData(List<InnerMessage> data) {
        this.data = data;
    }
}
