/*
 * Sends a four-byte timeout under code 0xb1 0x02 and receives KeyReply, whose one byte is a key
 * value.
 */
package com.newland.me.a.input;

import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xb1, 0x02 }, responseClass = TimeoutWait.KeyReply.class)
public class TimeoutWait extends AbstractCommand {
	// Package-private, unlike the other commands' private fields; it is set from the constructor
	// argument.
	@FieldBinding(description = "超时时间", index = 0, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
	int timeOut;

	@TaskMarker
	public static class KeyReply extends SuccessResult {
		/**
		 * Same one-byte layout as KeyInput.KeyResult.
		 */
		@FieldBinding(description = "键值", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
		private byte keyCode;

		public byte getKeyCode() {
			return keyCode;
		}
	}

	public TimeoutWait(int timeOut) {
		this.timeOut = timeOut;
	}

}
