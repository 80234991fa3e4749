/*
 * Maps a reply carrying one insurance switch flag and a provider name. Because the root lacks
 * strict = false, an unmapped element in the reply fails the parse.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public class InsuranceSwitchResponse extends EposProtocol {

    /**
     * Stays false when SWITHCSTATUS is absent, which reads the same as an explicit off.
     */
    @Element(name = "SWITHCSTATUS", required = false)
    private boolean swithcStatus;

    @Element(name = "PROVIDERNAME", required = false)
    private String providerName;

    public boolean isSwithcStatus() {
        return swithcStatus;
    }

    public void setSwithcStatus(boolean swithcStatus) {
        this.swithcStatus = swithcStatus;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}
