/*
 * Parameters for one card read: trade type, amount, timeout and whether IC fallback is allowed,
 * held in plain fields whose setters accept any value.
 */
package com.newland.depend.entity;

/**
 * 读卡
 *
 */
public class CardReadEntity {
	public static final int TRADE_TYPE_TRANSFER = 0x00;
	public static final int TRADE_TYPE_QUERY = 0x01;
	
    /**
     * Starts at 0, which equals TRADE_TYPE_TRANSFER, so a transfer is assumed unless setTradeType
     * is called.
     */
    private int tradeType = 0;  //交易类型  转账交易为 0                         查询交易为 1
    /**
     * Held as text; no parsing or range check happens here.
     */
    private String amount;     //交易金额
    private int timeout;    //读卡及输入密码超时时间
    private boolean supportFallback;//是否支持IC卡降级处理
    
	public boolean isSupportFallback() {
		return supportFallback;
	}
	public void setSupportFallback(boolean supportFallback) {
		this.supportFallback = supportFallback;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public int getTradeType() {
		return tradeType;
	}
	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

   
    
}
