/*
 * Sends packed QpbocTransParams to the device and decodes what comes back. The constructor packs
 * the parameters into tagData with a shared packager. TagsResult unpacks its reply bytes into an
 * EmvTransInfo with the same packager, passing null as the third argument.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.module.emv.QpbocTransParams;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

@TaskBinding(code = {0x1C, 0x08}, responseClass = TagsRequest.TagsResult.class)
public class TagsRequest extends AbstractCommand{
	@FieldBinding(index = 0, name = "标签数据", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] tagData;
	
	// Static and final, shared by the request and its nested result class.
	private static final EmvPackager packager = ISOUtils.newEmvPackager();
	/**
	 * 请求构造方法
	 */
	public TagsRequest(QpbocTransParams params) {
		super();
		// The params object is packed here and not kept afterwards.
		this.tagData = packager.pack(params);
	}
	@TaskMarker
	public static class TagsResult extends SuccessResult{
		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] transData;
		
		public EmvTransInfo unpackTransInfo(){
			return packager.unpack(transData, EmvTransInfo.class, null);
		}
		
	}

}
