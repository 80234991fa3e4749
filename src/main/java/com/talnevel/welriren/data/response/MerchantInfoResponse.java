/*
 * Holds one merchant's registration record, read by Simple XML from an EPOSPROTOCOL reply: the
 * legal representative and their ID certificate, region codes and names, the settlement bank
 * account, and the shop's name, address and MCC. Deserialization fills each private field from the
 * child element named in its @Element annotation, and the getters and setters only read and write
 * those fields. The root is not strict, so elements this class does not declare are skipped
 * instead of failing the read. Every element is optional, so a missing one leaves its field null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reply carry child elements with no matching field here without the read
 * throwing; with the default strict mode, any such extra element would be a parse error.
 */
@Root(name = "EPOSPROTOCOL",strict = false)
public final class MerchantInfoResponse extends EposProtocol {

    /**
     * Legal representative fields: mobile, name and certificate number are kept as plain Strings
     * with no format checks, so each value is exactly the text the server sent, or null if the
     * element was missing.
     */
    @Element(name = "MERCHANTCODE",required = false)
    private String merchantCode;
    @Element(name = "MERCHANTNO",required = false)
    private String merchantNo;
    @Element(name = "MERCHANTCATEGORY",required = false)
    private String merchantCategory;
    @Element(name = "LEGALMOBILE",required = false)
    private String legalMobile;
    @Element(name = "LEGALNAME",required = false)
    private String legalName;
    @Element(name = "LEGALCERTNO",required = false)
    private String legalCertNo;
    /**
     * The certificate front and back image locations are stored as Strings and are not parsed or
     * validated as URLs here, so a malformed value only shows up when a caller tries to load it.
     */
    @Element(name = "CERTFRONTURL",required = false)
    private String certFrontUrl;
    @Element(name = "CERTBACKURL",required = false)
    private String certBackUrl;
    @Element(name = "CERTADDRESS",required = false)
    private String certAddress;
    /**
     * Certificate start and end times stay as raw text with no date parsing, so their format is
     * whatever the reply uses; comparing or checking expiry needs the caller to parse them first.
     */
    @Element(name = "CERTSTARTTIME",required = false)
    private String certStartTime;
    @Element(name = "CERTENDTIME",required = false)
    private String certEndTime;

    /**
     * Region codes are stored separately from provinceName, cityName and districtName further
     * down, and nothing in this class keeps a code and its name consistent, so code that sets one
     * should set the matching other.
     */
    @Element(name = "PROVINCECODE",required = false)
    private String provinceCode;
    @Element(name = "CITYCODE",required = false)
    private String cityCode;
    @Element(name = "DISTRICTCODE",required = false)
    private String districtCode;
    /**
     * The card number is a String rather than a number, so leading zeros survive (for example
     * "0123" stays "0123" instead of becoming 123), and a long digit string cannot overflow a
     * numeric type.
     */
    @Element(name = "BANKCARDNO",required = false)
    private String bankCardNo;
    @Element(name = "BANKRESERVEMOBILE",required = false)
    private String bankReserveMobile;
    /**
     * The account type is opaque text; this class assigns no meaning to its values and does no
     * mapping, so any comparison against known types happens in the caller.
     */
    @Element(name = "BANKACCOUNTTYPE",required = false)
    private String bankAccountType;
    @Element(name = "BANKACCOUNTNAME",required = false)
    private String bankAccountName;
    @Element(name = "BANKNAME",required = false)
    private String bankName;
    @Element(name = "BRANCHNAME",required = false)
    private String branchName;
    /**
     * Bank and branch numbers are also kept as Strings so any leading zeros and the exact digits
     * are preserved as received.
     */
    @Element(name = "BANKNO",required = false)
    private String bankNo;
    @Element(name = "BRANCHNO",required = false)
    private String branchNo;
    @Element(name = "BANKCARDURL",required = false)
    private String bankCardUrl;

    /**
     * Merchant-level fields, independent of the legal representative block above; a reply can fill
     * some of these and leave the others null.
     */
    @Element(name = "MERCHANTNAME",required = false)
    private String merchantName;
    @Element(name = "MERCHANTSHORTNAME",required = false)
    private String merchantShortName;
    /**
     * mccCode and mccFullName (the last field) are separate elements, and this class neither looks
     * one up from the other nor checks that they match.
     */
    @Element(name = "MCCCODE",required = false)
    private String mccCode;
    @Element(name = "MERCHANTADDRESS",required = false)
    private String merchantAddress;
    @Element(name = "LEGALEMAIL",required = false)
    private String legalEmail;

    /**
     * Human-readable region names that sit beside the province, city and district codes above;
     * each is filled only from its own element.
     */
    @Element(name = "PROVINCENAME",required = false)
    private String provinceName;
    @Element(name = "CITYNAME",required = false)
    private String cityName;
    @Element(name = "DISTRICTNAME",required = false)
    private String districtName;

    @Element(name = "MCCFULLNAME",required = false)
    private String mccFullName;


    /**
     * All accessors are final pass-throughs with no trimming or validation: a getter returns null
     * when its element was absent from the reply, and a setter overwrites the field, including
     * with null.
     */
    public final String getMerchantCode() {
        return merchantCode;
    }

    public final void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public final String getMerchantNo() {
        return merchantNo;
    }

    public final void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public final String getMerchantCategory() {
        return merchantCategory;
    }

    public final void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public final String getLegalMobile() {
        return legalMobile;
    }

    public final void setLegalMobile(String legalMobile) {
        this.legalMobile = legalMobile;
    }

    public final String getLegalName() {
        return legalName;
    }

    public final void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public final String getLegalCertNo() {
        return legalCertNo;
    }

    public final void setLegalCertNo(String legalCertNo) {
        this.legalCertNo = legalCertNo;
    }

    public final String getCertFrontUrl() {
        return certFrontUrl;
    }

    public final void setCertFrontUrl(String certFrontUrl) {
        this.certFrontUrl = certFrontUrl;
    }

    public final String getCertBackUrl() {
        return certBackUrl;
    }

    public final void setCertBackUrl(String certBackUrl) {
        this.certBackUrl = certBackUrl;
    }

    public final String getCertAddress() {
        return certAddress;
    }

    public final void setCertAddress(String certAddress) {
        this.certAddress = certAddress;
    }

    public final String getCertStartTime() {
        return certStartTime;
    }

    public final void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public final String getCertEndTime() {
        return certEndTime;
    }

    public final void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }

    public final String getProvinceCode() {
        return provinceCode;
    }

    public final void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public final String getCityCode() {
        return cityCode;
    }

    public final void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public final String getDistrictCode() {
        return districtCode;
    }

    public final void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    /**
     * Returns the card number exactly as it was read or last set; no masking or formatting is
     * applied in this class.
     */
    public final String getBankCardNo() {
        return bankCardNo;
    }

    public final void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public final String getBankReserveMobile() {
        return bankReserveMobile;
    }

    public final void setBankReserveMobile(String bankReserveMobile) {
        this.bankReserveMobile = bankReserveMobile;
    }

    public final String getBankAccountType() {
        return bankAccountType;
    }

    public final void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public final String getBankAccountName() {
        return bankAccountName;
    }

    public final void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getBranchName() {
        return branchName;
    }

    public final void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public final String getBankNo() {
        return bankNo;
    }

    public final void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public final String getBranchNo() {
        return branchNo;
    }

    public final void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public final String getBankCardUrl() {
        return bankCardUrl;
    }

    public final void setBankCardUrl(String bankCardUrl) {
        this.bankCardUrl = bankCardUrl;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public final String getMerchantShortName() {
        return merchantShortName;
    }

    public final void setMerchantShortName(String merchantShortName) {
        this.merchantShortName = merchantShortName;
    }

    public final String getMccCode() {
        return mccCode;
    }

    public final void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public final String getMerchantAddress() {
        return merchantAddress;
    }

    public final void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public final String getLegalEmail() {
        return legalEmail;
    }

    public final void setLegalEmail(String legalEmail) {
        this.legalEmail = legalEmail;
    }

    public final String getProvinceName() {
        return provinceName;
    }

    public final void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public final String getCityName() {
        return cityName;
    }

    public final void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public final String getDistrictName() {
        return districtName;
    }

    public final void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * Last of the pass-through accessors; like the rest, it returns null if MCCFULLNAME was
     * missing from the reply and setMccFullName was never called.
     */
    public final String getMccFullName() {
        return mccFullName;
    }

    public final void setMccFullName(String mccFullName) {
        this.mccFullName = mccFullName;
    }
}
