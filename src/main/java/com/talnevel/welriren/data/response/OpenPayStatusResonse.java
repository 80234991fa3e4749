/*
 * Reads one status flag, OPENXINSHANPAYSTATUS, from an EPOSPROTOCOL reply as raw text; it is null
 * when the element is absent, and no status values are interpreted here.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class OpenPayStatusResonse extends EposProtocol {
    @Element(name = "OPENXINSHANPAYSTATUS",required = false)
    private String openxinshanpaystatus;

    public final String getOpenxinshanpaystatus() {
        return openxinshanpaystatus;
    }

    public final void setOpenxinshanpaystatus(String openxinshanpaystatus) {
        this.openxinshanpaystatus = openxinshanpaystatus;
    }
}
