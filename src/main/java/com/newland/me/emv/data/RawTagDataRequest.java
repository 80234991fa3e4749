package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.request.AbstractSecurity;

@CmdCode(code = {0x1C, 0x03}, responseType = RawTagDataRequest.RawTagDataResult.class)
public class RawTagDataRequest extends AbstractSecurity {
	@DataElement(order = 0, attribute = "标签数据", size = 1024, serializer = ByteArraySerializer.class)
	private byte[] tagData;

	/**
	 * 请求构造方法
	 * 
	 * @param tagData
	 *            标签数据
	 * 
	 */
	public RawTagDataRequest(byte[] tagData) {
		super();
		// The tag data is sent unchanged and must fit 1024 bytes; the reply carries no fields.
		this.tagData = tagData;
	}
	
	@CmdResp
	public final static  class RawTagDataResult extends AbstractRespPayload{
		
	}
}
