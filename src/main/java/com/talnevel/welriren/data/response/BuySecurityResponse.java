/*
 * Holds the reply to buying accident insurance: total premium, premium, late fee and policy
 * number, each an optional string. The amounts stay as text, so any arithmetic needs the caller to
 * parse them, and nothing here checks that the total equals premium plus late fee.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 商户购买意外保险 返回的 实体类
 */
@Root(name = "EPOSPROTOCOL")
public class BuySecurityResponse extends EposProtocol {
    /**
     * 保费总额
     */
    @Element(name = "SUNAMOUNT", required = false)
    private String sumAmount;

    /**
     * 保险费
     */
    @Element(name = "PRMAMOUNT", required = false)
    private String prmAmount;

    /**
     * 滞纳金
     */
    @Element(name = "DELAYAMOUNT", required = false)
    private String delayAmount;

    /**
     * 保单编号
     */
    @Element(name = "ORDERNO", required = false)
    private String orderNo;


    /**
     * Backed by the SUNAMOUNT tag, whose spelling must match the server's exactly; this class's
     * root annotation keeps the default strictness, unlike the non-strict responses beside it.
     */
    public String getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(String sumAmount) {
        this.sumAmount = sumAmount;
    }

    public String getPrmAmount() {
        return prmAmount;
    }

    public void setPrmAmount(String prmAmount) {
        this.prmAmount = prmAmount;
    }

    public String getDelayAmount() {
        return delayAmount;
    }

    public void setDelayAmount(String delayAmount) {
        this.delayAmount = delayAmount;
    }


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
