/*
 * Holds the parsed reply to a face-liveness status query. Simple XML fills the five optional
 * string fields from child tags of an EPOSPROTOCOL root, and callers read them through the
 * getters. The root is non-strict, so extra tags in the reply are skipped, and a missing tag
 * leaves its field null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class AuthFaceStatusResponse extends EposProtocol {

    /**
     * 活体识别开关
     */
    @Element(name = "SWITCHSTATUS", required = false)
    private String switchStatus;

    /**
     * 户主姓名
     */
    @Element(name = "ACCTNAME", required = false)
    private String acctName;

    /**
     * 户主身份证号
     */
    @Element(name = "IDNUMBER", required = false)
    private String idNumber;

    /**
     * 鉴权手机号
     */
    @Element(name = "AUTHPHONENO", required = false)
    private String authPhoneNo;

    /**
     * 鉴权银行卡
     */
    @Element(name = "AUTHCARDNO", required = false)
    private String authCardNo;

    /**
     * Returns the raw switch value as sent; nothing here turns it into a boolean, so callers
     * compare the string themselves and must handle null.
     */
    public final String getSwitchStatus() {
        return switchStatus;
    }

    @SuppressWarnings("unused")
    public final void setSwitchStatus(String s) {
        switchStatus = s;
    }

    public final String getAcctName() {
        return acctName;
    }

    public final void setAcctName(String s) {
        acctName = s;
    }

    public final String getIdNumber() {
        return idNumber;
    }

    public final void setIdNumber(String s) {
        idNumber = s;
    }

    public final String getAuthPhoneNo() {
        return authPhoneNo;
    }

    public final void setAuthPhoneNo(String s) {
        authPhoneNo = s;
    }

    public final String getAuthCardNo() {
        return authCardNo;
    }

    public final void setAuthCardNo(String s) {
        authCardNo = s;
    }
}
