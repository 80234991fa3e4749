/*
 * Declares a command with no request fields, bound by @TaskBinding to code {29, 8}; its reply is
 * BaseCommandDescriptor, a success result with no fields of its own.
 */
package com.newland.me.command;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {29,
        8}, responseClass = BaseCommand.BaseCommandDescriptor.class)
public class BaseCommand extends AbstractCommand {
    @TaskMarker
    public static final class BaseCommandDescriptor extends
            SuccessResult {
        private static final long serialVersionUID = -4351088268290398302L;
        
    }
}
