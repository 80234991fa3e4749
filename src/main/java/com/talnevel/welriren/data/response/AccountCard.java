/*
 * Maps one bank card account element of an XML response, through Simple XML, into mutable string
 * fields. The root is non-strict, so unknown child elements are skipped. Every element is
 * optional, so any missing one leaves its field null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ACCOUNTID", strict = false)
public final class AccountCard {
    /**
     * All seven values stay as raw text; this class does not validate or parse any of them, the
     * card number included.
     */
    @Element(name = "ACCOUNTNAME", required = false)
    private String accountName;
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    @Element(name = "CARDNO", required = false)
    private String cardNo;
    @Element(name = "CARDTYPE", required = false)
    private String cardType;
    @Element(name = "BANKNO", required = false)
    private String bankNo;
    @Element(name = "BANKADDRESS", required = false)
    private String bankAddress;
    @Element(name = "BANKBRANCH", required = false)
    private String bankBranch;

    /**
     * Getters and setters pass values through with no change. The setters let callers fill or edit
     * a card outside XML parsing.
     */
    public final String getAccountName() {
        return accountName;
    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final String getCardType() {
        return cardType;
    }

    public final void setCardType(String cardType) {
        this.cardType = cardType;
    }

	public final String getBankNo() {
		return bankNo;
	}

	public final void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public final String getBankAddress() {
		return bankAddress;
	}

	public final void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public final String getBankBranch() {
		return bankBranch;
	}

	public final void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

}
