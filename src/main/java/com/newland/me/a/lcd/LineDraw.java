/*
 * Sends a line as four two-byte coordinates, start X and Y then end X and Y, followed by a
 * two-byte color, under code 0xa1 0x08; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.ColorSerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x08 }, responseClass = LineDraw.LineDrawResult.class)
public class LineDraw extends AbstractCommand {
	// Coordinates are held as int but written with a fixed length of two bytes through
	// Int16Serializer.
	@FieldBinding(description = "起点X坐标", index = 0, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int startX;
	@FieldBinding(description = "起点Y坐标", index = 1, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int startY;
	@FieldBinding(description = "终点X坐标", index = 2, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int endX;
	@FieldBinding(description = "终点Y坐标", index = 3, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int endY;
	@FieldBinding(description = "颜色值", index = 4, maxLength = 2, fixedLength = 2, serializer = ColorSerializer.class)
	private Color color;

	// The coordinates are copied as ints at construction, so later changes to the line's points do
	// not reach this command; a null line or null point throws NullPointerException here.
	public LineDraw(PicLine line) {

		this.startX = line.getStartPoint().getX();
		this.startY = line.getStartPoint().getY();
		this.endX = line.getEndPoint().getX();
		this.endY = line.getEndPoint().getY();
		this.color = line.getColor();
	}

	@TaskMarker
	public static class LineDrawResult extends SuccessResult {

	}

}
