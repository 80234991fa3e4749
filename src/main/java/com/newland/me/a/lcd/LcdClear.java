package com.newland.me.a.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * @class 包含的方法: 清屏
 */
@CommandEntity(code = { (byte) 0xa1, 0x01 }, responseClass = LcdClear.LcdClearResult.class)
public class LcdClear extends AbstractCommand {

	// An empty reply: the clear command returns no fields.
	@ResponseEntity
	public static class LcdClearResult extends CommandResponse {

	}

}
