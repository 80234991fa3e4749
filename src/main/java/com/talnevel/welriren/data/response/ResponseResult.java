/*
 * Reads only PACKAGEMAC from an EPOSPROTOCOL document. The root is strict by default, so any other
 * child element makes Simple XML reject the read.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public final class ResponseResult {

    @Element(name = "PACKAGEMAC", required = false)
    private String packMac;

    public final String getPackMac() {
        return packMac;
    }

    public final void setPackMac(String packMac) {
        this.packMac = packMac;
    }
}
