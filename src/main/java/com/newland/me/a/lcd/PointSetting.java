/*
 * Sends a point as two two-byte values, X then Y, under code 0xa1 0x04; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: 坐标写入
 */
@TaskBinding(code = { (byte) 0xa1, 0x04 }, responseClass = PointSetting.PointSettingResult.class)
public class PointSetting extends AbstractCommand {

	@TaskMarker
	public static class PointSettingResult extends SuccessResult {

	}

	// Reads both coordinates from the Point once, at construction; a null point throws
	// NullPointerException.
	public PointSetting(Point point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	@FieldBinding(description = "X坐标", index = 0, serializer = Int16Serializer.class, maxLength = 2, fixedLength = 2)
	private int x;

	@FieldBinding(description = "Y坐标", index = 1, serializer = Int16Serializer.class, maxLength = 2, fixedLength = 2)
	private int y;

}
