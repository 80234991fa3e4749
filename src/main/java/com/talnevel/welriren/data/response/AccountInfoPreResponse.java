/*
 * Reads an account summary response, adding balance, bank card, amount and withdrawal limit fields
 * to the shared EposProtocol mapping. Simple XML fills the fields by reflection from optional
 * elements and leaves null for any that are absent. Every value stays a string, so callers must
 * parse amounts and counts themselves. The getters and setters only read and write the fields.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root is not marked non-strict. Under Simple's default strict reading, an element that
 * neither this class nor EposProtocol maps makes the read fail, so each new element in the
 * response needs a mapping here.
 */
@Root(name = "EPOSPROTOCOL")
public final class AccountInfoPreResponse extends EposProtocol {

    /**
     * Balance, frozen amount and total amount are kept as the text sent, and no number format is
     * enforced.
     */
    @Element(name = "BALANCE", required = false)
    private String balance;
    @Element(name = "BANKACCTNAME", required = false)
    private String bankAcctName;
    @Element(name = "BANKCARDNO", required = false)
    private String bankCardNo;
    @Element(name = "FROZENAMOUNT", required = false)
    private String frozenAmount;
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    /**
     * APPPAYID and ACCOUNTSTATUS appear only in this response, not in AccountInfoResponse.
     */
    @Element(name = "APPPAYID", required = false)
    private String appPayId;
    @Element(name = "ACCOUNTSTATUS", required = false)
    private String accountStatus;
    @Element(name = "TOTALAMOUNT", required = false)
    private String totalAmount;
    @Element(name = "TAXRATE", required = false)
    private String taxRate;
    /**
     * Bound to BANKIMAGE, while AccountInfoResponse reads the same field from BANKPICTURE.
     */
    @Element(name = "BANKIMAGE", required = false)
    private String bankImage;
    /**
     * PAYMOUNT, WITHDRAWAMOUNT and REALWITHDRAWAMOUNT are mapped only here, not in
     * AccountInfoResponse. Their field names keep the element spelling in lower case.
     */
    @Element(name = "PAYMOUNT", required = false)
    private String paymount;
    @Element(name = "WITHDRAWAMOUNT", required = false)
    private String withdrawamount;
    @Element(name = "REALWITHDRAWAMOUNT", required = false)
    private String realwithdrawamount;
    /**
     * The withdrawal count limit, the amount limits and the fee all arrive as strings. To compare
     * them with an amount, the caller must convert them first.
     */
    @Element(name = "MAXWITHDRAWCOUNT", required = false)
    private String maxWithdrawCount;
    @Element(name = "MAXWITHDRAWAMOUNT", required = false)
    private String maxWithdrawAmount;
    @Element(name = "MINWITHDRAWAMOUNT", required = false)
    private String minWithdrawAmount;
    @Element(name = "TXFEE", required = false)
    private String txFee;


    /**
     * Accessors are plain field reads and writes, with no conversion and no default for null.
     */
    public final String getTxFee() {
        return txFee;
    }

    public final void setTxFee(String txFee) {
        this.txFee = txFee;
    }

    public final String getMinWithdrawAmount() {
        return minWithdrawAmount;
    }

    public final void setMinWithdrawAmount(String minWithdrawAmount) {
        this.minWithdrawAmount = minWithdrawAmount;
    }

    public final String getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }

    public final void setMaxWithdrawAmount(String maxWithdrawAmount) {
        this.maxWithdrawAmount = maxWithdrawAmount;
    }

    public final String getMaxWithdrawCount() {
        return maxWithdrawCount;
    }

    public final void setMaxWithdrawCount(String maxWithdrawCount) {
        this.maxWithdrawCount = maxWithdrawCount;
    }

    public final String getBalance() {
        return balance;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }

    public final String getBankCardNo() {
        return bankCardNo;
    }

    public final void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public final String getBankAcctName() {
        return bankAcctName;
    }

    public final void setBankAcctName(String bankAcctName) {
        this.bankAcctName = bankAcctName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getFrozenAmount() {
        return frozenAmount;
    }

    public final void setFrozenAmount(String frozenAmount) {
        this.frozenAmount = frozenAmount;
    }

	public final String getTotalAmount() {
		return totalAmount;
	}

	public final void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public final String getTaxRate() {
		return taxRate;
	}

	public final void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public final String getBankImage() {
		return bankImage;
	}

	public final void setBankImage(String bankImage) {
		this.bankImage = bankImage;
	}

	public final String getAppPayId() {
		return appPayId;
	}

	public final void setAppPayId(String appPayId) {
		this.appPayId = appPayId;
	}

	public final String getAccountStatus() {
		return accountStatus;
	}

	public final void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public final String getPaymount() {
		return paymount;
	}

	public final void setPaymount(String paymount) {
		this.paymount = paymount;
	}

	public final String getWithdrawamount() {
		return withdrawamount;
	}

	public final void setWithdrawamount(String withdrawamount) {
		this.withdrawamount = withdrawamount;
	}
	/**
	 * Returns the REALWITHDRAWAMOUNT text, or null when that element was absent.
	 */
	public final String getRealwithdrawamount() {
		return realwithdrawamount;
	}

	public final void setRealwithdrawamount(String realwithdrawamount) {
		this.realwithdrawamount = realwithdrawamount;
	}

}
