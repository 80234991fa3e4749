/*
 * Simple XML fills CODE and NAME from one entry. Strict is off and both are optional, so an entry
 * lacking one leaves null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One region of a region list: its code and name.
 */
@Root(strict = false)
public class RegionData {

    @Element(name = "CODE", required = false)
    private String code;

    @Element(name = "NAME", required = false)
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
