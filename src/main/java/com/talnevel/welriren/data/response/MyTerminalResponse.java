/*
 * Reads a device list reply: the TRANDETAILS wrapper becomes a List of MyTerminal, which is null
 * if the wrapper is absent, and UNBINDFLAG is kept as raw text. Callers must check data for null
 * before iterating over it.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MyTerminalResponse extends EposProtocol {
    @Element(name = "UNBINDFLAG", required = false)
    private String unbindFlag;

    @ElementList(name = "TRANDETAILS", required = false)
    private List<MyTerminal> data;

    public final List<MyTerminal> getData() {
        return data;
    }

    public final void setData(List<MyTerminal> data) {
        this.data = data;
    }

    public final String getUnbindFlag() {
        return unbindFlag;
    }

    public final void setUnbindFlag(String unbindFlag) {
        this.unbindFlag = unbindFlag;
    }
}
