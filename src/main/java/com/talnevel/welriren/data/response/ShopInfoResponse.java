/*
 * Combines three parts of a merchant query reply: an AccountCard read from ACCOUNTID, a
 * CERTIFICDETALS list of AuthDetail entries, and a nested ShopDetail. Simple XML builds each part
 * from its element, and any part that is absent stays null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class ShopInfoResponse extends EposProtocol {

    @Element(name = "ACCOUNTID", required = false)
    private AccountCard accountCard;

    /**
     * The annotation must match the CERTIFICDETALS spelling exactly for the list to bind.
     */
    @ElementList(name = "CERTIFICDETALS", required = false)
    private List<AuthDetail> authInfo;

    @Element(name = "SHOPDETAIL", required = false)
    private ShopDetail shopDetail;

    public final AccountCard getAccountCard() {
        return accountCard;
    }

    public final void setAccountCard(AccountCard accountCard) {
        this.accountCard = accountCard;
    }

    public final List<AuthDetail> getAuthInfo() {
        return authInfo;
    }

    public final void setAuthInfo(List<AuthDetail> authInfo) {
        this.authInfo = authInfo;
    }

    public final ShopDetail getShopDetail() {
        return shopDetail;
    }

    public final void setShopDetail(ShopDetail shopDetail) {
        this.shopDetail = shopDetail;
    }
}
