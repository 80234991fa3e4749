/*
 * Extends the EposProtocol response mapping with one optional CHANNLENO string, exposed under the
 * same spelling. The root is non-strict, so unrelated elements are skipped, and an absent
 * CHANNLENO gives null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class AuthFaceLiveChannelResponse extends EposProtocol {
    
    @Element(name = "CHANNLENO", required = false)
    private String channleNo;
    
    public final String getChannleNo() {
        return channleNo;
    }
    
    public final void setChannleNo(String channleNo) {
        this.channleNo = channleNo;
    }
}
