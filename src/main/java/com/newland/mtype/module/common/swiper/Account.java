package com.newland.mtype.module.common.swiper;

/**
 * A card account number and the hash the reader gives for it.
 */
public class Account {

    private final String acctNo;
    private final String acctHashId;

    public Account(String acctNo, String acctHashId) {
        this.acctNo = acctNo;
        this.acctHashId = acctHashId;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public String getAcctHashId() {
        return acctHashId;
    }
}
