package com.newland.me.a.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * @class 包含的方法 LCD刷新模式
 */
@CommandEntity(code = { (byte) 0xa1, 0x03 }, responseClass = FlushModeSetting.FlushModeResult.class)
public class FlushModeSetting extends AbstractCommand {

	// An empty reply.
	@ResponseEntity
	public static class FlushModeResult extends CommandResponse {

	}

	// The flush mode is a single byte mapped through FlushTypeMap.
	@InstructionField(description = "刷新模式", index = 0, maxLength = 1, fixedLength = 1, serializer = FlushTypeMap.class)
	private FlushType flushType;

	public FlushModeSetting(FlushType flushType) {
		this.flushType = flushType;
	}

	// Maps FlushType constants by declaration order, the first to 0x00 and the second to 0x01.
	public static class FlushTypeMap extends EnumMappingSerializer {
		public FlushTypeMap() {
			super(FlushType.class, new byte[][] { { 0x00 }, { 0x01 } });
		}
	}

}
