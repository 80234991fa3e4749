/*
 * Maps one certification detail element into optional strings for type, status, freeze status and
 * an error image number. The root is non-strict, and missing elements stay null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CERTIFICDETAL",strict = false)
public final class AuthDetail {
    /**
     * Field names differ from element names. The annotations, not the field names, decide which
     * element fills each field.
     */
    @Element(name = "CERTIFICTYPE", required = false)
    private String type;
    @Element(name = "CERTIFICSTATUS", required = false)
    private String status;
    @Element(name = "FREEZESTATUS", required = false)
    private String freezeStatus;
    /**
     * Stored as a string, not parsed as a number.
     */
    @Element(name = "ERRORIMAGENO", required = false)
    private String errorImageNo;

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getFreezeStatus() {
        return freezeStatus;
    }

    public final void setFreezeStatus(String freezeStatus) {
        this.freezeStatus = freezeStatus;
    }

    public final String getErrorImageNo() {
        return errorImageNo;
    }

    public final void setErrorImageNo(String errorImageNo) {
        this.errorImageNo = errorImageNo;
    }
}
