/*
 * Maps the SWITCHSTATUS element of an EPOSPROTOCOL reply to a string that stays null if the
 * element is missing. Extra elements are ignored because the root is non-strict.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class SwitchResponse extends EposProtocol {

    @Element(name = "SWITCHSTATUS", required = false)
    private String switchStatus;

    public final String getSwitchStatus() {
        return switchStatus;
    }

    public final void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }
}
