/*
 * Reads one optional shop cashback flag from an EPOSPROTOCOL XML reply. Unlike its sibling replies
 * it does not extend EposProtocol, so no shared protocol fields are parsed into it.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name ="EPOSPROTOCOL", strict = false)
public final class WithdrawParamResponse {

    @Element(name ="SHOPCASHBACKFLAG",required = false)
    private String shopCashbackFlag ;


    public final String getShopCashbackFlag() {
        return shopCashbackFlag;
    }

    public final void setShopCashbackFlag(String str) {
        shopCashbackFlag = str;
    }
}
