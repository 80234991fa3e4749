/*
 * Reads an EPOSPROTOCOL reply whose TRANDETAILS wrapper holds a list of RegionData entries. The
 * list stays null when the wrapper is missing, and the non-strict root lets other elements pass
 * unread.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class RegionInfoResponse extends EposProtocol {

    @ElementList(name = "TRANDETAILS", required = false)
    private List<RegionData> data;

    public final List<RegionData> getData() {
        return data;
    }

    public final void setData(List<RegionData> data) {
        this.data = data;
    }
}
