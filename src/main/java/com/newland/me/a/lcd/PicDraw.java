/*
 * Sends an image placement under code 0xa1 0x07: two-byte X and Y, two-byte width and height, then
 * the Android Bitmap encoded by BitmapSerializer. The reply has no fields.
 */
package com.newland.me.a.lcd;

import android.graphics.Bitmap;

import com.newland.me.codec.BitmapSerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x07 }, responseClass = PicDraw.PicDrawResult.class)
public class PicDraw extends AbstractCommand {
	@FieldBinding(description = "X坐标", index = 0, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int x;
	@FieldBinding(description = "Y坐标", index = 1, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int y;
	@FieldBinding(description = "图片宽度", index = 2, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int width;
	@FieldBinding(description = "图片高度", index = 3, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
	private int height;
	// Declared with maxLength 1024 and no fixedLength, unlike the four fixed two-byte fields
	// before it.
	@FieldBinding(description = "图片", index = 4, maxLength = 1024, serializer = BitmapSerializer.class)
	private Bitmap bitmap;

	// Width and height come from the PicBitmap's own getters rather than from the Bitmap object; a
	// null argument or start point throws NullPointerException.
	public PicDraw(PicBitmap bitmap) {
		this.x = bitmap.getStartPoint().getX();
		this.y = bitmap.getStartPoint().getY();
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.bitmap = bitmap.getBitmap();
	}

	@TaskMarker
	public static class PicDrawResult extends SuccessResult {

	}

}
