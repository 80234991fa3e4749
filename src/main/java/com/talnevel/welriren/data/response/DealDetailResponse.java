/*
 * Carries a deal's detail as one JSONDATA string inside the EPOSPROTOCOL XML reply. The JSON text
 * is returned unparsed, or null if the element is absent, and the caller decodes it.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DealDetailResponse extends EposProtocol {
    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    @Element(name = "JSONDATA", required = false)
    private String data;
}
