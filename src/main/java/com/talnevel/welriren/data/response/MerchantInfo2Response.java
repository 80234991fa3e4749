/*
 * Maps a reply about a large merchant into plain strings for its location and for its shop name
 * and code. Each field is filled from its named element or left null when absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Uses strict = false, so elements not mapped here or in EposProtocol are ignored.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantInfo2Response extends EposProtocol {

    //大商户商家所在城市编号
    @Element(name = "CITY_CODE", required = false)
    private String cityCode;
    //大商户商家所在城市名称
    @Element(name = "CITY_NAME", required = false)
    private String cityName;
    @Element(name = "BIG_SHOP_NAME", required = false)
    private String bigShopName;
    /**
     * BIG_SHOP_CODE fills shopCode, which is read by getShopCode(), while BIG_SHOP_NAME keeps the
     * bigShopName name. A search for bigShopCode finds nothing.
     */
    @Element(name = "BIG_SHOP_CODE", required = false)
    private String shopCode;
    //大商户商家所在省份名称
    @Element(name = "PROVINCE_NAME", required = false)
    private String provinceName;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getBigShopName() {
        return bigShopName;
    }

    public void setBigShopName(String bigShopName) {
        this.bigShopName = bigShopName;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    /**
     * Only a province name is mapped. Unlike the city, no province code element is read, so one
     * sent in the reply would be ignored under strict = false.
     */
    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
