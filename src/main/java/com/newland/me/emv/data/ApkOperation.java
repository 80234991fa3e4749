/*
 * Describes the device command that clears, adds or deletes Apk entries. The caller picks an
 * OPERATECODE constant and passes a payload that is already encoded, and the two bound fields
 * carry them as one code byte followed by the data. The reply type ApkResult declares no fields of
 * its own.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Apk更新操作
 * <p>
 * 28 01
 * 
 */
@TaskBinding(code = { 0x1C, 0x01 }, responseClass = ApkOperation.ApkResult.class)
public class ApkOperation extends AbstractCommand {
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

	@FieldBinding(name = "操作码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int operateCode;
	// Up to 1024 bytes, passed through unchanged; the constructor does no encoding.
	@FieldBinding(name = "参数", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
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
		this.pkPayload = pkPayload;
	}


	/**
	 * APK操作返回
	 * 
	 */
	@TaskMarker
	public final static class ApkResult extends SuccessResult {
	}

}
