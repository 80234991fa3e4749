/*
 * Uses code 0xa1 0x0e, the same pair TextDraw binds, and sends the string followed by a one-byte
 * display time; the reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x0e }, responseClass = TimedTextDraw.TimedTextDrawResult.class)
public class TimedTextDraw extends AbstractCommand {
	@FieldBinding(description = "字符内容", index = 0, maxLength = 2048, serializer = StringSerializer.class)
	private String words;

	// Boxed Integer filled by autoboxing the int constructor argument, so it is never null when
	// built through this constructor.
	@FieldBinding(description = "显示字符串时间", index = 1, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private Integer showtime;

	public TimedTextDraw(String words, int showTime ) {
		this.words = words;
		this.showtime = showTime;
	}

	@TaskMarker
	public static class TimedTextDrawResult extends SuccessResult {

	}

}
