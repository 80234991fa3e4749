package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.module.emv.QpbocTransParams;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.AbstractSecurity;

@CmdCode(code = {0x1C, 0x08}, responseType = TagsRequest.TagsResult.class)
public class TagsRequest extends AbstractSecurity{
	@DataElement(order = 0, attribute = "标签数据", size = 1024, serializer = ByteArraySerializer.class)
	private byte[] tagData;
	
	private static final EmvPackager packager = ISOUtils.newEmvPackager();
	/**
	 * 请求构造方法
	 */
	public TagsRequest(QpbocTransParams params) {
		super();
		// The qPBOC parameters are packed into tags once, when the request is built.
		this.tagData = packager.pack(params);
	}
	@CmdResp
	public static class TagsResult extends AbstractRespPayload{
		@DataElement(order = 0, attribute = "交易相关数据", size = 1024, serializer = ByteArraySerializer.class)
		private byte[] transData;
		
		public EmvTransInfo unpackTransInfo(){
			// Always returns a new EmvTransInfo, since no existing object is passed for merging.
			return packager.unpack(transData, EmvTransInfo.class, null);
		}
		
	}

}
