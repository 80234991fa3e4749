/*
 * Holds a XinShan shop reply: a shop number, a XinShan shop number, an app id and four status
 * strings covering the shop, base changes, settlement changes and pay opening. Each element is
 * optional, so values absent from the reply stay null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;

public final class XinShanShopInfoResponse extends EposProtocol {

    @Element(name ="SHOPNO", required = false)
    private String shopNo ;

    @Element(name ="XINSHANSHOPNO", required = false)
    private String xinshanshopNo ;

    @Element(name ="SHOPSTATUS", required = false)
    private String shopStatus;

    @Element(name ="APPID", required = false)
    private String appId ;

    @Element(name ="BASEMODIFYSTATUS", required = false)
    private String baseModifyStatus ;

    @Element(name ="SETTLEMODIFYSTATUS", required = false)
    private String settleModifyStatus;

    /**
     * All status values are raw strings, and no mapping of their meanings lives in this class.
     */
    @Element(name ="OPENXINSHANPAYSTATUS",required = false)
    private String openXinshanPayStatus ;

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String str) {
        shopNo = str;
    }

    public final String getXinshanshopNo() {
        return xinshanshopNo;
    }

    public final void setXinshanshopNo(String str) {
        xinshanshopNo = str;
    }

    public final String getShopStatus() {
        return shopStatus;
    }

    public final void setShopStatus(String str) {
        shopStatus = str;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String str) {
        appId = str;
    }

    public final String getBaseModifyStatus() {
        return baseModifyStatus;
    }

    public final void setBaseModifyStatus(String str) {
        baseModifyStatus = str;
    }

    public final String getSettleModifyStatus() {
        return settleModifyStatus;
    }

    public final void setSettleModifyStatus(String str) {
        settleModifyStatus = str;
    }

    public final String getOpenXinshanPayStatus() {
        return openXinshanPayStatus;
    }

    public final void setOpenXinshanPayStatus(String str) {
        openXinshanPayStatus = str;
    }
}
