/*
 * Renders date, time, currency and type as one hex TLV string, in that order; the counter element
 * is kept but not written. All four of those elements must be set before getTlvString, getTlvBytes
 * or getLength is called, or a NullPointerException follows. getLength rebuilds and converts the
 * whole string on every call, so it follows the current element values.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

public class TlvData {
	private TransactionDate dateElement;
	private TransactionTime timeElement;
	// 5f2a 货币代码
	private CurrencyCode codeElement;
	private TransactionType typeElement;
	private CounterValue counterElement;
	

	public void setDateElement(TransactionDate dateElement) {
		this.dateElement = dateElement;
	}

	public void setCodeElement(CurrencyCode codeElement) {
		this.codeElement = codeElement;
	}

	public void setCounterElement(CounterValue counterElement) {
		this.counterElement = counterElement;
	}

	public void setTimeElement(TransactionTime timeElement) {
		this.timeElement = timeElement;
	}

	public void setTypeElement(TransactionType typeElement) {
		this.typeElement = typeElement;
	}

	public String getTlvString() {
		return new StringBuffer().append(dateElement.getData())
				.append(timeElement.getData()).append(codeElement.getData())
				.append(typeElement.getData()).toString();
	}
	
	public byte[] getTlvBytes(){
		return ByteUtils2.hexStringToBytes(getTlvString());
	}

	public TransactionDate getDateElement() {
		return dateElement;
	}

	public TransactionTime getTimeElement() {
		return timeElement;
	}

	public int getLength() {
		return getTlvBytes().length;
	}

}
