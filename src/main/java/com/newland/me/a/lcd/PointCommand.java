/*
 * Sends no payload under code 0xa1 0x05 and reads back two two-byte values, X then Y, which
 * PointResult returns singly or as a Point.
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
 * @class 包含的方法: 获取坐标
 */
@TaskBinding(code = { (byte) 0xa1, 0x05 }, responseClass = PointCommand.PointResult.class)
public class PointCommand extends AbstractCommand {

	@TaskMarker
	public static class PointResult extends SuccessResult {

		@FieldBinding(description = "X坐标", index = 0, fixedLength = 2, maxLength = 2, serializer = Int16Serializer.class)
		private int x;

		@FieldBinding(description = "Y坐标", index = 1, fixedLength = 2, maxLength = 2, serializer = Int16Serializer.class)
		private int y;

		/**
		 * Builds a new Point on each call from the parsed x and y.
		 */
		public Point getPoint() {
			return new Point(x, y);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

	}

}
