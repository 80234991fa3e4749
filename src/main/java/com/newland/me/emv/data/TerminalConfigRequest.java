package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.AbstractSecurity;

/**
 * 设置EMV基础参数
 * <pre>
 * 	 1C 03
 * </pre>
 *
 *
 */
@CmdCode(code = { 0x1C, 0x03 }, responseType = TerminalConfigRequest.TerminalConfigResult.class)
public class TerminalConfigRequest  extends AbstractSecurity{
	@DataElement(order = 0, attribute = "标签数据", size = 1024, serializer = ByteArraySerializer.class)
	private byte[] tagData;
	private final static EmvPackager packager = ISOUtils.newEmvPackager();
	/**
	 * 请求构造方法
	 * 
	 * @param cfg
	 *            终端配置
	 * 
	 */
	public TerminalConfigRequest(TerminalConfig cfg) {
		super();
		// The terminal config is packed into tag data once; 1C 03 is also declared on
		// RawTagDataRequest.
		this.tagData = packager.pack(cfg);
	}
	
	@CmdResp
	public final static class TerminalConfigResult extends AbstractRespPayload{
		
	}
}
