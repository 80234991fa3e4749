/*
 * Abstract Simple XML root for EPOSPROTOCOL replies with optional RSPCOD, RSPMSG and TRANNONCE
 * elements. required=false leaves an absent element's field null instead of failing the read, and
 * XmlBodyConverter treats a non-null RSPCOD other than "00" as a server error.
 */
package com.talnevel.baselib.protocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public abstract class EposProtocol {

    @Element(name = "RSPCOD", required = false)
    private String rspCod;

    @Element(name="RSPMSG", required=false)
    private String msg;

    @Element(name = "TRANNONCE", required = false)
    private String tranNonce;

    public String getRspCod() {
        return rspCod;
    }

    public void setRspCod(String rspCod) {
        this.rspCod = rspCod;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTranNonce() {
        return tranNonce;
    }

    public void setTranNonce(String tranNonce) {
        this.tranNonce = tranNonce;
    }
}
