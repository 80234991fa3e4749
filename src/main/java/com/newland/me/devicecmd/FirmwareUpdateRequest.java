/*
 * Carries one step of a firmware or application update. The constructor maps the stage to a state
 * byte and copies one slice of the image as content. The response returns a state, a two-character
 * code and a 20-byte hash.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1D, 0x09}, responseClass = FirmwareUpdateRequest.FirmwareUpdateResponse.class)
public class FirmwareUpdateRequest extends AbstractCommand {

	@FieldBinding(name = "请求状态", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int requestState;
	
	@FieldBinding(name = "应用/固件内容", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] content;

	public FirmwareUpdateRequest(UpdateStage stage,
			byte[] data, int offset, int length){
			
		// START, UPDATING and END map to 0x01, 0x02 and 0x03.
		switch (stage) {
		case START:
			this.requestState = 0x01;
			break;
		case UPDATING:
			this.requestState = 0x02;
			break;
		case END:
			this.requestState = 0x03;
			break;

		default:
			throw new DeviceInvokeException("illegal argument!"+requestState);
		}

		// When data is null, the offset is negative or the length is not positive, the content
		// field stays null and only the state is sent.
		if(data == null){
			return;
		}
		
		if(offset < 0 || length <= 0){
			return;
		}
		
		// Copies data[offset..offset+length-1], so offset 1024 with length 1024 takes bytes 1024
		// to 2047. A range that runs past the end of data makes arraycopy throw, and the field
		// allows at most 1024 bytes per message.
		this.content = new byte[length];
		System.arraycopy(data, offset, content, 0, length);
	
	}

	@TaskMarker
	public static class FirmwareUpdateResponse extends SuccessResult {

		@FieldBinding(name = "响应状态", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
		private int state;
		
		@FieldBinding(name = "响应码", index = 1, maxLength = 2, minLength = 2, serializer = StringSerializer.class)
		private String code;
		
		@FieldBinding(name = "哈希值", index = 2, maxLength = 20, minLength = 20, serializer = ByteArraySerializer.class)
		private byte[] hash;

		public int getState() {
			return state;
		}
		
		public String getCode() {
			return code;
		}
		
		public byte[] getHash() {
			return hash;
		}
	}
	
	public static enum UpdateStage{
		START, UPDATING, END
	}
	
	
}
