/*
 * Reads the single URL element of the EPOSPROTOCOL reply on top of EposProtocol's common fields,
 * null when absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply; its fields are the ones its readers use.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class ShareResponse extends EposProtocol {
    /** The share page's path on the platform host; the share screen puts it in its QR codes. */
    @Element(name = "URL", required = false)
    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * The one field here that a caller can replace after parsing.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
