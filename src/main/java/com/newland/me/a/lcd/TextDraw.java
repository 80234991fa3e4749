package com.newland.me.a.lcd;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Shares its command code with TimedTextDraw; the two differ only by the trailing showtime byte.
 */
@CommandEntity(code = { (byte) 0xa1, 0x0e }, responseClass = TextDraw.TextDrawResult.class)
public class TextDraw extends AbstractCommand {
	// Variable-length text capped at 2048 by maxLength.
	@InstructionField(description = "字符内容", index = 0, maxLength = 2048, serializer = StringSerializer.class)
	private String words;

	public TextDraw(String words) {
		this.words = words;
	}

	@ResponseEntity
	public static class TextDrawResult extends CommandResponse {

	}

}
