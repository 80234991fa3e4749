/*
 * Defines a request with no payload fields under code 0xb1 0x01, whose reply KeyResult carries one
 * key byte read with getKeyCode.
 */
package com.newland.me.a.input;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: 读取当前键值
 */
@TaskBinding(code = { (byte) 0xb1, 0x01 }, responseClass = KeyInput.KeyResult.class)
public class KeyInput extends AbstractCommand {

	@TaskMarker
	public static class KeyResult extends SuccessResult {

		/**
		 * The only reply field; it stays 0 if never filled.
		 */
		@FieldBinding(description = "键值", index = 0, fixedLength = 1, maxLength = 1, serializer = ByteSerializer.class)
		private byte keyCode;

		public byte getKeyCode() {
			return keyCode;
		}

	}

}
