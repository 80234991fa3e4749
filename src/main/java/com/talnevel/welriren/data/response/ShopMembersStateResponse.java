/*
 * Reads TARGET_STATUS from an EPOSPROTOCOL reply into a string that is null when the element is
 * absent. Any other elements are skipped because the root is non-strict.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class ShopMembersStateResponse extends EposProtocol {

    @Element(name = "TARGET_STATUS", required = false)
    private String targetStatus;

    public final String getTargetStatus() {
        return targetStatus;
    }

    public final void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }
}
