/*
 * Maps an EPOSPROTOCOL XML reply holding WXSTATUS, ALPSTATUS and ISWEIXINAUTH strings plus three
 * DY-prefixed status strings. Simple XML fills each field by element name, and because the root is
 * non-strict it skips any other elements in the reply.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class PayMentTypeResponse extends EposProtocol {

    @Element(name = "WXSTATUS", required = false)
    private String wxStatus;

    @Element(name = "ALPSTATUS", required = false)
    private String alpStatus;

    @Element(name = "ISWEIXINAUTH", required = false)
    private String isWeiXinAuth;

    /**
     * Each DY field starts as "0". Its element is optional, so Simple XML leaves that value in
     * place when the reply omits the element, and the getter returns "0" rather than null. The
     * three non-DY fields have no initializer and stay null instead.
     */
    @Element(name = "DYWXSTATUS", required = false)
    private String dywxstatus = "0";

    @Element(name = "DYALPSTATUS", required = false)
    private String dyalpstatus = "0";

    @Element(name = "DYFOURELEMENTAUTH", required = false)
    private String dyfourelementauth = "0";

    public final String getWxStatus() {
        return wxStatus;
    }

    public final void setWxStatus(String wxStatus) {
        this.wxStatus = wxStatus;
    }

    public final String getAlpStatus() {
        return alpStatus;
    }

    public final void setAlpStatus(String alpStatus) {
        this.alpStatus = alpStatus;
    }

    /**
     * Returns the raw ISWEIXINAUTH text, not a boolean, and null when the element is missing, so
     * compare it with equals against a constant.
     */
    public final String isWeiXinAuth() {
        return isWeiXinAuth;
    }

    public final void setWeiXinAuth(String isWeiXinAuth) {
        this.isWeiXinAuth = isWeiXinAuth;
    }

    public final String getDywxstatus() {
        return dywxstatus;
    }

    public final void setDywxstatus(String dywxstatus) {
        this.dywxstatus = dywxstatus;
    }

    public final String getDyalpstatus() {
        return dyalpstatus;
    }

    public final void setDyalpstatus(String dyalpstatus) {
        this.dyalpstatus = dyalpstatus;
    }

    public final String getDyfourelementauth() {
        return dyfourelementauth;
    }

    public final void setDyfourelementauth(String dyfourelementauth) {
        this.dyfourelementauth = dyfourelementauth;
    }
}
