/*
 * Sends a FlushType as one byte under code 0xa1 0x03, with the enum-to-byte table supplied by the
 * nested FlushTypeMap; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法 LCD刷新模式
 */
@TaskBinding(code = { (byte) 0xa1, 0x03 }, responseClass = FlushModeSetting.FlushModeResult.class)
public class FlushModeSetting extends AbstractCommand {

	@TaskMarker
	public static class FlushModeResult extends SuccessResult {

	}

	@FieldBinding(description = "刷新模式", index = 0, maxLength = 1, fixedLength = 1, serializer = FlushTypeMap.class)
	private FlushType flushType;

	public FlushModeSetting(FlushType flushType) {
		this.flushType = flushType;
	}

	// Passes FlushType.class and two one-byte codes, 0x00 then 0x01, to EnumSerializer, which
	// decides how constants pair with codes.
	public static class FlushTypeMap extends EnumSerializer {
		public FlushTypeMap() {
			super(FlushType.class, new byte[][] { { 0x00 }, { 0x01 } });
		}
	}

}
