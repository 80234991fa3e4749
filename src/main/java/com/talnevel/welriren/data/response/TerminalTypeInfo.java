/*
 * Reads the TRANDETAILS wrapper of an EPOSPROTOCOL reply into a list of Terminal entries, each
 * named TRANDETAIL after Terminal's root. The list is null when the wrapper is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class TerminalTypeInfo extends EposProtocol {

    @ElementList(name = "TRANDETAILS", required = false)
    private List<Terminal> data;

    public final List<Terminal> getData() {
        return data;
    }

    public final void setData(List<Terminal> data) {
        this.data = data;
    }
}
