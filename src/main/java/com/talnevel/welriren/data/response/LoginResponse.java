/*
 * Maps the login reply into one flat object of session, shop, terminal and flag values, plus two
 * nested lists. Simple XML fills each field from the element named in its annotation. strict =
 * false drops anything unmapped, and since no element is required, whatever the server leaves out
 * stays null. Every scalar, flags and counts included, is kept as text, so callers compare or
 * parse the strings themselves. The list getters hand out the same list objects held here, so
 * edits made through them change this response.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class LoginResponse extends EposProtocol {
    @Element(name = "USERNAME", required = false)
    private String userName;
    @Element(name = "CONTENT", required = false)
    private String content;
    @Element(name = "LOANFLAG", required = false)
    private String loanFlag;
    /**
     * SHOPNO and SHOPID are separate elements, and each getter returns only its own field.
     */
    @Element(name = "SHOPNO", required = false)
    private String shopNo;
    @Element(name = "BANKCARDSTATUS", required = false)
    private String bankCardStatus;
    @Element(name = "SHOPID", required = false)
    private String shopId;
    @Element(name = "DEPOSIT_MARK", required = false)
    private String depositMark;
    @Element(name = "SHOPNAME", required = false)
    private String shopName;
    /**
     * The two tokens come from two elements, ACCESS_TOKEN and APPTOKEN, and neither field is
     * filled from the other. A reply carrying only one token leaves the other null.
     */
    @Element(name = "ACCESS_TOKEN", required = false)
    private String accessToken;
    @Element(name = "APPTOKEN", required = false)
    private String appToken;
    /**
     * Kept as the raw element text; nothing here checks or converts its format.
     */
    @Element(name = "TRANDATE", required = false)
    private String tranDate;
    @Element(name = "REPORTFLAG", required = false)
    private String reportFlag;
    /**
     * Mapped to its own field, separate from REPORTFLAG. The two are read independently, and
     * nothing here ties their values together.
     */
    @Element(name = "REPORTSWTICH", required = false)
    private String reportSwtich;
    @Element(name = "TRADEFLAG", required = false)
    private String tradeFlag;
    @Element(name = "STATUS", required = false)
    private String status;
    /**
     * The count arrives as text. Parsing it needs a null check, since an absent INVITE_SHOP_COUNT
     * leaves this field null.
     */
    @Element(name = "INVITE_SHOP_COUNT", required = false)
    private String inviteShopCount;
    @Element(name = "INPUT_INVITECODE", required = false)
    private String inputInviteCode;
    /**
     * Raw text of PACKAGEMAC; no check or decoding happens here.
     */
    @Element(name = "PACKAGEMAC", required = false)
    private String packageMac;
    /**
     * The element BLUETOOTHSUPPORT lands in btSupport and is read through getBtSupport(). The
     * element and field names differ, so a search for one will not find the other.
     */
    @Element(name = "BLUETOOTHSUPPORT", required = false)
    private String btSupport;
    @Element(name = "PHONENUMBER", required = false)
    private String phoneNumber;
    /**
     * TERMTYPE and TERMNO fill separate strings, and a reply may carry either one without the
     * other.
     */
    @Element(name = "TERMTYPE", required = false)
    private String termType;
    @Element(name = "TERMNO", required = false)
    private String termNo;
    /**
     * A wrapped list: SYSPARAMETERS is the parent element, and each of its children becomes a
     * SysParamBean. Without the wrapper, the field stays null rather than becoming an empty list.
     */
    @ElementList(name = "SYSPARAMETERS", required = false)
    private List<SysParamBean> sysParameters;
    @Element(name = "CASHBACK_DEDUCT_STATUS", required = false)
    private String cashBackDeductStatus;
    /**
     * Follows the same wrapped-list rule as sysParameters, with RNINFORMATIONRREEZES as the parent
     * element and RnInfoBean as the entry type.
     */
    @ElementList(name = "RNINFORMATIONRREEZES", required = false)
    private List<RnInfoBean> rnInfoList;

    public final String getLoanFlag() {
        return loanFlag;
    }

    public final void setLoanFlag(String loanFlag) {
        this.loanFlag = loanFlag;
    }

    public final String getInputInviteCode() {
        return inputInviteCode;
    }

    public final void setInputInviteCode(String inputInviteCode) {
        this.inputInviteCode = inputInviteCode;
    }

    public final String getPackageMac() {
        return packageMac;
    }

    public final void setPackageMac(String packageMac) {
        this.packageMac = packageMac;
    }

    public final String getTermNo() {
        return termNo;
    }

    public final void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getTermType() {
        return termType;
    }

    public final void setTermType(String termType) {
        this.termType = termType;
    }

    public final String getBtSupport() {
        return btSupport;
    }

    public final void setBtSupport(String btSupport) {
        this.btSupport = btSupport;
    }

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getBankCardStatus() {
        return bankCardStatus;
    }

    public final void setBankCardStatus(String bankCardStatus) {
        this.bankCardStatus = bankCardStatus;
    }

    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public final String getDepositMark() {
        return depositMark;
    }

    public final void setDepositMark(String depositMark) {
        this.depositMark = depositMark;
    }

    public final String getTradeFlag() {
        return tradeFlag;
    }

    public final void setTradeFlag(String tradeFlag) {
        this.tradeFlag = tradeFlag;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getInviteShopCount() {
        return inviteShopCount;
    }

    public final void setInviteShopCount(String inviteShopCount) {
        this.inviteShopCount = inviteShopCount;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getShopName() {
        return shopName;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public final String getAppToken() {
        return appToken;
    }

    public final void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public final String getTranDate() {
        return tranDate;
    }

    public final void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getReportFlag() {
        return reportFlag;
    }

    public final void setReportFlag(String reportFlag) {
        this.reportFlag = reportFlag;
    }

    public final String getCashBackDeductStatus() {
        return cashBackDeductStatus;
    }

    public final void setCashBackDeductStatus(String cashBackDeductStatus) {
        this.cashBackDeductStatus = cashBackDeductStatus;
    }

    /**
     * Returns the held reference, not a copy, so callers that sort or filter it in place alter
     * this response.
     */
    public final List<SysParamBean> getSysParameters() {
        return sysParameters;
    }

    public final void setSysParameters(List<SysParamBean> sysParameters) {
        this.sysParameters = sysParameters;
    }

    public final List<RnInfoBean> getRnInfoList() {
        return rnInfoList;
    }

    public final void setRnInfoList(List<RnInfoBean> rnInfoList) {
        this.rnInfoList = rnInfoList;
    }

    public final String getReportSwtich() {
        return reportSwtich;
    }

    public final void setReportSwtich(String reportSwtich) {
        this.reportSwtich = reportSwtich;
    }
}
