package com.newland.me.emv.data;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.request.AbstractSecurity;

/**
 * 交易结束类
 * 
 */
@CmdCode(code = {0x1C, 0x07}, responseType = TransEndRequest.TransEndResult.class)
public class TransEndRequest extends AbstractSecurity{
	@DataElement(order = 0, attribute = "结束状态", size = 1, fixedLength = 1, serializer = ByteSerializer.class)
	private byte endState;

	// The state byte is sent as given, with no range check.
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
		// Online maps to 0x00 and offline to 0x01; this single byte is the entire request body.
		this.endState = (byte) (isOnline ? 0x00 : 0x01);
	}
	
	@CmdResp
	public static final class TransEndResult extends AbstractRespPayload{
		
	}
}
