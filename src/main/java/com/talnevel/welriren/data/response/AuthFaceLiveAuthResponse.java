/*
 * Extends the EposProtocol response mapping with two optional strings, VIDEOKEY and HTSOURCE. The
 * root is non-strict, so unknown elements are ignored and a missing one leaves its field null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)

public final class AuthFaceLiveAuthResponse extends EposProtocol {
    
    @Element(name = "VIDEOKEY", required = false)
    private String videoKey;
    @Element(name = "HTSOURCE", required = false)
    private String htSource;
    
    public final String getVideoKey() {
        return videoKey;
    }
    
    public final void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }
    
    public final String getHtSource() {
        return htSource;
    }
    
    public final void setHtSource(String htSource) {
        this.htSource = htSource;
    }
}
