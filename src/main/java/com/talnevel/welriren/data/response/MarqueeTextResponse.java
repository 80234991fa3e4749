/*
 * Reads CONTENT and URL from the EPOSPROTOCOL reply, besides EposProtocol's common fields. Either
 * may be absent and then stays null, so a reader must allow for both.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply; its fields are the ones its readers use.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MarqueeTextResponse extends EposProtocol {
    @Element(name = "CONTENT", required = false)
    private String content;

    @Element(name = "URL", required = false)
    private String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
