package com.newland.me.a.lcd;

import com.newland.me.codec.BooleanSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Sends a single boolean byte for the lamp switch; the reply is empty.
 */
@CommandEntity(code = { (byte) 0xa1, 0x0b }, responseClass = LampSetting.LampResult.class)
public class LampSetting extends AbstractCommand {
	@ResponseEntity
	public static class LampResult extends CommandResponse {
	}

	@InstructionField(description = "灯开关状态", index = 0, maxLength = 1, fixedLength = 1, serializer = BooleanSerializer.class)
	private boolean isEnable;

	public LampSetting(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
