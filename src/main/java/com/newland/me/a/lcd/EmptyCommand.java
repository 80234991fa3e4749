package com.newland.me.a.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Written with signed values: -95 is the same byte as 0xa1. The request and reply carry no fields.
 */
@CommandEntity(code = { -95, 0xa }, responseClass = EmptyCommand.EmptyCommandResult.class)
public class EmptyCommand extends AbstractCommand {

	@ResponseEntity
	public static class EmptyCommandResult extends CommandResponse {
	}

}
