/*
 * Tells online trades from offline trades in TransactionData.
 */
package com.b.bluetooth;

public enum TradeMode {
	/**在线交易**/
	ONLINE_TRADE, 
	/**离线交易**/
	OFFLINE_TRADE
}
