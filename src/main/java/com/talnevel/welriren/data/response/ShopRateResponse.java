/*
 * Reads SHOPFEEID and FEEALIAS from the EPOSPROTOCOL reply, besides EposProtocol's common fields.
 * Both are optional and stay null when absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply; its fields are the ones its readers use.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class ShopRateResponse extends EposProtocol {
    /**
     * The shop's rate: its id, sent with each card trade, and the name it is shown under (the
     * same elements as an industry list entry).
     */
    @Element(name = "SHOPFEEID", required = false)
    private String shopFeeId;
    /**
     * FEEALIAS is held in alias, so its getter is getAlias.
     */
    @Element(name = "FEEALIAS", required = false)
    private String alias;

    public String getShopFeeId() {
        return shopFeeId;
    }

    public String getAlias() {
        return alias;
    }
}
