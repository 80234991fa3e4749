/*
 * Extends EposProtocol with one optional SHOPPAYPWDFLAG string, read by Simple XML from an
 * EPOSPROTOCOL root whose unmapped elements are skipped because strict is false; the flag is null
 * when the reply omits it.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class CheckPayStatusResponse extends EposProtocol {

    @Element(name = "SHOPPAYPWDFLAG", required = false)
    private String shoppaypwdflag;

    public final String getShoppaypwdflag() {
        return shoppaypwdflag;
    }

    public final void setShoppaypwdflag(String shoppaypwdflag) {
        this.shoppaypwdflag = shoppaypwdflag;
    }
}
