/*
 * Holds the values of one contactless request, and each field is bound by @EmvTagDefined to a tag
 * number. QpbocModuleImpl fills it in setupParams and sends it in a TagsRequest. amount is a
 * decimal string of minor units produced by formatAmount, and issuerData is the encoded tag list.
 * cryptogram stays null unless genAc was requested.
 */
package com.newland.me.module.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class QpbocTransParams extends AbstractEmvPackage {

	@EmvTagDefined(tag = 0x9c)
	private int transType;

	@EmvTagDefined(tag = 0x9f02)
	private String amount;

	@EmvTagDefined(tag = 0xdf35)
	private byte[] issuerData;

	@EmvTagDefined(tag = 0xdf7c)
	private int authFlag;

	@EmvTagDefined(tag = 0x9f66)
	private byte[] cryptogram;

	public String getAmount() {
		return amount;
	}

	public byte[] getIssuerData() {
		return issuerData;
	}

	public byte[] getCryptogram() {
		return cryptogram;
	}

	public int getTransType() {
		return transType;
	}

	public int getAuthFlag() {
		return authFlag;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setIssuerData(byte[] issuerData) {
		this.issuerData = issuerData;
	}

	public void setAuthFlag(int authFlag) {
		this.authFlag = authFlag;
	}

	public void setCryptogram(byte[] gram) {
		this.cryptogram = gram;
	}

}
