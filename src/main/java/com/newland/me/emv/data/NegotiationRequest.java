/*
 * Wraps a negotiation exchange with the device. The caller's bytes go out as the single bound
 * field, and NegotiationResult hands back the reply bytes undecoded through getData.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1C, 0x09}, responseClass = NegotiationRequest.NegotiationResult.class)
public class NegotiationRequest extends AbstractCommand{
	// Holds the caller's array itself rather than a copy; its binding allows up to 1024 bytes.
	@FieldBinding(index = 0, name = "协商数据", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] data;

	/**
	 * 请求构造方法
	 */
	public NegotiationRequest(byte[]paramData) {
		super();
		this.data = paramData;
	}

	@TaskMarker
	public static class NegotiationResult extends SuccessResult{
		@FieldBinding(index = 0, name = "返回数据", maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] data;
		/** 获取data */
		public byte[] getData() {
			return data;
		}
	}
}
