/*
 * Maps one MCC_DETAIL element with Simple XML. Strict is off and every element is optional, so
 * unknown elements are skipped and a missing one leaves its field null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One industry (MCC) node of an MCC list: its id, name, level, parent and code.
 */
@Root(name = "MCC_DETAIL", strict = false)
public class BusinessInformationResponse {

    @Element(name = "ID", required = false)
    private String id;

    @Element(name = "NAME", required = false)
    private String name;

    /**
     * LVL stays text, as do the ids; nothing here turns them into numbers.
     */
    @Element(name = "LVL", required = false)
    private String lvl;

    @Element(name = "PARENTID", required = false)
    private String parentId;

    @Element(name = "MCC", required = false)
    private String mcc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLvl() {
        return lvl;
    }

    public String getParentId() {
        return parentId;
    }

    public String getMcc() {
        return mcc;
    }
}
