/*
 * Holds the reply to a business filing report as a reply code and a reply message read from
 * YLRSPCODE and YLRSPMSG. Both are declared here in addition to anything inherited from
 * EposProtocol, and each is null when its tag is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BusinessFillingReportResponse extends EposProtocol {

    /**
     * 回复码
     */
    @Element(name = "YLRSPCODE", required = false)
    private String ylrspcode;

    /**
     * 回复信息
     */
    @Element(name = "YLRSPMSG", required = false)
    private String ylrspmsg;

    public final String getYlrspmsg() {
        return ylrspmsg;
    }

    public final void setYlrspmsg(String s) {
        ylrspmsg = s;
    }

    public final String getYlrspcode() {
        return ylrspcode;
    }

    public final void setYlrspcode(String s) {
        ylrspcode = s;
    }
}
