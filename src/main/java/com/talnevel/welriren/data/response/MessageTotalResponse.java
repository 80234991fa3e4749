/*
 * Reads two message counts from a reply, OFFICIALMSG and INSTANTMSG, as ints; each is 0 when its
 * element is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;

public final class MessageTotalResponse extends EposProtocol {
    @Element(name = "OFFICIALMSG", required = false)
    private int officialMsg;

    /**
     * The field is named timelyMsg but binds to INSTANTMSG; the element name in the annotation,
     * not the field name, is what must match the XML.
     */
    @Element(name = "INSTANTMSG", required = false)
    private int timelyMsg;

    public final int getOfficialMsg() {
        return officialMsg;
    }

    public final void setOfficialMsg(int officialMsg) {
        this.officialMsg = officialMsg;
    }

    public final int getTimelyMsg() {
        return timelyMsg;
    }

    public final void setTimelyMsg(int timelyMsg) {
        this.timelyMsg = timelyMsg;
    }
}
