/*
 * Maps a reply whose MCC_DETAILS wrapper holds entries parsed as BusinessInformationResponse.
 * strict = false ignores unmapped root elements.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MccResponse extends EposProtocol {

    /**
     * Null when MCC_DETAILS is absent; the getter returns this same list.
     */
    @ElementList(name = "MCC_DETAILS", required = false)
    private List<BusinessInformationResponse> list;

    public final List<BusinessInformationResponse> getList() {
        return list;
    }

    public final void setList(List<BusinessInformationResponse> list) {
        this.list = list;
    }
}
