/*
 * Extends the EposProtocol response mapping with six optional strings read from LEGALPICFRONT,
 * LEGALPICBACK, ACCTNO, LPNAME, LPIDNO and REGPHONE. The root is non-strict. Simple XML sets the
 * fields directly, so the setters matter only when callers build or edit an instance.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)

public final class AuthFaceResponse extends EposProtocol {

    /**
     * The picture fields hold whatever text the response sends, and this class neither decodes nor
     * loads them.
     */
    @Element(name = "LEGALPICFRONT", required = false)
    private String legalPicFront;
    @Element(name = "LEGALPICBACK", required = false)
    private String legalPicBack;
    @Element(name = "ACCTNO", required = false)
    private String acctNo;
    @Element(name = "LPNAME", required = false)
    private String lpName;
    @Element(name = "LPIDNO", required = false)
    private String lpIdNo;
    @Element(name = "REGPHONE", required = false)
    private String regPhone;

    /**
     * Each accessor returns null for any element the response left out.
     */
    public final String getRegPhone() {
        return regPhone;
    }

    public final void setRegPhone(String regPhone) {
        this.regPhone = regPhone;
    }

    public final String getLpIdNo() {
        return lpIdNo;
    }

    public final void setLpIdNo(String lpIdNo) {
        this.lpIdNo = lpIdNo;
    }

    public final String getLpName() {
        return lpName;
    }

    public final void setLpName(String lpName) {
        this.lpName = lpName;
    }

    public final String getAcctNo() {
        return acctNo;
    }

    public final void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public final String getLegalPicFront() {
        return legalPicFront;
    }

    public final void setLegalPicFront(String legalPicFront) {
        this.legalPicFront = legalPicFront;
    }

    public final String getLegalPicBack() {
        return legalPicBack;
    }

    public final void setLegalPicBack(String legalPicBack) {
        this.legalPicBack = legalPicBack;
    }

}
