/*
 * Maps DEVICETYPENAME and DEVSTATUS from an EPOSPROTOCOL reply to two strings, each null when its
 * element is missing. Other elements are skipped because the root is non-strict.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class TerminalTypeResponse extends EposProtocol {

    @Element(name = "DEVICETYPENAME", required = false)
    private String deviceTypeName;

    /**
     * DEVSTATUS is kept as text, so compare it by string value and allow for null.
     */
    @Element(name = "DEVSTATUS", required = false)
    private String devStatus;

    public final String getDeviceTypeName() {
        return deviceTypeName;
    }

    public final void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public final String getDevStatus() {
        return devStatus;
    }

    public final void setDevStatus(String devStatus) {
        this.devStatus = devStatus;
    }
}
