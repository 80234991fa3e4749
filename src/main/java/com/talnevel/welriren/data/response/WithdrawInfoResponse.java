/*
 * Carries a withdrawal reply from an EPOSPROTOCOL XML root as four optional strings, one each for
 * withdrawal, cashback, freeze and unfreeze details. The strings are not parsed here: callers
 * decode them, and any element absent from the reply stays null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name ="EPOSPROTOCOL", strict = false)
public final class WithdrawInfoResponse extends EposProtocol {

    /**
     * The element name says JSON, but the field is a plain string and may be null.
     */
    @Element(name ="WITHDRAWDEPOSITINFOJSON", required = false)
    private String withdrawDepositInfo;

    @Element(name ="CASHBACKINFOJSON", required = false)
    private String cashbackinfojson;

    @Element(name ="FREEZEINFOJSON", required = false)
    private String freezeinfojson;

    @Element(name ="UNFREEZEINFOJSON", required = false)
    private String unfreezeinfojson;


    public final String getWithdrawDepositInfo() {
        return withdrawDepositInfo;
    }

    public final void setWithdrawDepositInfo(String str) {
        withdrawDepositInfo = str;
    }

    public final String getCashbackinfojson() {
        return cashbackinfojson;
    }

    public final void setCashbackinfojson(String str) {
        cashbackinfojson = str;
    }

    public final String getFreezeinfojson() {
        return freezeinfojson;
    }

    public final void setFreezeinfojson(String str) {
        freezeinfojson = str;
    }

    public final String getUnfreezeinfojson() {
        return unfreezeinfojson;
    }

    public final void setUnfreezeinfojson(String str) {
        unfreezeinfojson = str;
    }
}
