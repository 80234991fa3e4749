/*
 * Holds a merchant's profile read from a SHOPDETAIL element: identity fields, contact details, a
 * four-level address with separate STR variants, and two more strings. ShopInfoResponse reads it
 * through its shopDetail field, and Simple XML fills each String by element name. Every element is
 * optional and the root is non-strict, so missing data leaves fields null and unknown elements are
 * dropped. No field is validated or converted; values come back exactly as the server sent them.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This root name applies when the class is read or written on its own. When it is nested, the name
 * on the enclosing field decides which element binds.
 */
@Root(name = "SHOPDETAIL", strict = false)
public final class ShopDetail {

    @Element(name = "USERNAME", required = false)
    private String userName;

    @Element(name = "SHOPID", required = false)
    private String shopId;

    @Element(name = "SHOPNO", required = false)
    private String shopNo;

    @Element(name = "SHOPNAME", required = false)
    private String shopName;

    /**
     * The Java name differs from the element: IDVALIDITYPERIOD lands in shopValidity, so trace
     * server fields through the annotation names.
     */
    @Element(name = "IDVALIDITYPERIOD", required = false)
    private String shopValidity;

    /**
     * CERTNO, AUTHCARDNO and PHONENO are kept as strings rather than numbers, so leading zeros and
     * long digit runs survive parsing unchanged.
     */
    @Element(name = "CERTNO", required = false)
    private String certNo;

    @Element(name = "SHOPMARK", required = false)
    private String shopMark;

    @Element(name = "AUTHCARDNO", required = false)
    private String authCardNo;

    @Element(name = "PHONENO", required = false)
    private String phoneNo;

    @Element(name = "ADDRESS", required = false)
    private String address;

    /**
     * TOWN, COUNTY, CITY and PROVINCE each have a matching STR element further down. The two sets
     * are read independently, so one may be present without the other, and nothing in this class
     * keeps them consistent or maps one to the other.
     */
    @Element(name = "TOWN", required = false)
    private String town;

    @Element(name = "COUNTY", required = false)
    private String county;

    @Element(name = "CITY", required = false)
    private String city;

    @Element(name = "PROVINCE", required = false)
    private String province;

    @Element(name = "TOWNSTR", required = false)
    private String townStr;

    @Element(name = "COUNTYSTR", required = false)
    private String countyStr;

    @Element(name = "CITYSTR", required = false)
    private String cityStr;

    @Element(name = "PROVINCESTR", required = false)
    private String provinceStr;

    /**
     * ISMESSAGE is stored as text. Its accessors are named isMessage and setMessage, but the
     * getter returns a String, not a boolean, and returns null when the element is missing.
     */
    @Element(name = "ISMESSAGE", required = false)
    private String isMessage;

    /**
     * To support a new server element, add a new annotated field here; otherwise the non-strict
     * root silently discards it.
     */
    @Element(name = "REFERRER", required = false)
    private String referrer;

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getShopName() {
        return shopName;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public final String getShopValidity() {
        return shopValidity;
    }

    public final void setShopValidity(String shopValidity) {
        this.shopValidity = shopValidity;
    }

    public final String getCertNo() {
        return certNo;
    }

    public final void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public final String getShopMark() {
        return shopMark;
    }

    public final void setShopMark(String shopMark) {
        this.shopMark = shopMark;
    }

    public final String getAuthCardNo() {
        return authCardNo;
    }

    public final void setAuthCardNo(String authCardNo) {
        this.authCardNo = authCardNo;
    }

    public final String getPhoneNo() {
        return phoneNo;
    }

    public final void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getTown() {
        return town;
    }

    public final void setTown(String town) {
        this.town = town;
    }

    public final String getCounty() {
        return county;
    }

    public final void setCounty(String county) {
        this.county = county;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getProvince() {
        return province;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final String getTownStr() {
        return townStr;
    }

    public final void setTownStr(String townStr) {
        this.townStr = townStr;
    }

    public final String getCountyStr() {
        return countyStr;
    }

    public final void setCountyStr(String countyStr) {
        this.countyStr = countyStr;
    }

    public final String getCityStr() {
        return cityStr;
    }

    public final void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public final String getProvinceStr() {
        return provinceStr;
    }

    public final void setProvinceStr(String provinceStr) {
        this.provinceStr = provinceStr;
    }

    public final String isMessage() {
        return isMessage;
    }

    public final void setMessage(String isMessage) {
        this.isMessage = isMessage;
    }

    public final String getReferrer() {
        return referrer;
    }

    public final void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
