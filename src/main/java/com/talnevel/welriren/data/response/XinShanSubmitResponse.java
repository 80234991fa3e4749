/*
 * Holds the reply to a XinShan submission: merchant status, merchant number and merchant code,
 * each an optional XML element that stays null when absent. Like the shop-info reply, it has no
 * @Root annotation, so root handling falls to Simple XML's defaults.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;

public final class XinShanSubmitResponse extends EposProtocol {

    @Element(name = "MERCHANTSTATUS", required = false)
    private String merchantStatus;

    @Element(name = "MERCHANTNO", required = false)
    private String merchantNo;

    @Element(name = "MERCHANTCODE", required = false)
    private String merchantCode;


    public final String getMerchantCode() {
        return merchantCode;
    }

    public final void setMerchantCode(String str) {
        merchantCode = str;
    }

    public final String getMerchantNo() {
        return merchantNo;
    }

    public final void setMerchantNo(String str) {
        merchantNo = str;
    }

    public final String getMerchantStatus() {
        return merchantStatus;
    }

    public final void setMerchantStatus(String str) {
        merchantStatus = str;
    }
}
