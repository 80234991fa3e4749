/*
 * Simple XML fills the fields below from the EPOSPROTOCOL reply, on top of EposProtocol's common
 * fields. Every element is optional and strict is off, so an element the reply lacks leaves its
 * field null and extra ones are skipped. There are only getters here, no setters.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's record of a merchant's scan-payment details: contact, legal person, settlement card,
 * area, licence and the credit card given for it.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class InformationReturnResponse extends EposProtocol {

    @Element(name = "PHONE", required = false)
    private String phone;

    @Element(name = "ADDRESS", required = false)
    private String address;

    /**
     * From APPLYNAME to CARDNO is the settlement-card group. Numbers stay text, so leading zeros
     * in card, bank or certificate numbers are kept.
     */
    @Element(name = "APPLYNAME", required = false)
    private String applyName;

    @Element(name = "RESERVEDPHONE", required = false)
    private String reservedPhone;

    @Element(name = "CERTNO", required = false)
    private String certNo;

    @Element(name = "BANKNAME", required = false)
    private String bankName;

    @Element(name = "BANKNO", required = false)
    private String bankNo;

    @Element(name = "CARDNO", required = false)
    private String cardNo;

    /**
     * Each area level has a name and a code, and the code elements differ in suffix (PROVINCEID,
     * CITYNO, COUNTYID). The annotation names must match the reply exactly, because a mismatch
     * just leaves the field null with no error.
     */
    @Element(name = "PROVINCE", required = false)
    private String province;

    @Element(name = "PROVINCEID", required = false)
    private String provinceId;

    @Element(name = "CITY", required = false)
    private String city;

    @Element(name = "CITYNO", required = false)
    private String cityNo;

    @Element(name = "COUNTY", required = false)
    private String county;

    @Element(name = "COUNTYID", required = false)
    private String countyId;

    /**
     * The BANCK elements are spelled this way in the reply; renaming the annotations to a
     * corrected spelling would make these fields silently null.
     */
    @Element(name = "BANCKPROVINCE", required = false)
    private String banckProvince;

    @Element(name = "BANCKCITY", required = false)
    private String banckCity;

    @Element(name = "BANCKCOUNTY", required = false)
    private String banckCounty;

    @Element(name = "MERCHANTSHORTNAME", required = false)
    private String merchantShortName;

    /**
     * ADDRDETAIL and BUSINESCOPE likewise keep the reply's spelling.
     */
    @Element(name = "ADDRDETAIL", required = false)
    private String addrdetail;

    @Element(name = "BUSINESCOPE", required = false)
    private String businescope;

    @Element(name = "CERTVALIDSTART", required = false)
    private String certValidStart;

    /**
     * Binding goes by the annotation, so the field's spelling only matters to callers of
     * getCertvalIDdEnd.
     */
    @Element(name = "CERTVALIDEND", required = false)
    private String certvalIDdEnd;

    /**
     * The licence number and its start date are text as received; no date parsing happens here.
     */
    @Element(name = "BUSINESSLICENSENO", required = false)
    private String businessLicenseNo;

    @Element(name = "BUSINESSLICENSESTARTDATE", required = false)
    private String businessLicenseStartDate;

    /**
     * The CREDIT elements describe a separate credit card, apart from the settlement card above.
     */
    @Element(name = "CREDITNO", required = false)
    private String creditno;

    @Element(name = "CREDITBANKNAME", required = false)
    private String creditbankname;

    @Element(name = "CREDITRESERVEDPHONE", required = false)
    private String creditReservedPhone;

    /**
     * Each getter returns the text as parsed, null where the element was absent.
     */
    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getReservedPhone() {
        return reservedPhone;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCity() {
        return city;
    }

    public String getCityNo() {
        return cityNo;
    }

    public String getCounty() {
        return county;
    }

    public String getCountyId() {
        return countyId;
    }

    public String getBanckProvince() {
        return banckProvince;
    }

    public String getBanckCity() {
        return banckCity;
    }

    public String getBanckCounty() {
        return banckCounty;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public String getAddrdetail() {
        return addrdetail;
    }

    public String getBusinescope() {
        return businescope;
    }

    public String getCertValidStart() {
        return certValidStart;
    }

    public String getCertvalIDdEnd() {
        return certvalIDdEnd;
    }

    public String getBusinessLicenseNo() {
        return businessLicenseNo;
    }

    public String getBusinessLicenseStartDate() {
        return businessLicenseStartDate;
    }

    public String getCreditno() {
        return creditno;
    }

    public String getCreditbankname() {
        return creditbankname;
    }

    public String getCreditReservedPhone() {
        return creditReservedPhone;
    }
}
