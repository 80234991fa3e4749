/*
 * Sends no payload under code -95, 6, which as bytes is 0xa1 0x06, and reads back a two-byte
 * width, a two-byte height and a one-byte screen type. LcdClassResult offers these singly or as an
 * LCDClass, and ScreenTypeMap turns the byte into a ScreenType.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: 获取LCD属性
 */
@TaskBinding(code = { -95, 6 }, responseClass = LcdClassSetting.LcdClassResult.class)
public class LcdClassSetting extends AbstractCommand {

	@TaskMarker
	public static class LcdClassResult extends SuccessResult {

		@FieldBinding(description = "像素宽度", index = 0, fixedLength = 2, maxLength = 2, serializer = Int16Serializer.class)
		private int width;

		@FieldBinding(description = "像素高度", index = 1, fixedLength = 2, maxLength = 2, serializer = Int16Serializer.class)
		private int height;

		/**
		 * Decoded through ScreenTypeMap, which lists the codes 0x00 and 0x01.
		 */
		@FieldBinding(description = "液晶屏类型", index = 2, fixedLength = 1, maxLength = 1, serializer = ScreenTypeMap.class)
		private ScreenType screenType;

		/**
		 * Builds a new LCDClass on each call from width, height and screenType, in that order.
		 */
		public LCDClass toLcdClass() {
			return new LCDClass(width, height, screenType);
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public ScreenType getScreenType() {
			return screenType;
		}

	}

	// Gives EnumSerializer the ScreenType class and two one-byte codes, which it pairs with the
	// constants.
	public static class ScreenTypeMap extends EnumSerializer {
		public ScreenTypeMap() {
			super(ScreenType.class, new byte[][] { { 0x00 }, { 0x01 } });
		}
	}

}
