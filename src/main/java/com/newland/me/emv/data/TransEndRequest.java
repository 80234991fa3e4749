/*
 * Tells the device that a transaction has ended by sending one end-state byte, either given
 * directly or derived from whether the transaction went online.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 交易结束类
 * 
 */
@TaskBinding(code = {0x1C, 0x07}, responseClass = TransEndRequest.TransEndResult.class)
public class TransEndRequest extends AbstractCommand{
	@FieldBinding(index = 0, name = "结束状态", maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
	private byte endState;

	public TransEndRequest(byte endState) {
		super();
		this.endState = endState;
	}
	/**
	 * 根据是否联机设置终止状态
	 * 
	 * @param isOnline
	 */
	public TransEndRequest(boolean isOnline) {
		super();
		// Online maps to 0x00 and offline to 0x01, so new TransEndRequest(true) sends 0x00.
		this.endState = (byte) (isOnline ? 0x00 : 0x01);
	}
	
	@TaskMarker
	public static final class TransEndResult extends SuccessResult{
		
	}
}
