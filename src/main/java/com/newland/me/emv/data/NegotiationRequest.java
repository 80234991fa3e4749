package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.request.AbstractSecurity;

@CmdCode(code = {0x1C, 0x09}, responseType = NegotiationRequest.NegotiationResult.class)
public class NegotiationRequest extends AbstractSecurity{
	@DataElement(order = 0, attribute = "协商数据", size = 1024, serializer = ByteArraySerializer.class)
	private byte[] data;

	/**
	 * 请求构造方法
	 */
	public NegotiationRequest(byte[]paramData) {
		super();
		// The negotiation bytes go out unchanged; the reply comes back as raw bytes through
		// getData.
		this.data = paramData;
	}

	@CmdResp
	public static class NegotiationResult extends AbstractRespPayload{
		@DataElement(order = 0, attribute = "返回数据", size = 1024, serializer = ByteArraySerializer.class)
		private byte[] data;
		/** 获取data */
		public byte[] getData() {
			// The internal array itself is returned, so a caller's changes affect this result.
			return data;
		}
	}
}
