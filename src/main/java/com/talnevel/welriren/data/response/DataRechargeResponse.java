/*
 * Reads a data plan reply: a bind time, remaining fee days and a plan description as optional
 * strings, plus a CHARGE_PLAN_DETAILS list of DataRechargeDetail entries. Simple XML fills these
 * from the EPOSPROTOCOL root, skipping unmapped elements because strict is false, and leaves any
 * missing field null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 流量信息返回实体
 */

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DataRechargeResponse extends EposProtocol {

    @Element(name = "BIND_TIME", required = false)
    private String bindTime;

    /**
     * REMAIN_FEEDAYS stays text, so a caller wanting a day count must parse it and cope with null.
     */
    @Element(name = "REMAIN_FEEDAYS", required = false)
    private String remainFeeDays;

    @Element(name = "TRAFFICPLAN_DESC", required = false)
    private String trafficPlanDesc;

    /**
     * Null when CHARGE_PLAN_DETAILS is absent.
     */
    @ElementList(name = "CHARGE_PLAN_DETAILS", required = false)
    private List<DataRechargeDetail> list;

    public final String getBindTime() {
        return bindTime;
    }

    public final void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public final String getRemainFeeDays() {
        return remainFeeDays;
    }

    public final void setRemainFeeDays(String remainFeeDays) {
        this.remainFeeDays = remainFeeDays;
    }

    public final String getTrafficPlanDesc() {
        return trafficPlanDesc;
    }

    public final void setTrafficPlanDesc(String trafficPlanDesc) {
        this.trafficPlanDesc = trafficPlanDesc;
    }

    public final List<DataRechargeDetail> getList() {
        return list;
    }

    public final void setList(List<DataRechargeDetail> list) {
        this.list = list;
    }

}
