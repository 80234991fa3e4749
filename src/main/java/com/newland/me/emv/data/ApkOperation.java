package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractRespPayload;
import com.newland.mtypex.command.CmdCode;
import com.newland.mtypex.command.CmdResp;
import com.newland.mtypex.command.DataElement;
import com.newland.mtypex.request.AbstractSecurity;

/**
 * Apk更新操作
 * <p>
 * 28 01
 * 
 */
@CmdCode(code = { 0x1C, 0x01 }, responseType = ApkOperation.ApkResult.class)
public class ApkOperation extends AbstractSecurity {
	/**
	 * 清空所有Apk
	 */
	private static final int OPERATECODE_CLEARALL = 1;
	/**
	 * 添加Apk
	 */
	private static final int OPERATECODE_ADDAPK = 2;
	/**
	 * 删除Apk
	 */
	private static final int OPERATECODE_DELAPK = 3;

	// Only the codes 1 to 3 are defined for this command; the constructor is public and does not
	// check the value.
	@DataElement(attribute = "操作码", order = 0, size = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int operateCode;
	@DataElement(attribute = "参数", order = 1, size = 1024, serializer = ByteArraySerializer.class)
	private byte[] pkPayload;

	/**
	 * 构造方法
	 * 
	 * @param operateCode 操作码，参考OPERATECODE_XXX常量
	 * @param pkPayload 操作数据
	 */
	public ApkOperation(int operateCode, byte[] pkPayload) {
		super();
		this.operateCode = operateCode;
		// The payload is stored unpacked, so callers must supply bytes already in the device
		// layout.
		this.pkPayload = pkPayload;
	}


	/**
	 * APK操作返回
	 * 
	 */
	@CmdResp
	public final static class ApkResult extends AbstractRespPayload {
	}

}
