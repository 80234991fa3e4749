/*
 * Maps a reply carrying a single FUNCTIONSTATUS value as raw text, null when absent. strict =
 * false lets any other element in the reply pass without error.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MerChantFunctionResponse extends EposProtocol {
    @Element(name = "FUNCTIONSTATUS", required = false)
    private String functionstatus;

    public final String getFunctionstatus() {
        return functionstatus;
    }

    public final void setFunctionstatus(String functionstatus) {
        this.functionstatus = functionstatus;
    }
}
