/*
 * PosApi reports each step through this interface: opening, card checks, reads, PIN entry, MAC
 * results and disconnects. During a card read, onReady comes first, then onCardRead if a PIN is
 * requested, then onTransactionComplete, unless onServiceRequest ends the read early.
 */
package com.cylalix.tymposapi;

import java.util.HashMap;

public interface PosCallback {
	
	/**
	 * 读卡流程结束后调用
	 * */
	public void onTransactionComplete(HashMap TransactionResult);
	
	/**
	 * 开始读卡前调用
	*/
	public void onReady();
	
	
	/**
	 * 读取完磁道信息数据之后调用
	 * */
	public void onCardRead(HashMap cardData);
	
	/*
	 * 服务码以2或6开头时调用
	 * */
	public void onServiceRequest(HashMap cardData);
	
	/**
	 * 收到错误广播时调用
	 * */
	public void onErrorReceived(HashMap errorData);
	
	
	/**
	 * 在openDevice完成之后调用，status=true 打开成功， false 失败
	 * */
	public void	onOpenResult(boolean status);
	
	/**
	 * 在checkCard完成之后调用
	 * */
	public void	onCheckResult(boolean[] status);
	/**
	 * 在disconnectDevice完成之后调用
	 * */
	public void onDisconnected(boolean status);

	/**
	 * mac结果
	 * */
	public void onMacResult(byte[] mac);

}
