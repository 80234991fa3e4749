/*
 * Sends one string, declared with maxLength 2048, through StringSerializer under code 0xa1 0x0e;
 * the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x0e }, responseClass = TextDraw.TextDrawResult.class)
public class TextDraw extends AbstractCommand {
	@FieldBinding(description = "字符内容", index = 0, maxLength = 2048, serializer = StringSerializer.class)
	private String words;

	// Stores the string without a null or length check.
	public TextDraw(String words) {
		this.words = words;
	}

	@TaskMarker
	public static class TextDrawResult extends SuccessResult {

	}

}
