/*
 * Builds the printer initialisation command, code 0x1b,0x49, whose only parameter is one byte
 * fixed at 0x30; the reply type InitPrinterResult carries no fields beyond SuccessResult.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 初始化打印机
 */
@TaskBinding(code={0x1b,0x49},responseClass=InitPrinterCommand.InitPrinterResult.class)
public class InitPrinterCommand extends AbstractCommand {
	@FieldBinding(description="",index=0,maxLength=1,minLength=1,serializer=IntegerSerializer.class)
	private int  init = 0x30;
	
	
	// Takes no arguments, so every instance sends the same parameter byte.
	public InitPrinterCommand() {
		init = 0x30;
	}
	
	@TaskMarker
	public static class InitPrinterResult extends SuccessResult{}
}
