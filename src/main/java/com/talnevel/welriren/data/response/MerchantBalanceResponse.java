/*
 * Maps a balance reply into a merchant code and a balance, both as text. strict = false ignores
 * other elements, and absent ones leave null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MerchantBalanceResponse extends EposProtocol {

    @Element(name = "MERCHANTCODE", required = false)
    private String merchantCode;
    /**
     * Kept as a string, so callers must parse it and handle null before doing arithmetic.
     */
    @Element(name = "BALANCE", required = false)
    private String balance;

    public final String getMerchantCode() {
        return merchantCode;
    }

    public final void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public final String getBalance() {
        return balance;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }
}
