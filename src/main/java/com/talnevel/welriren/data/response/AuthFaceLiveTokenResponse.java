/*
 * Extends the EposProtocol response mapping with optional REQUESTID and BIZTOKEN strings, each
 * left null when absent. The root is non-strict, so other elements in the response do not stop
 * parsing.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)

public final class AuthFaceLiveTokenResponse extends EposProtocol {
    
    @Element(name = "REQUESTID", required = false)
    
    private String requestId;
    
    @Element(name = "BIZTOKEN", required = false)
    private String bizToken;
    
    public final String getRequestId() {
        return requestId;
    }
    
    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    
    public final String getBizToken() {
        return bizToken;
    }
    
    public final void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }
}
