/*
 * Declares a request and a reply that both have no fields, bound to the code pair -95, 0xa.
 */
package com.newland.me.a.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * -95 is the signed byte value of 0xa1, the first code byte shared with the other commands in this
 * package.
 */
@TaskBinding(code = { -95, 0xa }, responseClass = EmptyCommand.EmptyCommandResult.class)
public class EmptyCommand extends AbstractCommand {

	@TaskMarker
	public static class EmptyCommandResult extends SuccessResult {
	}

}
