/*
 * Holds the reply to a terminal binding request: shop number, shop ID, a Bluetooth support string
 * and a terminal type. Each is an optional string read from the non-strict EPOSPROTOCOL root and
 * left null when its tag is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class BindTerminalResponse extends EposProtocol {

    /**
     * 商户编号
     */
    @Element(name = "SHOPNO", required = false)
    private String shopNo;

    /**
     * 商户编号id
     */
    @Element(name = "SHOPID", required = false)
    private String shopId;

    /**
     * 蓝牙模式与支持与否
     */
    @Element(name = "BLUETOOTHSUPPORT", required = false)
    private String btSupport;

    /**
     * Terminal type as the server sends it; the class keeps no list of known values, so callers
     * must handle unexpected strings.
     */
    @Element(name = "TERMTYPE", required = false)
    private String termType;

    public final String getTermType() {
        return termType;
    }

    public final void setTermType(String str) {
        termType = str;
    }

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String str) {
        shopNo = str;
    }

    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String str) {
        shopId = str;
    }

    public final String getBtSupport() {
        return btSupport;
    }

    public final void setBtSupport(String str) {
        btSupport = str;
    }

}
