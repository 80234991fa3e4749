/*
 * One device entry read from a TRANDETAIL element: device number, device type and picture, all
 * kept as raw Strings that stay null when absent. MyTerminalResponse collects these entries from
 * its TRANDETAILS list. strict = false lets each entry carry extra elements, which are ignored.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TRANDETAIL",strict = false)
public final class MyTerminal {
    @Element(name = "DEVICENO",required = false)
    private String deviceNo;
    @Element(name = "DEVICETYPE",required = false)
    private String deviceType;
    @Element(name = "PICTURE",required = false)
    private String picture;

    public final String getDeviceNo() {
        return deviceNo;
    }

    public final void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public final String getDeviceType() {
        return deviceType;
    }

    public final void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public final String getPicture() {
        return picture;
    }

    public final void setPicture(String picture) {
        this.picture = picture;
    }
}
