/*
 * Sends tag bytes that the caller has already encoded, as the command's only field. Nothing is
 * packed here, and the reply type declares no fields of its own.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1C, 0x03}, responseClass = RawTagDataRequest.RawTagDataResult.class)
public class RawTagDataRequest extends AbstractCommand {
	// Its binding caps it at 1024 bytes.
	@FieldBinding(index = 0, name = "标签数据", maxLength = 1024, serializer = ByteArraySerializer.class)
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
		this.tagData = tagData;
	}
	
	@TaskMarker
	public final static  class RawTagDataResult extends SuccessResult{
		
	}
}
