/*
 * Holds the filing status of a merchant: location from province down to the detailed address,
 * business details, contact, bank account, and two reply code and message pairs, one for the
 * filing and one for its photos. Simple XML fills every optional string field from the non-strict
 * EPOSPROTOCOL root, and a missing tag leaves its field null. Callers must read the two pairs
 * separately, since nothing here ties the photo result to the filing result.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class BusinessFillingStatusResponse extends EposProtocol {

    /**
     * Read from SHOPNO, a different tag from MERCHANTNO below, so the two numbers are stored apart
     * even when the server sends the same value.
     */
    @Element(name = "SHOPNO", required = false)
    private String shopNo;

    /**
     * 所在省份
     */
    @Element(name = "PROVINCE", required = false)
    private String province;

    /**
     * 所在地区
     */
    @Element(name = "DISTRICT", required = false)
    private String district;

    /**
     * 回复码
     */
    @Element(name = "YLRSPCODE", required = false)
    private String ylrspcode;

    /**
     * 回复信息
     */
    @Element(name = "YLRSPMSG", required = false)
    private String ylrspmsg;

    /**
     * 图片回复码
     */
    @Element(name = "PHOTORSPCODE", required = false)
    private String photorspcode;

    /**
     * 图片回复信息
     */
    @Element(name = "PHOTORSPMSG", required = false)
    private String photorspmsg;

    /**
     * 经营类别
     */
    @Element(name = "MERCHANTTYPE", required = false)
    private String merchanttype;

    /**
     * Licence number as raw text; no format check is made here.
     */
    @Element(name = "BUSINESSLICENSENO", required = false)
    private String businesslicenseno;

    /**
     * CITY is declared after PROVINCE and DISTRICT, but field order does not affect parsing,
     * because each field binds to its tag by name.
     */
    @Element(name = "CITY", required = false)
    private String city;

    @Element(name = "BUSINESSSCOPE", required = false)
    private String businessscope;

    @Element(name = "LINKPERSON", required = false)
    private String linkperson;

    @Element(name = "MERCHANTNO", required = false)
    private String merchantno;

    /**
     * Java names here mix styles, such as merchantName and shopNo beside merchantno and
     * addrdetail, and each accessor follows its own field, so getMerchantName and getMerchantno
     * both exist and read different tags.
     */
    @Element(name = "MERCHANTNAME", required = false)
    private String merchantName;

    @Element(name = "PHONE", required = false)
    private String phone;

    /**
     * Detailed address line below province, city and district.
     */
    @Element(name = "ADDRDETAIL", required = false)
    private String addrdetail;

    /**
     * Account number as raw text from BANKACCOUNT, stored as received with no masking.
     */
    @Element(name = "BANKACCOUNT", required = false)
    private String bankaccount;

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String str) {
        shopNo = str;
    }

    public final String getProvince() {
        return province;
    }

    public final void setProvince(String str) {
        province = str;
    }

    public final String getDistrict() {
        return district;
    }

    public final void setDistrict(String str) {
        district = str;
    }

    public final String getYlrspmsg() {
        return ylrspmsg;
    }

    public final void setYlrspmsg(String s) {
        ylrspmsg = s;
    }

    /**
     * Filing reply code; it and getPhotorspcode come from different tags, so a filing can report
     * one result while its photos report another.
     */
    public final String getYlrspcode() {
        return ylrspcode;
    }

    public final void setYlrspcode(String s) {
        ylrspcode = s;
    }

    public final String getPhotorspcode() {
        return photorspcode;
    }

    public final void setPhotorspcode(String s) {
        photorspcode = s;
    }

    public final String getPhotorspmsg() {
        return photorspmsg;
    }

    public final void setPhotorspmsg(String s) {
        photorspmsg = s;
    }

    public final String getMerchanttype() {
        return merchanttype;
    }

    public final void setMerchanttype(String s) {
        merchanttype = s;
    }

    public final String getBusinesslicenseno() {
        return businesslicenseno;
    }

    public final void setBusinesslicenseno(String s) {
        businesslicenseno = s;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String s) {
        city = s;
    }

    public final String getBusinessscope() {
        return businessscope;
    }

    public final void setBusinessscope(String s) {
        businessscope = s;
    }

    public final String getLinkperson() {
        return linkperson;
    }

    public final void setLinkperson(String s) {
        linkperson = s;
    }

    public final String getMerchantno() {
        return merchantno;
    }

    public final void setMerchantno(String s) {
        merchantno = s;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final void setMerchantName(String s) {
        merchantName = s;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String s) {
        phone = s;
    }

    public final String getAddrdetail() {
        return addrdetail;
    }

    public final void setAddrdetail(String s) {
        addrdetail = s;
    }

    public final String getBankaccount() {
        return bankaccount;
    }

    public final void setBankaccount(String s) {
        bankaccount = s;
    }

}
