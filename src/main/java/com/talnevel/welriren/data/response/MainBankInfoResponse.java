/*
 * Reads the bank's name and its PARENTBANKNO from the EPOSPROTOCOL reply, on top of EposProtocol's
 * common fields. Both are optional, so a reply without them leaves null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply to a card number: the bank that issued it.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MainBankInfoResponse extends EposProtocol {

    @Element(name = "BANKNAME", required = false)
    private String bankName;

    @Element(name = "PARENTBANKNO", required = false)
    private String parentBankNo;

    public String getBankName() {
        return bankName;
    }

    public String getParentBankNo() {
        return parentBankNo;
    }
}
