/*
 * Maps a single-record reply about one insured transaction into string fields covering the trade,
 * the policy and its coverage window. Every value is kept as raw element text, so amounts, times
 * and the day count reach callers unparsed. Any element left out of the reply leaves its field
 * null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Lacks strict = false, so any reply element not mapped here or in EposProtocol fails the parse.
 */
@Root(name = "EPOSPROTOCOL")
public class InsuranceDetailsResponse extends EposProtocol {
    /**
     * The element text is stored untouched. Callers converting it to a number must handle null and
     * whatever format the server sends.
     */
    @Element(name = "TRADAMOUNT", required = false)
    private String tradAmount;
    //交易时间
    @Element(name = "TRADTIME", required = false)
    private String tradTime;
    //到账时间
    @Element(name = "ARRIVALTIME", required = false)
    private String arrivalTime;
    //保单号
    @Element(name = "PlYNO", required = false)
    private String plyno;
    //保额
    @Element(name = "AMT", required = false)
    private String amt;
    //保费
    @Element(name = "PRM", required = false)
    private String prm;
    //投保时间
    @Element(name = "APPTIME", required = false)
    private String appTime;
    //保险起期
    @Element(name = "INSBEGINTIME", required = false)
    private String insBeginTime;
    //保险止期
    @Element(name = "INSENDTIME", required = false)
    private String insEndTime;
    //保险天数
    @Element(name = "INSDAYNUM", required = false)
    private String insDayNum;
    //保险公司赔付金额
    @Element(name = "COMPENSATEAMOUNT", required = false)
    private String comPensateAmount;

    public String getTradAmount() {
        return tradAmount;
    }

    public void setTradAmount(String tradAmount) {
        this.tradAmount = tradAmount;
    }

    public String getTradTime() {
        return tradTime;
    }

    public void setTradTime(String tradTime) {
        this.tradTime = tradTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * Returns the value of the element spelled exactly PlYNO. XML names are case sensitive, so a
     * PLYNO element would not land here, and on this strict root it would fail the parse.
     */
    public String getPlyno() {
        return plyno;
    }

    public void setPlyno(String plyno) {
        this.plyno = plyno;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getPrm() {
        return prm;
    }

    public void setPrm(String prm) {
        this.prm = prm;
    }

    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public String getInsBeginTime() {
        return insBeginTime;
    }

    public void setInsBeginTime(String insBeginTime) {
        this.insBeginTime = insBeginTime;
    }

    public String getInsEndTime() {
        return insEndTime;
    }

    public void setInsEndTime(String insEndTime) {
        this.insEndTime = insEndTime;
    }

    /**
     * The day count is its own element and is not derived from insBeginTime and insEndTime, so
     * nothing here keeps the three consistent.
     */
    public String getInsDayNum() {
        return insDayNum;
    }

    public void setInsDayNum(String insDayNum) {
        this.insDayNum = insDayNum;
    }

    public String getComPensateAmount() {
        return comPensateAmount;
    }

    public void setComPensateAmount(String comPensateAmount) {
        this.comPensateAmount = comPensateAmount;
    }
}
