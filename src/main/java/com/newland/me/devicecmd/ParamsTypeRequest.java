/*
 * Requests parameter values by key. The constructor packs each integer key into three bytes and
 * joins them, and the response parses the returned bytes as a TLV package.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@TaskBinding(code = {0x1D, 0x07}, responseClass = ParamsTypeRequest.ParamsTypeResponse.class)
public class ParamsTypeRequest extends AbstractCommand{
	
	@FieldBinding(name = "参数类型", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] params;
	
	public ParamsTypeRequest(int[] key){
		ByteArrayOutputStream by = new ByteArrayOutputStream();
		// each key is packed into 3 bytes
		for(int i : key){
			byte[] bt = ISOUtils.packIntToBytes(i, 3, true);
			try {
				by.write(bt);
			} catch (IOException e) {
			}
		}
		// Two keys give six bytes and an empty key array gives an empty array; the field caps the
		// result at 1024 bytes, so at most 341 keys fit.
		this.params = by.toByteArray();
	}
	
	@TaskMarker
    public static class ParamsTypeResponse extends SuccessResult {
		@FieldBinding(name = "参数数据内容", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] paramsContent;

		public TLVPackage getTlvPackage() {
			// A new package is built on every call, and it stays empty when no content was
			// received.
			TLVPackage termParams = ISOUtils.newTlvPackage();
			if(paramsContent != null){
				termParams.unpack(paramsContent);
			}
			return termParams;
		}
    }
	
	
}
