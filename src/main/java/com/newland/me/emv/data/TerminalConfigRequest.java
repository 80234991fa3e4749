/*
 * Sends a TerminalConfig to the device. The constructor packs it with a shared EMV packager into
 * the single bound field. The reply class TerminalConfigResult declares no fields of its own.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * 设置EMV基础参数
 * <pre>
 * 	 1C 03
 * </pre>
 *
 *
 */
@TaskBinding(code = { 0x1C, 0x03 }, responseClass = TerminalConfigRequest.TerminalConfigResult.class)
public class TerminalConfigRequest  extends AbstractCommand{
	// Bound as field 0, with a declared maximum of 1024 bytes for the packed configuration.
	@FieldBinding(index = 0, name = "标签数据", maxLength = 1024, serializer = ByteArraySerializer.class)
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
		// Encoding happens once, in the constructor; the TerminalConfig itself is not kept.
		this.tagData = packager.pack(cfg);
	}
	
	@TaskMarker
	public final static class TerminalConfigResult extends SuccessResult{
		
	}
}
