/*
 * Sends a rectangle under code 0xa1 0x09: two-byte X and Y of the start point, two-byte width and
 * height, a one-byte fill mode, then a two-byte color. The fill mode goes through the nested
 * FilledTypeMap and the color through ColorSerializer; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.ColorSerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x09 }, responseClass = RectDraw.RectDrawResult.class)
public class RectDraw extends AbstractCommand {
	@FieldBinding(description = "起点X坐标", index = 0, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int x;
	@FieldBinding(description = "起点Y坐标", index = 1, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int y;
	@FieldBinding(description = "矩形的宽", index = 2, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int width;
	@FieldBinding(description = "矩形的高", index = 3, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int height;
	// Written as one byte using FilledTypeMap's table.
	@FieldBinding(description = "模式", index = 4, maxLength = 1, fixedLength = 1, serializer = FilledTypeMap.class)
	private FilledType filledType;
	@FieldBinding(description = "颜色值", index = 5, maxLength = 2, fixedLength = 2, serializer = ColorSerializer.class)
	private Color color;

	// Reads start point, size, fill type and color from the PicRectangle once at construction; a
	// null rectangle or start point throws NullPointerException.
	public RectDraw(PicRectangle rectangle) {
		this.x = rectangle.getStartPoint().getX();
		this.y = rectangle.getStartPoint().getY();
		this.width = rectangle.getWidth();
		this.height = rectangle.getHeight();
		this.filledType = rectangle.getFilledType();
		this.color = rectangle.getColor();
	}

	@TaskMarker
	public static class RectDrawResult extends SuccessResult {

	}

	// Lists the codes in the order 0x01 then 0x00, the reverse of the order in FlushTypeMap and
	// ScreenTypeMap; EnumSerializer decides which FilledType constant gets which code.
	public static class FilledTypeMap extends EnumSerializer {
		public FilledTypeMap() {
			super(FilledType.class, new byte[][] { { 0x01 }, { 0x00 } });
		}
	}

}
