package com.newland.me.a.lcd;

import com.newland.me.codec.DispTypeSerializer;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * @class 包含的方法: LCD的显示模式
 */
@CommandEntity(code = { (byte) 0xa1, 0x02 }, responseClass = DispModeSetting.DispModeResult.class)
public class DispModeSetting extends AbstractCommand {

	// An empty reply.
	@ResponseEntity
	public static class DispModeResult extends CommandResponse {
	}

	// The display mode is encoded as a single byte by DispTypeSerializer.
	@InstructionField(description = "显示模式", index = 0, maxLength = 1, fixedLength = 1, serializer = DispTypeSerializer.class)
	private DispType dispType;

	public DispModeSetting(DispType dispType) {
		this.dispType = dispType;
	}

}
