/*
 * Sends a request with no payload under code 0xa1 0x0c and reads back four one-byte sizes: Chinese
 * character width and height, then other character width and height. FontSizeResult exposes them
 * singly or bundles them into a FontSize.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: 获取字体尺寸
 */
@TaskBinding(code = { (byte) 0xa1, 0x0c }, responseClass = FontSizeSetting.FontSizeResult.class)
public class FontSizeSetting extends AbstractCommand {

	@TaskMarker
	public static class FontSizeResult extends SuccessResult {

		@FieldBinding(description = "汉字宽度", index = 0, fixedLength = 1, maxLength = 1, serializer = IntegerSerializer.class)
		private int chineseCharWidth;

		@FieldBinding(description = "汉字高度", index = 1, fixedLength = 1, maxLength = 1, serializer = IntegerSerializer.class)
		private int chineseCharHeight;

		@FieldBinding(description = "字符宽度", index = 2, fixedLength = 1, maxLength = 1, serializer = IntegerSerializer.class)
		private int charWidth;
		@FieldBinding(description = "字符高度", index = 3, fixedLength = 1, maxLength = 1, serializer = IntegerSerializer.class)
		private int charHeight;

		/**
		 * Builds a new FontSize on each call, passing the values in reply order: Chinese width,
		 * Chinese height, character width, character height.
		 */
		public FontSize toFontSize() {
			return new FontSize(chineseCharWidth, chineseCharHeight, charWidth, charHeight);
		}

		public int getChineseWidth() {
			return chineseCharWidth;
		}

		public int getChineseHeight() {
			return chineseCharHeight;
		}

		public int getCharWidth() {
			return charWidth;
		}

		public int getCharHeight() {
			return charHeight;
		}

	}

}
