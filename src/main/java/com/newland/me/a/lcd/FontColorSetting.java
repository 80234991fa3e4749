/*
 * Sends a color and a mode byte under code 0xa1 0x0d: the Color is written in two bytes by
 * ColorSerializer at index 0, then the raw type byte at index 1; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.ColorSerializer;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 设置字体颜色
 */
@TaskBinding(code = { (byte) 0xa1, 0x0d }, responseClass = FontColorSetting.FontColorResult.class)
public class FontColorSetting extends AbstractCommand {

	@FieldBinding(description = "颜色值", index = 0, maxLength = 2, fixedLength = 2, serializer = ColorSerializer.class)
	private Color color;
	// Any byte is accepted; the constructor neither maps nor checks it.
	@FieldBinding(description = "字体颜色模式", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
	private byte type;

	@TaskMarker
	public static class FontColorResult extends SuccessResult {

	}

	public FontColorSetting(Color c, byte t) {
		this.color = c;
		this.type = t;
	}
}
