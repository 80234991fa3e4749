/*
 * One TRANDETAIL entry, read as an item of TerminalTypeInfo's TRANDETAILS list. Its four optional
 * string fields are taken exactly as sent.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TRANDETAIL", strict = false)
public final class Terminal {

    /**
     * The field names differ from the elements: TRMMODNO fills preName and TXNCD fills type, so
     * trace server fields through the annotations.
     */
    @Element(name = "TRMMODNO", required = false)
    private String preName;

    @Element(name = "TXNCD", required = false)
    private String type;

    @Element(name = "PICTURE", required = false)
    private String picture;

    /**
     * BLUETOOTHSUPPORT stays a string, so callers compare its text rather than reading a boolean.
     */
    @Element(name = "BLUETOOTHSUPPORT", required = false)
    private String btSupport;

    public final String getPreName() {
        return preName;
    }

    public final void setPreName(String preName) {
        this.preName = preName;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getPicture() {
        return picture;
    }

    public final void setPicture(String picture) {
        this.picture = picture;
    }

    public final String getBtSupport() {
        return btSupport;
    }

    public final void setBtSupport(String btSupport) {
        this.btSupport = btSupport;
    }
}
