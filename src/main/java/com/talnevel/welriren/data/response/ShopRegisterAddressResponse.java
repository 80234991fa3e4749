/*
 * Reads only the CITY element of the EPOSPROTOCOL reply, besides EposProtocol's common fields.
 * Strict is off, so other elements are skipped, and CITY is null when absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply; its fields are the ones its readers use.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class ShopRegisterAddressResponse extends EposProtocol {
    @Element(name = "CITY", required = false)
    private String city;

    public String getCity() {
        return city;
    }
}
