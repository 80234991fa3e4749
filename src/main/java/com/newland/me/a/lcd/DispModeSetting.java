/*
 * Sends one DispType value, written as a single byte by DispTypeSerializer, under code 0xa1 0x02;
 * the reply DispModeResult has no fields of its own.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.DispTypeSerializer;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: LCD的显示模式
 */
@TaskBinding(code = { (byte) 0xa1, 0x02 }, responseClass = DispModeSetting.DispModeResult.class)
public class DispModeSetting extends AbstractCommand {

	@TaskMarker
	public static class DispModeResult extends SuccessResult {
	}

	@FieldBinding(description = "显示模式", index = 0, maxLength = 1, fixedLength = 1, serializer = DispTypeSerializer.class)
	private DispType dispType;

	// Stores the argument without a null check.
	public DispModeSetting(DispType dispType) {
		this.dispType = dispType;
	}

}
